/*
 * Moves items from the vehicle's inventory into the containers connected to the node it stands on,
 * and holds the vehicle at its target node until the tracker records the task as completed. The
 * target node position is the task's only state of its own. It is stored in NBT and written to
 * packets after the base id byte. It can also be edited on a position screen, which casts the
 * chosen coordinates to int.
 */
package com.synotor.trafficsim.simulation.pathing.tasks;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.screen.CreatePosScreen;
import com.synotor.trafficsim.simulation.pathing.nodes.ConnectionType;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.util.math.MathUtil;

public class TaskUnloadItems extends InventoryVehicleTask implements StationaryTask
{
	private BlockPos nodePos;

	public TaskUnloadItems(BlockPos nodePos)
	{
		super();
		this.nodePos = nodePos;
	}

	@Override
	public boolean doTask(TaskTracker taskTracker)
	{
		// An empty vehicle inventory counts as done at once, so no container is looked up.
		if(taskTracker.getVehicle().getInventory().isEmpty()) return true;
		WrapperWorld world = taskTracker.getVehicle().getWorld();
		// A budget of one item per tick is offered to each container in turn. The return value of
		// transferItemsToInventory becomes the remaining budget, and the loop stops once that
		// budget reaches zero.
		int itemsToUnloadPerTick = 1;
		int itemsToUnload = itemsToUnloadPerTick;
		for(BlockPos blockPos : taskTracker.getDestinationVehicleIsOn().getConnectionsOfType(ConnectionType.CONTAINER))
		{
			if(itemsToUnload <= 0) break;
			WrapperInventory inventory = getContainerAt(world, blockPos);
			// A connected block that has no container is skipped.
			if(inventory == null) continue;
			itemsToUnload = transferItemsToInventory(taskTracker.getVehicle().getInventory(), inventory, itemsToUnload);
		}
		// The task reports completion only when the budget is untouched, meaning no container took
		// an item this tick. For example, if one item moved, the budget falls from 1 to 0 and the
		// result is false.
		return itemsToUnloadPerTick == itemsToUnload;
	}

	@Override
	public boolean canVehicleContinueJourney(TaskTracker taskTracker, Node lastNodeOfCurrentRoute)
	{
		// A route ending anywhere other than this task's node never holds the vehicle. At the
		// node, the vehicle waits until the tracker marks the task completed.
		return !MathUtil.isSameAs(nodePos, lastNodeOfCurrentRoute) || taskTracker.isTaskCompleted();
	}

	@Override
	public WrapperCompountNBT createNBT()
	{
		WrapperCompountNBT nbt = super.createNBT();
		nbt.putLong("blockPos", nodePos.asLong());
		return nbt;
	}

	@Override
	protected void _readFromNBT(WrapperCompountNBT nbt)
	{
		// Only the position is read here, because VehicleTask.readFromNBT already used the id
		// written by the base createNBT to pick this class.
		nodePos = BlockPos.of(nbt.getLong("blockPos"));
	}

	@Override
	public void encode(PacketBuffer buffer)
	{
		super.encode(buffer);
		buffer.writeBlockPos(nodePos);
	}

	@Override
	protected void _decode(PacketBuffer buffer)
	{
		// Reads the position that encode writes after the id byte, which the base decode has
		// already consumed.
		nodePos = buffer.readBlockPos();
	}

	@Override
	public byte getId()
	{
		// This value must match case 2 in VehicleTask.byId, otherwise saved or received tasks come
		// back as a different type.
		return 2;
	}

	@Override
	public String getTitle()
	{
		return "Unload Items";
	}

	@Override
	public boolean mustPathToNode()
	{
		return true;
	}

	@Override
	public BlockPos getNodePosition()
	{
		return nodePos;
	}

	@Override
	public String getValuesAsString()
	{
		return "X: " + nodePos.getX() + ", Y: " + nodePos.getY() + " Z: " + nodePos.getZ();
	}

	@Override
	public boolean hasCustomEditor()
	{
		return true;
	}

	@Override
	public void openCustomEditor(WrapperScreen parent)
	{
		// The screen opens at the current position. Its callback replaces nodePos with the chosen
		// coordinates, each cast to int.
		ClientHelper.setScreen(new CreatePosScreen(parent, nodePos -> this.nodePos = new BlockPos((int) nodePos.x, (int) nodePos.y, (int) nodePos.z), nodePos).setIntOnly());
	}
}
