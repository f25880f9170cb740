/*
 * Wraps one VehicleTask with its progress: a tick count, a completed flag and the vehicle last
 * passed in. Each doTask call runs the task once until it reports done, and later calls do
 * nothing.
 */
package com.synotor.trafficsim.simulation.pathing.tasks;

import com.synotor.trafficsim.simulation.pathing.NodeType;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Destination;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import javax.annotation.Nullable;

public class TaskTracker {

    private final VehicleTask task; //The task itself
    private boolean completed = false;
    private int durationTicks = 0;
    private Vehicle vehicle;

    public TaskTracker(VehicleTask task)
    {
        this.task = task;
    }

    /**
     * Starts from a given tick count and completion state.
     */
    public TaskTracker(VehicleTask task, int durationTicks, boolean completed)
    {
        this(task);
        this.durationTicks = durationTicks;
        this.completed = completed;
    }
    public void doTask(Vehicle vehicle)
    {
        if (completed) return; //no need to run any code, the task has been completed

        // Stored before the task runs so the task can read it through getVehicle and
        // getDestinationVehicleIsOn.
        this.vehicle = vehicle;
        if (task.doTask(this)) this.completed = true;

        // Counted after the task runs, so the task sees 0 on its first call. The call that
        // completes the task still counts.
        durationTicks++;
    }

    public boolean isTaskCompleted() {
        return completed;
    }

    public VehicleTask getTask() {
        return task;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    @Nullable
    public Destination getDestinationVehicleIsOn()
    {
        // Null unless the path has reached its end and its last segment is a destination.
        if (vehicle == null || vehicle.getPath() == null || !vehicle.getPath().isEndReached()) return null;

        RoadSegment roadSegment = (RoadSegment) vehicle.getPath().getRoadSegments().get(vehicle.getPath().getRoadSegments().size() - 1);
        if (!roadSegment.isDestination()) return null;

        // Returns whichever node of the final segment is of DESTINATION type, checking the first
        // node first.
        return roadSegment.getFirstNode().getType() == NodeType.DESTINATION ? (Destination) roadSegment.getFirstNode() : (Destination) roadSegment.getSecondNode();
    }

}
