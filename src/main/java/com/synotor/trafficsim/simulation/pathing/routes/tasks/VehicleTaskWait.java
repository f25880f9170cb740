/*
 * Finishes after a fixed number of ticks counted by the task tracker, 200 unless set otherwise,
 * and can never be skipped.
 */
package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class VehicleTaskWait extends VehicleTask {
    
    private int waitTicks = 200;
    
    public VehicleTaskWait() {
    }
    
    @Override
    public boolean execute(Vehicle vehicle, TaskTracker taskTracker) {
        return taskTracker.getTicksRunning() >= waitTicks;
    }
    
    @Override
    public boolean canSkipTask(TaskTracker taskTracker) {
        return false;
    }
    
    @Override
    public Type getType() {
        return Type.WAIT;
    }
    
    /**
     * Copies the wait length. The cast holds because copy() builds the target from getType(), and
     * both WAIT and BUS_STOP create subclasses of this class.
     */
    @Override
    protected void applyCopyData(VehicleTask copy) {
        ((VehicleTaskWait) copy).waitTicks = this.waitTicks;
    }
    
    public int getWaitTicks() {
        return waitTicks;
    }
    
    public void setWaitTicks(int waitTicks) {
        this.waitTicks = waitTicks;
    }
    
}
