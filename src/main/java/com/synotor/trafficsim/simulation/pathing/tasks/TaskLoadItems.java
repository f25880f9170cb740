/*
 * Moves items into the vehicle's inventory, one item per tick, from the containers linked to the
 * destination the vehicle is at. Each tick walks the destination's CONTAINER connections and hands
 * the remaining quota to transferItemsToInventory, which returns how many items are still wanted.
 * The task completes on the first tick that moves nothing. Until then, canVehicleContinueJourney
 * holds the vehicle if its route ends at nodePos.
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

public class TaskLoadItems extends InventoryVehicleTask implements StationaryTask{

    private BlockPos nodePos;

    public TaskLoadItems(BlockPos nodePos) {
        this.nodePos = nodePos;
    }

    @Override
    public boolean doTask(TaskTracker taskTracker) {
        WrapperWorld world = taskTracker.getVehicle().getWorld();
        // The quota is one item. With a container that holds a single item, the first tick moves
        // it and returns false, and the next tick moves nothing and returns true.
        int itemsToLoadPerTick = 1, itemsToLoad = itemsToLoadPerTick;

        for (BlockPos blockPos : taskTracker.getDestinationVehicleIsOn().getConnectionsOfType(ConnectionType.CONTAINER)) {
            // Stops once a container has filled the quota.
            if (itemsToLoad <= 0) break;

            WrapperInventory inventory = getContainerAt(world, blockPos);
            // Missing and empty containers are skipped without using up the quota.
            if (inventory == null || inventory.isEmpty()) continue;

            // The leftover that comes back becomes the quota passed to the next container.
            itemsToLoad = transferItemsToInventory(inventory, taskTracker.getVehicle().getInventory(), itemsToLoad);
        }

        //Task is completed once nothing more could be loaded
        return itemsToLoadPerTick == itemsToLoad;
    }

    @Override
    public boolean canVehicleContinueJourney(TaskTracker taskTracker, Node lastNodeOfCurrentRoute)
    {
        // The vehicle waits only when its route ends at this node and loading has not finished
        // yet.
        return !MathUtil.isSameAs(nodePos, lastNodeOfCurrentRoute) || taskTracker.isTaskCompleted();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = super.createNBT();
        nbt.putLong("blockPos", nodePos.asLong());
        return nbt;
    }

    @Override
    protected void _readFromNBT(WrapperCompountNBT nbt) {
        nodePos = BlockPos.of(nbt.getLong("blockPos"));
    }

    @Override
    public void encode(PacketBuffer buf)
    {
        super.encode(buf);
        // Must be read back in the same order in _decode.
        buf.writeBlockPos(nodePos);
    }

    @Override
    protected void _decode(PacketBuffer buf)
    {
        nodePos = buf.readBlockPos();
    }

    @Override
    public byte getId()
    {
        return 1;
    }

    @Override
    public String getTitle()
    {
        return "Load Items";
    }

    @Override
    public boolean mustPathToNode() {
        return true;
    }

    @Override
    public BlockPos getNodePosition() {
        return nodePos;
    }
    @Override
    public String getValuesAsString() {
        return "X: " + nodePos.getX() + ", Y: " + nodePos.getY() + " Z: " + nodePos.getZ();
    }
    @Override
    public boolean hasCustomEditor() {
        return true;
    }

    @Override
    public void openCustomEditor(WrapperScreen parent) {
        ClientHelper.setScreen(new CreatePosScreen(parent,
                nodePos -> this.nodePos = new BlockPos((int) nodePos.x, (int) nodePos.y, (int) nodePos.z)
                , nodePos).setIntOnly());
    }
}
