/*
 * Wraps a canvas display as a vehicle part of type DISPLAY, taking its position from that display.
 */
package com.synotor.trafficsim.simulation.vehicles.parts;

import com.synotor.trafficsim.simulation.canvas.display.Display;

public class VehiclePartDisplay extends VehiclePart {

    private Display display;

    public VehiclePartDisplay(String id, Display display) {
        // The part's coordinates are read from the display once, at construction.
        super(id, VehiclePartType.DISPLAY, display.getX(), display.getY(), display.getZ());
        this.display = display;
    }

    public Display getDisplay() {
        return display;
    }

}
