/*
 * Integer config entry keeping its default and the minimum and maximum that
 * ConfigRegistry.register passes to defineInRange; get and set go through ConfigRegistry by path.
 */
package com.synotor.cmf.config;

public class IntegerConfigValue extends ConfigValue {
    protected final int defaultValue;
    protected final int minValue;
    protected final int maxValue;

    public IntegerConfigValue(String comment, String path, int defaultValue, int minValue, int maxValue) {
        super(comment, path);
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void set(int i) {
        ConfigRegistry.setIntConfigValue(this, i);
    }

    public int get() {
        // Works only after register has defined this entry; the Forge value is unboxed from
        // Integer.
        return ConfigRegistry.getIntConfigValue(this);
    }

    public int getDefaultValue() {
        return this.defaultValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getMaxValue() {
        return this.maxValue;
    }
}
