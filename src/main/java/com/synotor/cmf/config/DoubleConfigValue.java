/*
 * Double config entry keeping its default and the range passed to defineInRange; the live value is
 * read and written through ConfigRegistry by path.
 */
package com.synotor.cmf.config;

public class DoubleConfigValue extends ConfigValue {
    protected final double defaultValue;
    protected final double minValue;
    protected final double maxValue;

    public DoubleConfigValue(String comment, String path, double defaultValue, double minValue, double maxValue) {
        super(comment, path);
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void set(float f) {
        // The float widens to double, so 0.1f is stored as the double nearest that float, not as
        // 0.1.
        ConfigRegistry.setDoubleConfigValue(this, f);
    }

    public double get() {
        return ConfigRegistry.getDoubleConfigValue(this);
    }

    public double getDefaultValue() {
        return this.defaultValue;
    }

    public double getMinValue() {
        return this.minValue;
    }

    public double getMaxValue() {
        return this.maxValue;
    }

}
