/*
 * Contract for blocks that a traffic light controller can drive. Its static helpers give
 * implementers equality and hashing based on the id, plus a default id built from block
 * coordinates.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;

public interface TLCControllable {

    static boolean equals(TLCControllable instance, Object other) {
        if (other == instance) return true;
        if (!(other instanceof TLCControllable)) return false;

        TLCControllable controllable = (TLCControllable) other;

        // Two controllables are equal when their ids match, whatever their class or position.
        return instance.getControllableId().equals(controllable.getControllableId());
    }

    static String defaultControllableId(BlockPos pos) {
        // For example, position (1,-2,3) yields "1,-2,3".
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    static int hashCode(TLCControllable instance) {
        return instance.getControllableId().hashCode();
    }

    TLCControllableDataObject createDataObject();

    TLCControllableState createDefaultState();

    void setState(TLCControllableState state);

    BlockPos getBlockPosition();

    String getControllableId();
}
