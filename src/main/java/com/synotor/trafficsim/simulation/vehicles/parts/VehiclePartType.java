/*
 * Lists each kind of vehicle part with a display name, a lowercase key and a colour.
 * VehiclePart.color() returns that colour for parts of the type.
 */
package com.synotor.trafficsim.simulation.vehicles.parts;

import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.util.text.TSColors;

public enum VehiclePartType {

    WHEEL("Wheel", "wheel", TSColors.EMERALD_GREEN),
    SEAT("Seat", "seat", TSColors.CHRISTMAS_RED),
    TRAILER_HITCH("Trailer Hitch", "trailer_hitch", TSColors.SOFT_YELLOW),
    COUPLER("Coupler", "coupler", TSColors.SOFT_YELLOW),
    ARTICULATED_JOINT("Articulated Joint", "articulated_joint", TSColors.SOFT_YELLOW),
    DISPLAY("Display", "display", TSColors.BABY_BLUE);

    /**
     * The name is a readable label. The id is a lowercase key with underscores.
     */
    public final String name;
    public final String id;

    /**
     * The coupling kinds (trailer hitch, coupler and articulated joint) share one colour.
     */
    public final Color4f color;

    VehiclePartType(String name, String id, Color4f color) {
        this.name = name;
        this.id = id;
        this.color = color;
    }

}
