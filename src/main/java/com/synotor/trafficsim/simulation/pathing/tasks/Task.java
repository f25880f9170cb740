/*
 * A single job a vehicle performs at its destination: waiting, loading items or unloading items.
 * Each job has a position and a minimum duration, and it can be written to and read back from NBT.
 * doTask is called repeatedly with a TaskTracker and returns true once the task counts as
 * finished. Loading and unloading each try to move one item per call between the vehicle's
 * inventory and the container blocks connected to the destination. Moving an item means checking
 * the receiver's free space, adding a copy to the receiver and shrinking the source stack.
 */
package com.synotor.trafficsim.simulation.pathing.tasks;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.pathing.nodes.ConnectionType;

import java.util.ArrayList;
import java.util.List;

public class Task {

    private TaskType type;
    private BlockPos position;
    private int minDurationTicks;

    public static void writeToNBT(Task task, WrapperCompountNBT nbt) {
        nbt.putString("taskType", task.type.toString());
        // The position is packed into a single long and restored with BlockPos.of in readFromNBT.
        nbt.putLong("position", task.position.asLong());
        nbt.putInt("minDurationTicks", task.minDurationTicks);
    }

    public static Task readFromNBT(WrapperCompountNBT nbt) {
        try {
            // valueOf throws IllegalArgumentException for a name that matches no TaskType; that is
            // caught below and null is returned.
            TaskType type = TaskType.valueOf(nbt.getString("taskType"));
            BlockPos pos = BlockPos.of(nbt.getLong("position"));
            int minDurationTicks = nbt.getInt("minDurationTicks");
            Task task = new Task(type, pos); task.setMinDurationTicks(minDurationTicks); return task;
        } catch (IllegalArgumentException iae) { iae.printStackTrace(); }
        return null;
    }

    public Task() { this(TaskType.DWELL, new BlockPos(0, 0, 0)); }

    public Task(TaskType type, BlockPos position) {
        this.type = type;
        this.position = position;
        // New tasks wait at least 200 ticks unless a caller changes this.
        this.minDurationTicks = 20 * 10;
    }

    /**
     * Returns true when the task is finished for this tick's caller; a type with no matching case
     * counts as finished at once.
     */
    public boolean doTask(TaskTracker tracker) {
        switch (type) {
            case PICK_UP_ITEMS: return doTaskLoad(tracker);
            case DROP_ITEMS: return doTaskUnload(tracker);
            case DWELL: return doTaskDwell(tracker);
            default: return true;
        }
    }

    private boolean doTaskDwell(TaskTracker tracker) {
        // Finished once the tracker's elapsed ticks reach the minimum, for example at tick 200
        // with the default.
        return tracker.getDurationTicks() >= minDurationTicks;
    }

    /**
     * Returns true only when nothing moved in this call, so loading continues until the containers
     * are empty or the vehicle has no room.
     */
    private boolean doTaskLoad(TaskTracker tracker) {
        WrapperWorld world = tracker.getVehicle().getWorld();
        int itemsToLoadPerTick = 1;
        int itemsToLoad        = itemsToLoadPerTick;
        for(BlockPos blockPos : tracker.getDestination().getConnectionsOfType(ConnectionType.CONTAINER)) {
            // Stops visiting containers once the single item for this call has been taken.
            if(itemsToLoad <= 0) break;
            WrapperInventory inventory = getContainerAt(world, blockPos);
            if(inventory != null && !inventory.isEmpty()) {
                itemsToLoad = transferItemsToInventory(inventory, tracker.getVehicle().getInventory(), itemsToLoad);
            }
        }
        return itemsToLoadPerTick == itemsToLoad;
    }

    private boolean doTaskUnload(TaskTracker tracker) {
        // An empty vehicle has nothing to drop, so the task ends without touching the world.
        if(tracker.getVehicle().getInventory().isEmpty()) return true;
        WrapperWorld world = tracker.getVehicle().getWorld();
        int itemsToUnloadPerTick = 1;
        int itemsToUnload        = itemsToUnloadPerTick;
        for(BlockPos blockPos : tracker.getDestination().getConnectionsOfType(ConnectionType.CONTAINER)) {
            if(itemsToUnload <= 0) break;
            WrapperInventory inventory = getContainerAt(world, blockPos);
            // Unlike loading, the container's emptiness is not checked, since the container is the
            // receiver here.
            if(inventory == null) continue;
            itemsToUnload = transferItemsToInventory(tracker.getVehicle().getInventory(), inventory, itemsToUnload);
        }
        // Returns true when no item could be moved this call, which with a non-empty vehicle means
        // the connected containers are full or absent.
        return itemsToUnloadPerTick == itemsToUnload;
    }

