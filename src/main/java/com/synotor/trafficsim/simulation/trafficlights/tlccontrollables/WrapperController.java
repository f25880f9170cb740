/*
 * Ties a controller block position to an id, a type, an offset, a current ControllerState and, for
 * each switch id, an ordered list of the states that switch can take. getSwitchState finds a state
 * by id, and getNextSwitchState steps through that list, wrapping back to the first entry.
 * Equality and hashing are delegated to the TLCControllable helpers, and createDataObject wraps
 * this object for saving.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;
import com.synotor.trafficsim.tileentity.controller.ControllerType;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TLCControllableDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperControllerDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper for a controller, used to control the switching of controller states.
 *
 */
public class WrapperController implements TLCControllable {

    private BlockPos position;
    private String controllableId;
    private ControllerType controllerType;
    private SMTransform offset;
    private ControllerState state;
    /**
     * Keyed by switch id; list order is the cycling order. Lookups insert an empty list for an
     * unknown switch id, so reads change this map, which getPossibleSwitchStates returns directly.
     */
    private Map<String, List<ControllerSwitchState>> possibleSwitchStates;

    public WrapperController(BlockPos position, ControllerType controllerType) {
        this(position, null, controllerType, new SMTransform(), new ControllerState(new HashMap<>()), new HashMap<>());
    }

    public WrapperController(
            BlockPos position,
            String controllableId,
            ControllerType controllerType,
            SMTransform offset,
            ControllerState state,
            Map<String, List<ControllerSwitchState>> possibleSwitchStates
    ) {
        this.position = position;
        // A null id is replaced by one derived from the position at construction; a later
        // setPosition does not change it.
        this.controllableId = (controllableId != null) ? controllableId : TLCControllable.defaultControllableId(position);
        this.controllerType = controllerType;
        this.offset = offset;
        this.state = state;
        this.possibleSwitchStates = possibleSwitchStates;
    }

    /**
     * Get the component that the provided stateId corresponds to.
     * @param switchId The id of the switch to sample from
     * @param stateId The id of the state.
     */
    public ControllerSwitchState getSwitchState(String switchId, String stateId) {
        // Returning here, before computeIfAbsent, means a null or empty state id never adds an
        // empty list for the switch.
        if (stateId == null || stateId.isEmpty()) return null;
        List<ControllerSwitchState> allStates = possibleSwitchStates.computeIfAbsent(switchId, k -> new ArrayList<>());
        for (ControllerSwitchState state : allStates) {
            // If two states share an id, the earlier one in the list is returned.
            if (state.getId().equals(stateId)) return state;
        }
        return null;
    }

    /**
     * Get the next state, in order, of the switch.
     * @param switchId The id of the switch to sample from
     * @param currentState The current state id of the switch.
     */
    public ControllerSwitchState getNextSwitchState(String switchId, String currentState) {
        // Even an unknown switch id is registered with an empty list, which then returns null
        // below.
        List<ControllerSwitchState> allStates = possibleSwitchStates.computeIfAbsent(switchId, k -> new ArrayList<>());
        if (allStates.isEmpty()) return null;
        // Stopping one short of the end keeps i + 1 in range; a match on the last entry falls
        // through to the wrap. With states A, B, C: B gives C, C gives A, and an unknown or null
        // id gives A.
        for (int i = 0; i < allStates.size() - 1; i++) {
            if (allStates.get(i).getId().equals(currentState)) {
                return allStates.get(i + 1);
            }
        }

        // Current state is last or not found, return the first:
        return allStates.get(0);
    }

    @Override
    public TLCControllableDataObject createDataObject() {
        return new WrapperControllerDataObject(this);
    }

    @Override
    public TLCControllableState createDefaultState() {
        return new ControllerState(new HashMap<>());
    }

    public BlockPos getPosition() {
        return position;
    }

    @Override
    public BlockPos getBlockPosition() {
        return getPosition();
    }

    @Override
    public String getControllableId() {
        return controllableId;
    }

    public void setControllableId(String controllableId) {
        // Null is ignored so the id cannot become null through this setter.
        if (controllableId == null) return;
        this.controllableId = controllableId;
    }

    public void setPosition(BlockPos position) {
        this.position = position;
    }

    public ControllerType getControllerType() {
        return controllerType;
    }

    public void setControllerType(ControllerType controllerType) {
        this.controllerType = controllerType;
    }

    public SMTransform getOffset() {
        return offset;
    }

    public void setOffset(SMTransform offset) {
        this.offset = offset;
    }

    public ControllerState getState() {
        return state;
    }

    @Override
    public void setState(TLCControllableState state) {
        // A state of any other type is ignored silently, leaving the current state in place.
        if (state instanceof ControllerState) {
            this.state = (ControllerState)state;
        }
    }

    public Map<String, List<ControllerSwitchState>> getPossibleSwitchStates() {
        return possibleSwitchStates;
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
