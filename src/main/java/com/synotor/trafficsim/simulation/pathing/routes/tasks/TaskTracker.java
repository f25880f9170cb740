/*
 * Tracks one task for a vehicle: each tick counts up and runs the task until it reports done,
 * after which ticks do nothing.
 */
package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class TaskTracker {
    
    private int ticksRunning;
    
    private final VehicleTask task;
    private boolean complete = false;
    
    public TaskTracker(VehicleTask task, int ticksRunning) {
        this.task = task;
        this.ticksRunning = ticksRunning;
    }
    
    public void tick(Vehicle vehicle) {
        if (complete) {
            return;
        }
        
        // The count rises before execute, so the task sees it already including this tick,
        // counting on from the constructor's value.
        ticksRunning++;
        if (task.execute(vehicle, this)) {
            complete = true;
        }
    }
    
    public boolean isComplete() {
        return complete;
    }
    
    public boolean canSkipTask() {
        return complete || task.canSkipTask(this);
    }
    
    public int getTicksRunning() {
        return ticksRunning;
    }
    
    public VehicleTask getTask() {
        return task;
    }
}
