package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VehicleItemTask extends VehicleTask implements BlockPosVehicleTask {
    // Names for list
    private static final String containerPositionListName = "container_positions";
    
    private Map<String, List<BlockPos>> containerPositions = new HashMap<>();
    
    private String itemNameRequirementRegex = "";
    
    /**
     * One item moves per tick.
     */
    protected final int getItemTransferAmountPerTick() {
        return 1;
    }
    
    protected final double getMaxItemTransferDistance() {
        return 20;
    }
    
    public VehicleItemTask() {
        containerPositions.put(containerPositionListName, new ArrayList<>());
    }
    
    /**
     * Gets all positions for the transfer, but only if they are within 20 blocks of the vehicle.
     * 
     * @return List of geographically (by distance) close block positions.
     */
    protected final List<BlockPos> getAllContainersWithinDistance(Vehicle vehicle) {
        List<BlockPos> result = new ArrayList<>();
        for (BlockPos cp : containerPositions.get(containerPositionListName)) {
            // Positions more than 20 blocks away are excluded, and exactly 20 still counts.
            if (vehicle.position().distanceTo(new Vector3d(cp)) > getMaxItemTransferDistance()) {
                continue;
            }
            result.add(cp);
        }
        return result;
    }
    
    /**
     * Attempts to transfer maximum amount items from a provider to a receiver.
     * The return amount is the remainder amount that still needs to be transfered from another provider.
     * 
     * @return The remaining amount that still needs to be transfered to the receiver
     */
    protected int transferItemsToInventory(WrapperInventory provider, WrapperInventory receiver, int amount) {
        int itemsToTake = amount;
        
        // Go over all slots and try to move exactly "amount" items to the receiver, or fill the receiver up.
        for (int i = 0; i < provider.getContainerSize() && itemsToTake > 0; i++) {
            WrapperItemStack itemStack = provider.getItem(i);
            if (itemStack == null 
                    || itemStack.isEmpty()
                    || (!itemNameRequirementRegex.isEmpty() && !itemStack.getHoverName().matches(itemNameRequirementRegex))) {
                continue;
            }
            
            // Check if the receiver can actually receive items
            int numberItemsToReceive = getReceivableItemStackAmount(receiver, itemStack);
            // Stacks the receiver has no room for are skipped, so later slots can still be tried.
            if (numberItemsToReceive == 0) {
                continue;
            }
            
            // Take items
            int toTakeFromStack = (!(itemStack.getCount() - itemsToTake < 0) ? itemsToTake : itemStack.getCount());
            // This takes the smallest of stack size, remaining amount and receiver room. A stack
            // of 64 with 10 still needed and room for 5 moves 5.
            toTakeFromStack = Math.min(toTakeFromStack, numberItemsToReceive);
            itemsToTake -= toTakeFromStack;
            
            // Move items to receiver
            WrapperItemStack copy = itemStack.copy();
            copy.setCount(toTakeFromStack);
            // addItemStack changes the count of this copy, not of the provider's stack.
            addItemStack(receiver, copy);
            
            // Remove items from original itemstack
            itemStack.setCount(itemStack.getCount() - toTakeFromStack);
        }
        // Both inventories are marked changed only when at least one item moved.
        if (itemsToTake != amount) {
            provider.setChanged();
            receiver.setChanged();
        }
        
        // Return new "amount"
        return Math.max(0, itemsToTake);
    }
    
    /**
     * Adds an itemstack to this inventory, modifying itemStackIn.
     */
    private void addItemStack(WrapperInventory inventory, WrapperItemStack itemStackIn) {
        // Slots are scanned in order. Matching stacks before the first empty slot are topped up,
        // then that empty slot takes whatever is left and the loop ends.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            WrapperItemStack stackInSlot = inventory.getItem(i);
            if (stackInSlot.isEmpty()) {
                inventory.setItem(i, itemStackIn);
                break;
            }
            else if (stackInSlot.isSameItem(itemStackIn)) {
                int numberAvailable = stackInSlot.getMaxStackSize() - stackInSlot.getCount();
                int numberItemsToAdd = itemStackIn.getCount() > numberAvailable ? numberAvailable : itemStackIn.getCount();
                stackInSlot.grow(numberItemsToAdd);
                itemStackIn.setCount(itemStackIn.getCount() - numberItemsToAdd);
                
                // TODO: optimization on remainder of "itemStackIn" to set everything at once
            }
        }
    }
    
    /**
     * @return How many more 'itemStackToCheck' items there are possible to be inserted.
     */
    private int getReceivableItemStackAmount(WrapperInventory inventory, WrapperItemStack itemStackToCheck) {
        // An empty slot counts as a full stack of the checked item, and a matching slot counts its
        // free room. Two empty slots and a 60 of 64 stack give 64 + 64 + 4 = 132.
        int amount = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            WrapperItemStack itemStack = inventory.getItem(i);
            if (itemStack.isEmpty()) {
                amount += itemStackToCheck.getMaxStackSize();
            }
            else if (itemStack.isSameItem(itemStackToCheck)) {
                amount += itemStack.getMaxStackSize() - itemStack.getCount();
            }
        }
        return amount;
    }
    
    protected WrapperInventory getContainerAt(WrapperWorld world, BlockPos blockPos) {
        // The basic implementation should be enough, for most normal cases.
        WrapperInventory iinventory = null;
        
        WrapperBlockState blockstate = world.getBlockState(blockPos);
        WrapperTileEntity tileentity = world.getBlockEntity(blockPos);
        // Only chest tile entities give an inventory. Any other block returns null.
        if (tileentity != null && tileentity.isChest()) {
            iinventory = tileentity.getChestInventory(blockstate, world, blockPos);
        }
        
        return iinventory;
    }
    
    @Override
    protected void applyCopyData(VehicleTask copy) {
        // The cast requires the copy to be a VehicleItemTask.
        VehicleItemTask itemTask = (VehicleItemTask) copy;
        
        List<BlockPos> containerPositionsCopy = new ArrayList<>();
        // Each position is copied so the copied task and the original do not share BlockPos
        // objects.
        for (BlockPos cp : containerPositions.get(containerPositionListName)) {
            containerPositionsCopy.add(new BlockPos(cp));
        }
        itemTask.containerPositions.put(containerPositionListName, containerPositionsCopy);
        itemTask.itemNameRequirementRegex = new String(itemNameRequirementRegex);
    }
    
    // Item tasks can never be skipped.
    @Override
    public boolean canSkipTask(TaskTracker taskTracker) {
        return false;
    }
    
    public List<BlockPos> getContainerPositionsMutable() {
        return containerPositions.get(containerPositionListName);
    }
    
    @Override
    public Map<String, List<BlockPos>> getBlockPositionMapMutable() {
        return containerPositions;
    }
    
    @Override
    public Collection<String> getBlockListNames() {
        // Each call returns a new list, so callers cannot change the names.
        return new ArrayList<>(Arrays.asList(containerPositionListName));
    }

    public String getItemNameRequirementRegex() {
        return itemNameRequirementRegex;
    }

    public void setItemNameRequirementRegex(String itemNameRequirementRegex) {
        this.itemNameRequirementRegex = itemNameRequirementRegex;
    }
}