    /** Takes up to "amount" of items from the "provider" inventory. */
    private int transferItemsToInventory(WrapperInventory provider, WrapperInventory receiver, int amount) {
        // Returns the number still not taken, so a return equal to amount means nothing moved.
        int itemsToTake = amount;
        for(int i = 0; i < provider.getContainerSize() && itemsToTake > 0; i++) {
            WrapperItemStack itemStack = provider.getItem(i);
            if(itemStack == null || itemStack.isEmpty()) continue;
            int numberItemsToReceive = getReceivableItemStackAmount(receiver, itemStack);
            // Stacks the receiver has no room for are skipped rather than moved partially.
            if(numberItemsToReceive == 0) continue;
            // The amount taken is the smaller of the stack size and the remaining request, then
            // capped by the receiver's space; with amount 1 and a stack of 5, one item is taken
            // and itemsToTake drops to 0.
            int toTakeFromStack = itemStack.getCount() - itemsToTake < 0 ? itemStack.getCount() : itemsToTake;
            toTakeFromStack = Math.min(toTakeFromStack, numberItemsToReceive);
            itemsToTake = itemsToTake - toTakeFromStack;
            WrapperItemStack copy = itemStack.copy();
            copy.setCount(toTakeFromStack);
            // The copy goes into the receiver before the source stack is shrunk.
            addItemStack(receiver, copy);
            itemStack.setCount(itemStack.getCount() - toTakeFromStack);
        }

        // Check if it was even possible to take items.
        if(itemsToTake != amount) {
            provider.setChanged();
            receiver.setChanged();
        }
        return Math.max(0, itemsToTake);
    }

    /**
     * Puts the stack into the first empty slot and stops there, or tops up matching stacks it
     * meets before that slot, reducing itemStackIn by each amount merged.
     */
    private void addItemStack(WrapperInventory inventory, WrapperItemStack itemStackIn) {
        for(int i = 0; i < inventory.getContainerSize(); i++) {
            WrapperItemStack stackInSlot = inventory.getItem(i);
            if(stackInSlot.isEmpty()) {
                inventory.setItem(i, itemStackIn);
                break;
            } else if (stackInSlot.isSameItem(itemStackIn)) {
                int numberAvailable = stackInSlot.getMaxStackSize() - stackInSlot.getCount();
                int numberItemsToAdd = itemStackIn.getCount() > numberAvailable ? numberAvailable : itemStackIn.getCount();
                stackInSlot.grow(numberItemsToAdd);
                itemStackIn.setCount(itemStackIn.getCount() - numberItemsToAdd);
            }
        }
    }

    /**
     * Sums free space for this item: a full max stack size per empty slot plus the remaining room
     * in each matching stack, so two empty slots of a 64-stack item give 128.
     */
    private int getReceivableItemStackAmount(WrapperInventory inventory, WrapperItemStack itemStackToCheck) {
        int amount = 0;
        for(int i = 0; i < inventory.getContainerSize(); i++) {
            WrapperItemStack itemStack = inventory.getItem(i);
            if(itemStack.isEmpty()) {
                amount += itemStackToCheck.getMaxStackSize();
            } else if (itemStack.isSameItem(itemStackToCheck)) {
                amount += itemStack.getMaxStackSize() - itemStack.getCount();
            }
        }
        return amount;
    }

    /** Takes up to "amount" of items from the inventory. Number of items extracted can be less. */
    private ArrayList<WrapperItemStack> takeItemsFromInventory(WrapperInventory inventory, int amount) {
        int itemsToTake = amount;
        ArrayList<WrapperItemStack> result = new ArrayList<>();
        for(int i = 0; i < inventory.getContainerSize() && itemsToTake > 0; i++) {
            WrapperItemStack itemStack = inventory.getItem(i);
            if(itemStack == null || itemStack.isEmpty()) continue;
            int toTakeFromStack = itemStack.getCount() - itemsToTake < 0 ? itemStack.getCount() : itemsToTake;
            itemsToTake = itemsToTake - toTakeFromStack;
            WrapperItemStack copy = itemStack.copy();
            copy.setCount(toTakeFromStack);
            result.add(copy);
            itemStack.setCount(itemStack.getCount() - toTakeFromStack);
            inventory.setItem(i, itemStack);
        }
        return result;
    }

    private int countItems(List<WrapperItemStack> list) {
        int count = 0;
        for(WrapperItemStack itemStack : list) count += itemStack.getCount();
        return count;
    }

    /**
     * A block that provides a sided inventory takes priority; otherwise only a block entity that
     * reports itself as a chest yields an inventory, and anything else gives null.
     */
    private WrapperInventory getContainerAt(WrapperWorld world, BlockPos blockPos) {
        WrapperInventory iinventory = null;
        WrapperBlockState blockstate = world.getBlockState(blockPos);
        WrapperBlock block = blockstate.getBlock();
        if (block.isSidedInventoryProvider()) {
            iinventory = block.getInventoryFromSidedInventoryProvider(blockstate, world, blockPos);
        } else if (blockstate.hasTileEntity()) {
            WrapperTileEntity tileentity = world.getBlockEntity(blockPos);
            if (tileentity.isChest()) iinventory = tileentity.getChestInventory(blockstate, world, blockPos);
        }
        return iinventory;
    }

    public int getMinDurationTicks() { return minDurationTicks; }

    public void setMinDurationTicks(int minDurationTicks) { this.minDurationTicks = minDurationTicks; }

    public TaskType getType() {
        return type;
    }

    public void setType(TaskType type) {
        this.type = type;
    }

    public BlockPos getPosition() {
        return position;
    }

    public void setPosition(BlockPos position) {
        this.position = position;
    }
}
