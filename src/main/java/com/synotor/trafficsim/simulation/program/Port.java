package com.synotor.trafficsim.simulation.program;

import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.util.text.TSColors;

/**
 * Connection point of a program block, or of the program itself when the owner id is -1. Identity
 * is the id alone.
 */
public class Port {

    public enum PortLocation {

        UP, DOWN, LEFT, RIGHT;

    }

    /**
     * A start port.
     */
    public static final Port START_PORT = new Port("PROG_START", -1, "Start", TSColors.DARK_GREEN);

    /**
     * Besides the display colour, these colours classify a port: isInput compares against
     * COLOR_INPUT, so an input port must be built with exactly that colour.
     */
    public static final Color4f
            COLOR_INPUT = TSColors.OCEAN_BLUE,
            COLOR_POS_OUTPUT = TSColors.DARK_GREEN,
            COLOR_NEG_OUTPUT = TSColors.CHRISTMAS_RED,
            COLOR_NEU_OUTPUT = TSColors.SOFT_YELLOW;

    /**
     * A unique id to identify this port.
     */
    private final String id;

    /**
     * This port's display title.
     */
    private final String title;

    /**
     * The color of this port.
     */
    private final Color4f color;

    /**
     * The id of the owner executable. If set to -1 it will refer to the program itself.
     */
    private final int ownerExecutableId;

    public Port(String id, int ownerId, String title, Color4f color) {
        this.id = id;
        this.ownerExecutableId = ownerId;
        this.title = title;
        this.color = color;
    }

    /**
     * Get this port's unique id.
     */
    public String getId() {
        return id;
    }

    /**
     * Get this port's display title.
     */
    public String getTitle() {
        return title;
    }

    public Color4f getColor() {
        return color;
    }

    /**
     * Get the owner executable. If this returns -1 it will refer to the program itself.
     */
    public int getOwnerExecutableId() {
        return ownerExecutableId;
    }

    public boolean isInput() {
        return color.equals(COLOR_INPUT);
    }

    /**
     * Only the id is compared. Ports with equal ids but a different title, colour or owner count
     * as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == this) return true;
        if(!(obj instanceof Port)) return false;
        Port other = (Port) obj;
        return other.id.equals(this.id);
    }
}
