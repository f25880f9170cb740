/*
 * Lets a screen read and replace an owner's list of tasks.
 */
package com.synotor.trafficsim.client.screen.interfaces;

import com.synotor.trafficsim.simulation.pathing.tasks.Task;

import java.util.ArrayList;

public interface EditableTasks {

    void setTasks(ArrayList<Task> tasks);

    ArrayList<Task> getTasks();
}
