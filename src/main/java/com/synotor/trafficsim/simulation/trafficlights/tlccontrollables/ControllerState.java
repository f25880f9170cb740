/*
 * Holds a controller's switch states as a map from string to string and supports comparison and
 * deep copying, so a snapshot can be compared with a live state or detached from it.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

import java.util.HashMap;
import java.util.Map;

public class ControllerState extends TLCControllableState {

    private Map<String, String> switchStates;

    /**
     * The given map is stored itself, not copied, so later changes to that map show up in this
     * state.
     */
    public ControllerState(Map<String, String> states) {
        this.switchStates = states;
    }

    @Override
    public boolean isSameAs(TLCControllableState state) {
        if (!(state instanceof ControllerState)) return false;

        ControllerState otherState = (ControllerState) state;
        // With equal sizes, a match for every key here means both maps hold the same entries. A
        // key missing from the other map yields null and fails the check.
        if (switchStates.size() != otherState.switchStates.size()) return false;

        for (String s : switchStates.keySet()) {
            if (!switchStates.get(s).equals(otherState.switchStates.get(s)))
                return false;
        }

        return true;
    }

    @Override
    public ControllerState copy(){
        // Builds a fresh map, so the copy shares no map with this state.
        ControllerState copy = new ControllerState(new HashMap<>());

        for (String s : switchStates.keySet()) {
            copy.switchStates.put(new String(s), new String(switchStates.get(s)));
        }

        return copy;
    }

    public Map<String, String> getSwitchStates() {
        return switchStates;
    }

    public void setSwitchStates(Map<String, String> switchStates) {
        this.switchStates = switchStates;
    }

    @Override
    public int getId() {
        return TLCControllableState.ID_CONTROLLER;
    }
}
