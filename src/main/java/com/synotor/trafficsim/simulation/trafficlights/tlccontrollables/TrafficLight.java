/*
 * Represents a traffic light block whose look comes from its type's bulb displays and whose lit
 * state comes from the controller it is connected to. findState asks the simulation for that
 * controller, passing the last one found as a hint, and caches the returned state so that
 * getStoredState reflects it; setState can also push a state in directly. Display canvases are
 * keyed by each display's identifier. The set of displays that need a client update is handed out
 * and emptied by retrieveDisplaysToUpdate. Equality and hashing use the controllable id.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.base.Textured;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.DisplayProvider;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightDisplay;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class TrafficLight implements TLCControllable, DisplayProvider, Textured {

    private final BlockPos position;

    private TSTexture texture = TSTexture.EMPTY;

    private String controllableId;
    /**
     * Starts as a default state, so lookups made before any controller is found return that.
     */
    private TrafficLightState state = new TrafficLightState();
    private TrafficLightType type;

    private SMTransform offset = new SMTransform();

    private Map<String, TSCanvas> canvasMap = new HashMap<>();
    private Set<String> displaysToUpdate = new HashSet<>();

    /**
     * Hint passed back into the simulation lookup; it changes only when a controller is found.
     */
    private TrafficLightController lastFoundConnectedController;

    public TrafficLight(BlockPos pos) {
        this.position = pos;
        this.controllableId = TLCControllable.defaultControllableId(pos);
    }

    public TrafficLight(BlockPos position, TrafficLightType type) {
        this(position);
        this.type = type;
    }

    /**
     * Returns true if any active bulb's display emits light; a null type means no bulbs, so the
     * result is false. The state is passed in, so it need not be the stored one.
     */
    public boolean shouldEmitLight(TrafficLightState state) {
        if (type == null) {
            return false;
        }

        for (int i = 0; i < type.getNumberBulbs(); i++) {
            if (state.isBulbActive(i)) {
                if (type.getDisplay(i).emitsLight()) {
                    return true;
                }
            }
        }

        return false;
    }

    public TSCanvas getDisplay(int index) {
        // A null type, or an index outside 0 to the bulb count minus one, gives null. Otherwise
        // the bulb's display identifier is used as the key into the canvas map, which can still
        // return null if no canvas is stored under it.
        if (type == null || index < 0 || index >= type.getNumberBulbs()) {
            return null;
        }

        return canvasMap.get(type.getDisplay(index).getIdentifier());
    }

    public int getDisplayIndex(TrafficLightDisplay display) {
        if (type == null) {
            return -1;
        }

        for (int i = 0; i < type.getNumberBulbs(); i++) {
            // Matches by reference, so an equal but distinct display object gives -1.
            if (type.getDisplay(i) == display) {
                return i;
            }
        }

        return -1;
    }

    /*   UTIL   */

    public boolean isAt(Vector3i position) {
        return isAt(position.getX(), position.getY(), position.getZ());
    }

    public boolean isAt(int x, int y, int z) {
        return (position.getX() == x && position.getY() == y && position.getZ() == z);
    }

    /*   GETTERS/SETTERS   */

    public BlockPos getPosition() {
        return position;
    }

    @Override
    public BlockPos getBlockPosition() {
        return getPosition();
    }

    public int getX() {
        return position.getX();
    }

    public int getY() {
        return position.getY();
    }

    public int getZ() {
        return position.getZ();
    }


    public TrafficLightState getStoredState() {
        return state;
    }

    public TrafficLightState findState(TrafficSimulation simulation) {
        // When no controller is connected, the cached state is returned unchanged.
        TrafficLightController controller = simulation.findTrafficLightControllerConnectedTo(lastFoundConnectedController, position);
        if (controller == null) {
            return state;
        }

        lastFoundConnectedController = controller;

        TLCControllableState foundState = controller.getCurrentState(controllableId);

        // A controller state of another kind, or null, leaves the cached state as it was.
        if (foundState instanceof TrafficLightState) {
            state = (TrafficLightState) foundState;
            return state;
        }
        return state;
    }

    @Override
    public void setState(TLCControllableState state) {
        // States of other kinds are ignored.
        if (state instanceof TrafficLightState) {
            this.state = (TrafficLightState) state;
        }
    }

    @Nullable
    public TrafficLightType getType() {
        return type;
    }

    public void setType(TrafficLightType type) {
        this.type = type;
    }

    public SMTransform getOffset() {
        return offset;
    }

    public void setOffset(SMTransform offset) {
        this.offset = offset;
    }


    /*   INTERFACE METHODS   */

    @Override
    public TLCControllableDataObject createDataObject() {
        return new TrafficLightDataObject(this);
    }

    @Override
    public TLCControllableState createDefaultState() {
        return new TrafficLightState();
    }

    public Set<String> retrieveDisplaysToUpdate() {
        // Copies and then clears, so each pending display is handed out once; a second call with
        // no new updates in between returns an empty set.
        Set<String> r = new HashSet<>(displaysToUpdate);
        displaysToUpdate.clear();
        return r;
    }

    @Override
    public void setDisplaysShouldUpdateToClient(Set<String> affectedDisplays) {
        // The given set itself is stored, not a copy, so the next retrieveDisplaysToUpdate also
        // clears the caller's set.
        this.displaysToUpdate = affectedDisplays;
    }

    @Override
    public Map<String, TSCanvas> getCanvasMap() {
        return canvasMap;
    }

    @Override
    public void setCanvasMap(Map<String, TSCanvas> canvasMap) {
        this.canvasMap = canvasMap;
    }

    @Override
    public String getControllableId() {
        return controllableId;
    }

    public void setControllableId(String controllableId) {
        // Null keeps the current id.
        if (controllableId == null) return;
        this.controllableId = controllableId;
    }

    @Override
    public TSTexture getTexture() {
        return texture;
    }

    @Override
    public void setTexture(TSTexture texture) {
        this.texture = texture;
    }

    @Override
    public boolean equals(Object obj) {
        return TLCControllable.equals(this, obj);
    }

    @Override
    public int hashCode() {
        return TLCControllable.hashCode(this);
    }
}
