/*
 * Holds one public static reference per tile entity type, each a mutable field that starts as
 * null; this class itself neither assigns nor reads any of them.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.pole.PoleTileEntity;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;

public class TSTileEntities {
    /**
     * These fields start as null, so any code reading them must run after they have been assigned,
     * or it will get null.
     */
    public static NodeTileEntity NODE_TILE_ENTITY;
    public static TrafficLightTileEntity TRAFFIC_LIGHT_TILE_ENTITY;
    public static TrafficLightControlBoxTileEntity TRAFFIC_LIGHT_CONTROL_BOX_TILE_ENTITY;
    public static PoleTileEntity POLE_TILE_ENTITY;
    public static CrossingGateTileEntity CROSSING_GATE_TILE_ENTITY;
    public static SpeakerTileEntity SPEAKER_TILE_ENTITY;
    public static SignTileEntityLegacy SIGN_TILE_ENTITY_LEGACY;
    public static SignTileEntity SIGN_TILE_ENTITY;
    public static DisplayTileEntity DISPLAY_TILE_ENTITY;
    public static ModelExhibitTileEntity MODEL_EXHIBIT_TILE_ENTITY;
    public static DetectorTileEntity DETECTOR_TILE_ENTITY;
    public static ControllerTileEntity CONTROLLER_TILE_ENTITY;


}
