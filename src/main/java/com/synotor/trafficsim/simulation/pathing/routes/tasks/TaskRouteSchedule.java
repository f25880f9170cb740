/*
 * Holds a route's spawn timetable as a list of time-span entries, each setting which spawn group
 * vehicles are drawn from, how many may be on the route at once and how long to wait between
 * spawns. The route manager asks for the entry at the current world time and spawns by its values.
 */
package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpan;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.TimeSpanController;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DateDataObject;

import java.util.ArrayList;
import java.util.List;

public class TaskRouteSchedule implements TimeSpanController {
    
    
    public static class Entry extends TimeSpan {
        
        /**
         * Maximum vehicles on the route at once; TaskRouteManager spawns nothing while this is
         * zero or less.
         */
        private int vehicleLimit = 1;
        
        private String spawnGroupId = "";
        /**
         * TaskRouteManager multiplies this by 20 to compare with the ticks since the last spawn,
         * so the default 120 needs more than 2400 ticks to pass.
         */
        private int intervalLengthSeconds = 120;
        
        public Entry() {
            // New entries span ticks 0 through 24000 unless changed.
            getFirstDate().setTicks(0);
            getSecondDate().setTicks(24000);
        }
        
        public Entry copy() {
            Entry copy = new Entry();
            copy.setFirstDate(new DateDataObject(getFirstDate()).toDate());
            copy.setSecondDate(new DateDataObject(getSecondDate()).toDate());
            copy.setTimeSpanType(getTimeSpanType());
            copy.spawnGroupId = new String(spawnGroupId);
            copy.intervalLengthSeconds = intervalLengthSeconds;
            copy.vehicleLimit = vehicleLimit;
            return copy;
        }

        public String getSpawnGroupId() {
            return spawnGroupId;
        }

        public void setSpawnGroupId(String spawnGroupId) {
            this.spawnGroupId = spawnGroupId;
        }

        public int getIntervalLengthSeconds() {
            return intervalLengthSeconds;
        }

        public void setIntervalLengthSeconds(int intervalLengthSeconds) {
            this.intervalLengthSeconds = intervalLengthSeconds;
        }

        public int getVehicleLimit() {
            return vehicleLimit;
        }

        public void setVehicleLimit(int vehicleLimit) {
            this.vehicleLimit = vehicleLimit;
        }
    }
    
    private List<Entry> entries = new ArrayList<>();
    
    public TaskRouteSchedule() {}
    
    public TaskRouteSchedule copy() {
        TaskRouteSchedule copy = new TaskRouteSchedule();
        for (Entry entry : entries) {
            copy.entries.add(entry.copy());
        }
        return copy;
    }
    
    // Automatically returns the entry that best suits the current world date / time.
    // TODO: add date system.
    public Entry getEntryAtTime(WrapperWorld world) {
        // Selection is left to getSuitableInterval from TimeSpanController; a null result makes
        // the manager skip spawning for the route.
        return getSuitableInterval(world, entries, false);
    }
    
    public List<Entry> getEntriesMutable() {
        return entries;
    }
    
    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }
    
}
