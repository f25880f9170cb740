/*
 * Callback that receives a list of vehicle tasks through setTasks.
 */
package com.synotor.trafficsim.client.screen.interfaces;

import com.synotor.trafficsim.simulation.pathing.tasks.VehicleTask;

import java.util.List;

public interface TasksReceiver {

    void setTasks(List<VehicleTask> tasks);

}
