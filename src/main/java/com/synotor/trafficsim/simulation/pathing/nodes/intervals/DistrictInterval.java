/*
 * A TimeSpan that also carries a density value and a list of spawning-group names. To spawn a
 * vehicle, it picks one name at random, looks that name up as a SPAWN_GROUP entry in the global
 * simulation data, and asks that group for random spawn data.
 */
package com.synotor.trafficsim.simulation.pathing.nodes.intervals;

import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class DistrictInterval extends TimeSpan {
    /**
     * Defaults to 10 and is only stored and returned here.
     */
    private int perceivedDensity = 10;

    private List<String> spawningGroups = new ArrayList<>();

    public DistrictInterval() {}

    /**
     * Returns null when the list is empty or when the chosen name does not resolve to a group. The
     * index comes from MathUtil.randomInt, called with bounds size - 1 and 0.
     */
    public VehicleSpawnData getRandomVehicleSpawnData() {
        if(spawningGroups.isEmpty())
            return null;

        SpawningGroup group = (SpawningGroup) GlobalSimulationData.getEntry(null, GlobalDataType.SPAWN_GROUP, spawningGroups.get(MathUtil.randomInt(spawningGroups.size() - 1, 0)));

        if(group == null)
            return null;

        return group.getRandomVehicleSpawnData();
    }

    //<editor-fold desc="Getters and Setters">
    public int getPerceivedDensity() {
        return perceivedDensity;
    }

    public void setPerceivedDensity(int perceivedDensity) {
        this.perceivedDensity = perceivedDensity;
    }

    /**
     * Returns the live list, so callers add or remove group names through it directly.
     */
    public List<String> getSpawningGroups() {
        return spawningGroups;
    }
    //</editor-fold>
}
