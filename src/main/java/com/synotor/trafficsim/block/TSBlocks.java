/*
 * Holds one static field for each block type of the mod. Each field is null until it is assigned.
 * PoleBlock and the copyable blocks read these fields to compare blocks and to name preview
 * blocks.
 */
package com.synotor.trafficsim.block;

public class TSBlocks {

    public static TrafficNodeBlock TRAFFIC_NODE;
    public static PoleBlock POLE;
    public static TrafficLightBlock TRAFFIC_LIGHT;
    public static TrafficLightControlBoxBlock TRAFFIC_LIGHT_CONTROL_BOX;
    public static ControllerBlock CONTROLLER;
    public static CrossingGateBlock CROSSING_GATE;
    public static SpeakerBlock SPEAKER;
    public static SignBlockLegacy SIGN_LEGACY;
    public static SignBlock SIGN;
    public static DisplayBlock DISPLAY;
    public static ModelExhibitBlock MODEL_EXHIBIT;
    public static DetectorBlock DETECTOR;

}
