/*
 * Stores a TaskTracker as its vehicle task, held as a VehicleTaskDataObject, together with the
 * number of ticks it has run. It does this in stream, NBT and JSON form, and toTaskTracker builds
 * a new tracker from those two values.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.vehicle;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskTracker;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.VehicleTaskDataObject;

import java.io.IOException;

public class TaskTrackerDataObject implements TSDataObject, NBTDataObject {

	@JsonValue(name = "ticks_running")
	public int ticksRunning;

	@JsonValue(name = "task")
	public VehicleTaskDataObject task;

	public TaskTrackerDataObject() {

	}

	public TaskTrackerDataObject(TaskTracker taskTracker) {
		this.ticksRunning = taskTracker.getTicksRunning();
		this.task = new VehicleTaskDataObject(taskTracker.getTask());
	}

	public TaskTrackerDataObject(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	public TaskTrackerDataObject(WrapperCompountNBT nbt) {
		readFromNBT(nbt);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		// The tick count comes before the task. decode reads them back in that same order.
		dataOut.writeInt(ticksRunning);
		task.encode(dataOut);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		ticksRunning = dataIn.readInt();
		task = new VehicleTaskDataObject(dataIn);
	}

	@Override
	public WrapperCompountNBT createNBT() {
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putInt("ticks_running", ticksRunning);
		nbt.put("task", task.createNBT());

		return nbt;
	}

	@Override
	public void readFromNBT(WrapperCompountNBT nbt) {
		ticksRunning = nbt.getInt("ticks_running");
		// A missing task compound is passed on unchanged, and VehicleTaskDataObject decides how to
		// handle it.
		task = new VehicleTaskDataObject(nbt.getCompound("task"));
	}

	/**
	 * The stored tick count is passed to the TaskTracker constructor together with the rebuilt
	 * task, instead of starting the new tracker from zero.
	 */
	public TaskTracker toTaskTracker() {
		return new TaskTracker(task.toVehicleTask(), ticksRunning);
	}
}
