/*
 * Edits one part of a vehicle spawn entry; its only option is the Edit Canvas button, which is
 * active just for display parts. Pressing it creates a canvas on the part's configuration when
 * none exists yet and opens EditCanvasScreen on that canvas, so edits are kept in the
 * configuration and later visits reuse it. Done and closing both return to the parent spawn-data
 * screen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.screen.canvas.EditCanvasScreen;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePart;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartDisplay;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartType;

public class EditVehiclePartScreen extends WrapperScreen {

    private EditVehicleSpawnDataScreen parent;
    private WrapperButton editCanvasButton;
    private WrapperButton doneButton;
    private VehiclePart vehiclePart;
    private VehiclePartConfiguration configuration;

    public EditVehiclePartScreen(EditVehicleSpawnDataScreen parent, VehiclePart vehiclePart, VehiclePartConfiguration configuration) {
        super("Edit Vehicle Part");
        this.parent = parent;
        this.vehiclePart = vehiclePart;
        this.configuration = configuration;
    }

    @Override
    public void initialize() {
        int buttonWidth = 100;
        int curY = 30;
        int buttonGap = 5;
        int curX = (getWidth() - buttonWidth)/2;
        this.editCanvasButton = addButton(curX, curY, buttonWidth, 20, "Edit Canvas", new WrapperButton(), () -> {
            // Re-checks the part type here, since the cast in createCanvas needs a
            // VehiclePartDisplay.
            if (!canEditCanvas()) return;
            // The canvas is created only once, and later presses reopen the stored one.
            if (configuration.getCanvas() == null) {
                configuration.setCanvas(createCanvas());
            }
            ClientHelper.setScreen(new EditCanvasScreen(this, configuration.getCanvas()));
        });
        curY += editCanvasButton.getHeight() + buttonGap;

        this.doneButton = addButton(getWidth() / 2 - 50, getHeight() - 35, 100, 20, "Done", new WrapperButton(), () -> {
            onClose();
        });

        updateWidgetStats();
    }

    private void updateWidgetStats() {
        // Greys out the button for any part that is not a display.
        editCanvasButton.setActive(canEditCanvas());
    }

    private boolean canEditCanvas() {
        return vehiclePart.type == VehiclePartType.DISPLAY;
    }

    /**
     * Sizes the canvas to the display's width and height in pixels. It is only reached for DISPLAY
     * parts, and the cast assumes such parts are VehiclePartDisplay instances.
     */
    private TSCanvas createCanvas() {
        VehiclePartDisplay part = (VehiclePartDisplay) vehiclePart;
        return new TSCanvas(part.getDisplay().getWidthPixels(), part.getDisplay().getHeightPixels());
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

}
