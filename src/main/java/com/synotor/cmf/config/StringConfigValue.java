/*
 * String config entry keeping its default locally; the live value is read and written through
 * ConfigRegistry by path.
 */
package com.synotor.cmf.config;

public class StringConfigValue extends ConfigValue {
    protected final String defaultValue;

    public StringConfigValue(String comment, String path, String defaultValue) {
        super(comment, path);
        this.defaultValue = defaultValue;
    }

    /**
     * Needs ConfigRegistry.register to have defined this path first.
     */
    public String get() {
        return ConfigRegistry.getStringConfigValue(this);
    }

    public void set(String s) {
        ConfigRegistry.setStringConfigValue(this, s);
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }
}
