/*
 * Holds an optional canvas for a vehicle part and supports copying, clearing and merging. Copies
 * clone the canvas, so a copy can be changed without touching the original. An empty configuration
 * is one with no canvas.
 */
package com.synotor.trafficsim.simulation.vehicles.parts;

import com.synotor.trafficsim.network.packets.PacketUpdateDisplayProvider;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;

import java.util.HashMap;
import java.util.Map;

public class VehiclePartConfiguration {

    private TSCanvas canvas;

    /**
     * Builds a new HashMap with the same keys, and each value is deep-copied through copy(). A
     * null value in the original throws NullPointerException.
     */
    public static Map<String, VehiclePartConfiguration> copyMap(Map<String, VehiclePartConfiguration> original) {
        Map<String, VehiclePartConfiguration> copy = new HashMap<>();
        for(String key : original.keySet())
            copy.put(key, original.get(key).copy());
        return copy;
    }

    public VehiclePartConfiguration() {

    }

    /**
     * A null canvas stays null in the copy. Otherwise the canvas is cloned, so the two
     * configurations do not share it.
     */
    public VehiclePartConfiguration copy() {
        VehiclePartConfiguration copy = new VehiclePartConfiguration();
        if(canvas != null)
            copy.setCanvas(canvas.copy());
        return copy;
    }

    /**
     * If other has no canvas, this one's canvas is dropped. If this one has no canvas, a copy of
     * other's is taken. Otherwise the merge is handed to updateNecessaryInformation.
     */
    public void applyUpdate(VehiclePartConfiguration other, boolean replaceAnimations) {
        if(other.getCanvas() != null) {
            if(canvas == null)
                canvas = other.canvas.copy();
            else
                PacketUpdateDisplayProvider.updateNecessaryInformation(canvas, other.canvas, replaceAnimations);
        } else
            canvas = null;
    }

    public void clear() {
        canvas = null;
    }

    public TSCanvas getCanvas() {
        return canvas;
    }

    public void setCanvas(TSCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Empty means exactly that no canvas is set, which is the state after clear() or after
     * applyUpdate with an update that has no canvas.
     */
    public boolean isEmpty() {
        return canvas == null;
    }

}
