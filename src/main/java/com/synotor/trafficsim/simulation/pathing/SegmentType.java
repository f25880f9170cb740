/*
 * Lists the kinds of lane segment, each with the colours used to draw it, whether it is a passing
 * lane, whether it always yields, and a capacity. The three passing-lane kinds are the only ones
 * that always yield. The two keep-clear kinds are the only ones with two colours, and they have
 * capacities of zero and one.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.Color4f;

public enum SegmentType {
    ROAD(new Color4f(0, 0, 1, 1), false, false),
    SIDEWALK(new Color4f(0.024f, 0.76f, 0.67f, 1), false, false),
    PASSING_LANE(new Color4f(1, 0.49803922f, 0, 1), true, true),
    ENTER_PASSING_LANE(new Color4f(0, 1, 0, 1), true, true),
    EXIT_PASSING_LANE(new Color4f(1, 0, 0, 1), true, true),
    KEEP_CLEAR_ALL(new Color4f[]{new Color4f(0, 0, 1, 1), new Color4f(1, 0, 0, 1)}, false, false, 0),
    KEEP_CLEAR_BUT_ONE(new Color4f[]{new Color4f(0, 0, 1, 1), new Color4f(0.93333334f, 0.8235294f, 0.007843138f, 1)}, false, false, 1),
    ROAD_REVERSED(new Color4f(0.43137255f, 0.3647059f, 0.7764706f, 1), false, false);

    /**
     * Same colour value as the second colour of KEEP_CLEAR_BUT_ONE.
     */
    public static final Color4f FOCUSED_COLOR = new Color4f(0.93333334f, 0.8235294f, 0.007843138f, 1);

    private final Color4f[] colors;
    private final boolean isPassingLane;
    private final boolean alwaysYields;
    private final int capacity;

    /**
     * A single colour is wrapped in a one-element array, and the capacity is set to -1.
     */
    SegmentType(Color4f colors, boolean isPassingLane, boolean alwaysYields) {
        this(new Color4f[]{colors}, isPassingLane, alwaysYields, -1);
    }

    SegmentType(Color4f[] colors, boolean isPassingLane, boolean alwaysYields, int capacity) {
        this.colors = colors;
        this.isPassingLane = isPassingLane;
        this.alwaysYields = alwaysYields;
        this.capacity = capacity;
    }

    public Color4f[] getColors() {
        return colors;
    }

    public boolean isAlwaysYields() {
        return alwaysYields;
    }

    public boolean isPassingLane() {
        return isPassingLane;
    }

    public int getCapacity() {
        return capacity;
    }
}
