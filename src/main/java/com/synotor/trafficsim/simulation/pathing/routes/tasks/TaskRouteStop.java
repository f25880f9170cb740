/*
 * A task route stop: a node position plus the tasks a vehicle does there, with helpers to split
 * tasks by whether their type is leading and to test for any matching task.
 */
package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.cmf.util.Vector3i;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class TaskRouteStop {

    private List<VehicleTask> tasks = new ArrayList<>();
    private Vector3i nodePosition;
    
    public TaskRouteStop(Vector3i nodePosition) {
        this.nodePosition = nodePosition;
    }
    
    public TaskRouteStop copy() {
        // The position is rebuilt from its coordinates and each task goes through its own copy, so
        // the copy gets a list of its own.
        TaskRouteStop copy = new TaskRouteStop(new Vector3i(nodePosition.getX(), nodePosition.getY(), nodePosition.getZ()));
        for (VehicleTask lt : tasks) {
            copy.tasks.add(lt.copy());
        }
        return copy;
    }

    public Vector3i getNodePosition() {
        return nodePosition;
    }

    public void setNodePosition(Vector3i nodePosition) {
        this.nodePosition = nodePosition;
    }
    
    public List<VehicleTask> getTasksMutable() {
        return tasks;
    }
    
    public List<VehicleTask> getTasks(boolean leading) {
        List<VehicleTask> tasks = new ArrayList<>();
        for (VehicleTask task : this.tasks) {
            if (task.getType().isLeading == leading) {
                tasks.add(task);   
            }
        }
        return tasks;
    }
    
    // Check if any task matches the predicate.
    public boolean hasTaskOf(Predicate<VehicleTask> predicate) {
        // Stops at the first match; a stop with no tasks returns false, which TaskRoute reads as a
        // stop not to halt at.
        for (VehicleTask task : tasks) {
            if (predicate.test(task)) {
                return true;
            }
        }
        return false;
    }

}
