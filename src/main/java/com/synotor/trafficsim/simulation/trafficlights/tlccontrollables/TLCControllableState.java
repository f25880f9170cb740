/*
 * Base for per-device states: each subclass compares itself with another state, copies itself and
 * reports one of the numeric type codes below.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

public abstract class TLCControllableState {

    public static final int ID_TRAFFIC_LIGHT = 0;
    public static final int ID_CROSSING_GATE = 1;
    public static final int ID_SPEAKER = 2;
    public static final int ID_CONTROLLER = 3;
    public static final int ID_DETECTOR = 4;
    public static final int ID_BLOCK_OBSTACLE = 5;

    public abstract boolean isSameAs(TLCControllableState state);

    public abstract TLCControllableState copy();

    public abstract int getId();

}
