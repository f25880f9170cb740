/*
 * Maps an integer config value with a min and max onto the slider's 0 to 1 position and back. The
 * chosen integer is written to the config only when the slider applies its value.
 */
package com.synotor.trafficsim.client.screen.config;

import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.cmf.config.IntegerConfigValue;

public class ConfigOptionSlider extends WrapperSlider {
    private final int minValue;
    private final int maxValue;
    private final int initConfigValue;
    private IntegerConfigValue configValue;
    private final double rangeLength;

    public ConfigOptionSlider(IntegerConfigValue configValue) {
        this.configValue = configValue;
        this.minValue = configValue.getMinValue();
        this.maxValue = configValue.getMaxValue();
        this.initConfigValue = configValue.get();

        this.rangeLength = Double.valueOf(this.maxValue - this.minValue);
    }

    @Override
    public void construct() {
        // Normalizes the value captured at construction, e.g. min 10, max 30, value 20 gives 10 /
        // 20 = 0.5.
        setValue(Math.abs(Double.valueOf(initConfigValue - minValue) / rangeLength));
        updateMessage();
    }

    public int getConfigValue() {
        // The cast truncates toward zero, e.g. min 0, max 10, position 0.55 gives 5.5 and then 5.
        return (int) (minValue + getValue() * rangeLength);
    }

    @Override
    public void applyValue() {
        this.configValue.set(getConfigValue());
    }

    @Override
    public void updateMessage() {
        setMessage(configValue.getPath() + ": " + getConfigValue());
    }
}
