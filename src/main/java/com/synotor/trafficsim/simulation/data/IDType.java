/*
 * Each constant holds a predicate that says whether a candidate numeric id is still free for that
 * kind of data, and IDProvider.nextId keeps counting up from its last id until isIDAvailable
 * returns true. PROGRAM_INTERPRETER and TEMP_ANIMATION accept every id, so they simply count up.
 * The other constants turn the id into a string key and check that no global simulation entry uses
 * it.
 */
package com.synotor.trafficsim.simulation.data;

import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;

import java.util.function.Function;

public enum IDType {

    PROGRAM_INTERPRETER((id) -> true),
    TEMP_ANIMATION((id) -> true),

    /**
     * DISTRICT and TASK_ROUTE are checked against every simulation from TrafficSimulation.getAll.
     * For id 5, TASK_ROUTE looks up "C_5" and DISTRICT looks up "5"; the literal "C_" used below
     * equals IDProvider.CUSTOM_PREFIX.
     */
    DISTRICT((id) -> isIdAvailableWorld("" + id, GlobalDataType.DISTRICT)),
    TASK_ROUTE((id) -> isIdAvailableWorld(IDProvider.CUSTOM_PREFIX + id, GlobalDataType.TASK_ROUTE)),

    PROGRAM((id) -> GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, "C_" + id) == null),
    SPAWN_GROUP((id) -> GlobalSimulationData.getEntry(null, GlobalDataType.SPAWN_GROUP, "C_" + id) == null),

    ANIMATION((id) -> GlobalSimulationData.getEntry(null, GlobalDataType.ANIMATION, "C_" + id) == null),
    CUSTOM_IMAGE((id) -> GlobalSimulationData.getEntry(null, GlobalDataType.IMAGE, "" + id) == null),

    TRAFFIC_LIGHT_CYCLE((id) -> GlobalSimulationData.getEntry(null, GlobalDataType.TRAFFIC_LIGHT_CYCLE, "C_" + id) == null),
    ;

    private final Function<Integer, Boolean> availabilityChecker;

    IDType(Function<Integer, Boolean> availabilityChecker) {
        this.availabilityChecker = availabilityChecker;
    }

    private static boolean isIdAvailableWorld(String id, GlobalDataType dataType) {
        for (TrafficSimulation sim : TrafficSimulation.getAll()) {
            if (GlobalSimulationData.getEntry(sim, dataType, id) != null) {
                return false;
            }
        }
        return true;
    }

    public boolean isIDAvailable(int id) {
        return availabilityChecker.apply(id);
    }

}
