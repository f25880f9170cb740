/*
 * Spawning node that keeps an ordered list of vehicle tasks and stores it in writeToNBT and
 * loadFromNBT. Loading accepts two entry formats. Entries with a "type" string are mapped by name:
 * PICK_UP_ITEMS becomes a load task, DROP_ITEMS an unload task, and anything else a dwell of 200
 * at that position. Other entries go to VehicleTask.readFromNBT, and null results are skipped.
 * setTasks replaces the list and marks the tile changed, while getTasks returns the live list.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.pathing.tasks.TaskDwell;
import com.synotor.trafficsim.simulation.pathing.tasks.TaskLoadItems;
import com.synotor.trafficsim.simulation.pathing.tasks.TaskUnloadItems;
import com.synotor.trafficsim.simulation.pathing.tasks.VehicleTask;

import java.util.ArrayList;
import java.util.List;

public class HomeNodeTileEntity extends SpawningNodeTileEntity
{
	private List<VehicleTask> tasks = new ArrayList<>();

	public HomeNodeTileEntity()
	{
		super();
	}

	@Override
	public void writeToNBT(WrapperCompountNBT nbt)
	{
		super.writeToNBT(nbt);

		// save tasks
		WrapperListNBT tasksNbt = new WrapperListNBT();
		for (int i = 0; i < tasks.size(); i++)
		{
			tasksNbt.add(tasks.get(i).createNBT());
		}
		// An empty task list writes no "tasks" key, and loading that back yields an empty list.
		if (!tasksNbt.isEmpty())
		{
			nbt.put("tasks", tasksNbt);
		}
	}

	@Override
	public void loadFromNBT(WrapperCompountNBT nbt)
	{
		super.loadFromNBT(nbt);

		// load tasks
		ArrayList<VehicleTask> tasks = new ArrayList<>();
		WrapperListNBT tasksNbt = nbt.getList("tasks");
		for (int i = 0; i < tasksNbt.size(); i++)
		{
			WrapperCompountNBT compoundNBT = tasksNbt.getCompound(i);

			VehicleTask task;
			// backwards compatibility
			if (compoundNBT.contains("type"))
			{
				String taskType = compoundNBT.getString("type");
				BlockPos position = BlockPos.of(compoundNBT.getLong("position"));
				if (taskType.equals("PICK_UP_ITEMS"))
				{
					task = new TaskLoadItems(position);
				}
				else if (taskType.equals("DROP_ITEMS"))
				{
					task = new TaskUnloadItems(position);
				}
				else
				{
					task = new TaskDwell(position, 200);
				}
			}
			else // new method
			{
				task = VehicleTask.readFromNBT(compoundNBT);
			}

			if (task != null)
			{
				tasks.add(task);
			}
		}
		// Assigned only after every entry is read, so the new list replaces the old one instead of
		// adding to it.
		this.tasks = tasks;
	}

	@Override
	public int getSlots()
	{
		return 1;
	}

	public List<VehicleTask> getTasks()
	{
		return tasks;
	}

	public void setTasks(List<VehicleTask> tasks)
	{
		this.tasks = tasks;

		this.setChanged();
	}

	@Override
	public String getName()
	{
		return "home_node";
	}
}
