/*
 * Base type for the tasks a vehicle performs along its route. Both NBT and network round trips
 * depend on a one-byte id. Writing always puts the id first. Reading builds a placeholder instance
 * for that id and lets the subclass fill in its own fields. If the id is unknown or reading
 * throws, the result is null.
 */
package com.synotor.trafficsim.simulation.pathing.tasks;

import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;

public abstract class VehicleTask
{
	/**
	 * Returns a placeholder with zeroed positions and fixed defaults, which the subclass's read or
	 * decode then overwrites. An unknown id gives null.
	 */
	public static VehicleTask byId(byte id)
	{
		switch(id) {
			case 0:
				return new TaskDwell(new BlockPos(0, 0, 0), 200);
			case 1:
				return new TaskLoadItems(new BlockPos(0, 0,0));
			case 2:
				return new TaskUnloadItems(new BlockPos(0, 0,0));
			case 3:
				return new TaskHarvestBlocks(new BlockPos(0, 0, 0), "", true, true);
			default:
				return null;
		}
	}

	/**
	 * Returns true if and only if the task was completed for this tick.
	 */
	public abstract boolean doTask(TaskTracker taskTracker);

	/**
	 * Returns true if and only if the vehicle can actually travel to that destination.
	 */
	public abstract boolean canVehicleContinueJourney(TaskTracker taskTracker, Node lastNodeOfCurrentRoute);

	/**
	 * Defaults for tasks with no indexed values: the count is zero, and the getters return null or
	 * an empty string.
	 */
	public Object getValue(int valueIndex)
	{
		return null;
	}

	public void setValue(int valueIndex, String textFieldInput) { }

	public String getValueName(int valueIndex)
	{
		return null;
	}

	public int getNumberValues()
	{
		return 0;
	}

	public String getValuesAsString()
	{
		return "";
	}

	public WrapperCompountNBT createNBT()
	{
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putByte("id", getId());
		return nbt;
	}

	protected abstract void _readFromNBT(WrapperCompountNBT nbt);

	public static VehicleTask readFromNBT(WrapperCompountNBT nbt)
	{
		byte id = nbt.getByte("id");
		try {
			VehicleTask vehicleTask = byId(id);
			// If the id is unknown, byId returns null and this call throws. The catch prints the
			// stack trace and the method returns null.
			vehicleTask._readFromNBT(nbt);
			return vehicleTask;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void encode(PacketBuffer buffer)
	{
		buffer.writeByte(getId());
	}

	protected abstract void _decode(PacketBuffer buffer);

	public static VehicleTask decode(PacketBuffer buffer)
	{
		byte id = buffer.readByte();
		try {
			VehicleTask vehicleTask = byId(id);
			// This follows the same failure path as readFromNBT. For an unknown id only the id
			// byte has been read, so the task's remaining bytes stay in the buffer.
			vehicleTask._decode(buffer);
			return vehicleTask;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean hasCustomEditor()
	{
		return false;
	}

	public void openCustomEditor(WrapperScreen parent) { }

	public abstract byte getId();

	public abstract String getTitle();
}
