/*
 * Holds a named phase that maps controllable ids to the states they take while the phase is
 * active; TrafficLightController.startPhase reads the ids and the state for each. copy produces an
 * independent copy under a new id.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class TrafficLightPhase {

    private String id = "";
    private String title = "Phase";
    private Map<String, TLCControllableState> stateMap = new HashMap<>();

    public TrafficLightPhase() {
    }

    /**
     * The given map is kept by reference, and the title stays "Phase".
     */
    public TrafficLightPhase(String id, Map<String, TLCControllableState> stateMap){
        this.id = id;
        this.stateMap = stateMap;
    }

    public TrafficLightPhase copy(String id){
        TrafficLightPhase copy = new TrafficLightPhase();
        copy.id = id;
        copy.title = new String(title);
        Map<String, TLCControllableState> stateMapCopy = new HashMap<>();
        for(String conId : stateMap.keySet())
            stateMapCopy.put(new String(conId), stateMap.get(conId).copy());
        copy.stateMap = stateMapCopy;
        return copy;
    }

    public Set<String> getControllableIds(){
        // Returns a new set, so callers can iterate it while putState or removeState changes the
        // map.
        return new HashSet<>(stateMap.keySet());
    }

    @Nullable
    public TLCControllableState getState(String controllableId) {
        return stateMap.get(controllableId);
    }

    public void putState(String controllableId, TLCControllableState state) {
        this.stateMap.put(controllableId, state);
    }

    public boolean removeState(String controllableId){
        // True only when a non-null state was mapped to the id.
        return stateMap.remove(controllableId) != null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
