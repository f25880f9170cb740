/*
 * Toggles a boolean config value on each press and keeps the label showing the value's path and
 * current state; construct sets the first label.
 */
package com.synotor.trafficsim.client.screen.config;

import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.config.BooleanConfigValue;

public class ConfigOptionButton extends WrapperButton {
    private final BooleanConfigValue configValue;

    public ConfigOptionButton(BooleanConfigValue configValue) {
        this.configValue = configValue;
    }

    @Override
    public void construct() {
        updateMessage();
    }

    @Override
    public void onPress() {
        // The flipped value is written before relabelling so the label shows the new state.
        configValue.set(!configValue.get());
        updateMessage();
    }

    public void updateMessage() {
        setMessage(configValue.getPath() + ": " + configValue.get());
    }
}
