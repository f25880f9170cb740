/*
 * Boolean config entry that keeps its default locally and reads and writes the live value through
 * ConfigRegistry.
 */
package com.synotor.cmf.config;

public class BooleanConfigValue extends ConfigValue {
    protected final boolean defaultValue;

    public BooleanConfigValue(String comment, String path, boolean defaultValue) {
        super(comment, path);
        this.defaultValue = defaultValue;
    }

    /**
     * Works only after ConfigRegistry.register has defined this entry's path.
     */
    public boolean get() {
        return ConfigRegistry.getBooleanConfigValue(this);
    }
    
    public void set(boolean b) {
        ConfigRegistry.setBooleanConfigValue(this, b);
    }

    public boolean getDefaultValue() {
        return this.defaultValue;
    }
}
