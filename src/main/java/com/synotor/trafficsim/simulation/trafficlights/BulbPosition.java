package com.synotor.trafficsim.simulation.trafficlights;

/**
 * A bulb's rectangle in a GUI, in screen pixels.
 */
public class BulbPosition {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public BulbPosition(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
