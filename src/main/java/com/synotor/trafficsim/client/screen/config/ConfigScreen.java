/*
 * Builds a config screen of three integer sliders and two boolean toggle buttons bound to values
 * from the common config, plus a Done button that closes it. Each widget writes to its own config
 * value, so the screen only lays them out and draws the centred title under the widgets.
 */
package com.synotor.trafficsim.client.screen.config;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.config.TSCommonConfig;

public class ConfigScreen extends WrapperScreen {
    public ConfigScreen() {
        super("Traffic Simulator Config");
    }

    @Override
    public void initialize() {
        // Widgets span 80% of the screen width and are centred by halving the leftover space, e.g.
        // width 400 gives 320 wide at x 40.
        int buttonWidth = (int) (getWidth() * 0.8);
        int buttonHeight = 20;
        int sliderWidth = buttonWidth;
        int sliderHeight = buttonHeight;

        TSCommonConfig cc = TrafficSimulator.getCommonConfig();

        addSlider((getWidth() - sliderWidth) / 2, 30, sliderWidth, sliderHeight, "", 0.0f, new ConfigOptionSlider(cc.MAX_VEHICLE_AMOUNT));
        addSlider((getWidth() - sliderWidth) / 2, 55, sliderWidth, sliderHeight, "", 0.0f, new ConfigOptionSlider(cc.MAX_SPEED_LIMIT));
        addSlider((getWidth() - sliderWidth) / 2, 80, sliderWidth, sliderHeight, "", 0.0f, new ConfigOptionSlider(cc.MAX_VEHICLE_YIELD_TIME_TO_PEDESTRIAN));

        // The toggle logic lives in ConfigOptionButton.onPress, so the action passed here does
        // nothing.
        addButton((getWidth() - buttonWidth) / 2, 130, buttonWidth, buttonHeight, "", new ConfigOptionButton(cc.VEHICLES_STOP_FOR_PLAYERS), () -> {});
        addButton((getWidth() - buttonWidth) / 2, 155, buttonWidth, buttonHeight, "", new ConfigOptionButton(cc.DYNAMIC_HITBOXES), () -> {});

        // The Done button is half the row width and sits 26 pixels above the bottom edge.
        addButton((getWidth() - (buttonWidth/2)) / 2, getHeight() - 26, buttonWidth/2, buttonHeight, "Done", new WrapperButton(), () -> onClose());

    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        FontSystem.drawString(this, TextBuilder.of(getTitle()), TextProperties.of().centered(true).color(0xFFFFFF), getWidth() / 2, 8);

        // Widgets are rendered last so they draw over the background and title.
        super.render(mouseX, mouseY, partialTicks);
    }
}
