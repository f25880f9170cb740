package com.synotor.trafficsim.simulation.pathing.tasks;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for tasks that move items between a vehicle inventory and the inventories of blocks.
 */
public abstract class InventoryVehicleTask extends VehicleTask {

    /**
     * Moves up to amount items from provider to receiver, slot by slot, and returns how many are
     * still unmoved (0 if all moved). For example, amount 5 with provider slots of 3 and 10 takes
     * 3 and then 2, and returns 0.
     */
    protected int transferItemsToInventory(WrapperInventory provider, WrapperInventory receiver, int amount)
    {
        int itemsToTake = amount;
        for (int i = 0; i < provider.getContainerSize() && itemsToTake > 0; i++)
        {
            WrapperItemStack itemStack = provider.getItem(i);
            if (itemStack != null && !itemStack.isEmpty())
            {
                //Limit amount of items that can be removed to the number the receiving inventory can receive
                int numberItemsToReceive = getReceivableItemStackAmount(receiver, itemStack);
                //If itemstack cannot be received, skip this one and continue
                if (numberItemsToReceive == 0) continue;

                // This is min(stack count, items still to take): a stack of 3 with 5 to take gives
                // 3, and a stack of 10 with 2 to take gives 2.
                int toTakeFromStack = itemStack.getCount() - itemsToTake < 0 ? itemStack.getCount() : itemsToTake;
                // The receiver is checked again for each stack, so it never gets more than it has
                // room for at that point.
                toTakeFromStack = Math.min(toTakeFromStack, numberItemsToReceive);
                itemsToTake -= toTakeFromStack;

                //Items can be added to vehicle inventory
                WrapperItemStack copy = itemStack.copy();
                copy.setCount(toTakeFromStack);
                // The copy is sized to the capped count, so addItemStack has room for all of it.
                addItemStack(receiver, copy);

                //Take items from IInventory
                itemStack.setCount(itemStack.getCount() - toTakeFromStack);
            }
        }

        // Inventories are only marked changed when at least one item moved.
        if (itemsToTake != amount)
        {
            //Update the inventories if items were moved
            provider.setChanged();
            receiver.setChanged();
        }

        // A negative amount comes back as 0.
        return Math.max(0,itemsToTake);
    }

    /**
     * Adds the given Item Stack to the given inventory
     */
    protected void addItemStack(WrapperInventory inventory, WrapperItemStack itemStackIn)
    {
        // Tops up stacks of the same item in slot order. It stops at the first empty slot, which
        // takes the passed stack object itself. Any leftover that finds no room is not reported,
        // so callers cap the count with getReceivableItemStackAmount first.
        for (int i = 0; i < inventory.getContainerSize(); i++)
        {
            WrapperItemStack stackInSlot = inventory.getItem(i);
            if (stackInSlot.isEmpty())
            {
                inventory.setItem(i, itemStackIn);
                break;
            }
            else if (stackInSlot.isSameItem(itemStackIn))
            {
                // With a max stack of 64 and 60 already in the slot, 4 more fit.
                int numberAvailable = stackInSlot.getMaxStackSize() - stackInSlot.getCount();
                int numberItemsToAdd = itemStackIn.getCount() > numberAvailable ? numberAvailable : itemStackIn.getCount();
                stackInSlot.grow(numberItemsToAdd);
                //Only add items to this slot up until the slot maximum, so reduce the total number to be added, continue
                itemStackIn.setCount(itemStackIn.getCount() - numberItemsToAdd);
            }
        }
    }

    /**
     * Total room for this item across the inventory. Empty slots count as a full stack, and slots
     * of the same item count their free space. Two empty slots plus one slot at 50 of 64 gives 64
     * + 64 + 14 = 142.
     */
    protected int getReceivableItemStackAmount(WrapperInventory inventory, WrapperItemStack itemStackToCheck)
    {
        int amount = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++)
        {
            WrapperItemStack itemStack = inventory.getItem(i);
            //If there is an empty slot, the number receivable is the amount of the item that could fit in the slot
            if (itemStack.isEmpty())
                amount += itemStackToCheck.getMaxStackSize();
            else if (itemStack.isSameItem(itemStackToCheck))
                //If there is an item in the slot, then the slot can receive items UP to the maximum amount.
                amount += itemStack.getMaxStackSize() - itemStack.getCount();
        }
        return amount;
    }

    /**
     * Removes up to amount items of any type, in slot order, and returns them as copies. The list
     * holds fewer than amount if the inventory runs out. This method does not call setChanged.
     */
    protected ArrayList<WrapperItemStack> takeItemsFromInventory(WrapperInventory inventory, int amount)
    {
        int itemsToTake = amount;
        ArrayList<WrapperItemStack> result = new ArrayList<>();

        for (int i = 0; i < inventory.getContainerSize() && itemsToTake > 0; i++)
        {
            WrapperItemStack itemStack = inventory.getItem(i);
            if (itemStack != null && !itemStack.isEmpty())
            {
                //If the amount left to remove is greater than the itemstack, set the takes to the amount from the itemStack.
                int toTakeFromStack = itemStack.getCount() - itemsToTake < 0 ? itemStack.getCount() : itemsToTake;
                itemsToTake -= toTakeFromStack;
                //Move the items onto the result list
                WrapperItemStack copy = itemStack.copy();
                copy.setCount(toTakeFromStack);
                result.add(copy);
                //Take items from IInventory
                itemStack.setCount(itemStack.getCount() - toTakeFromStack);
                // Writes the reduced stack back into its slot.
                inventory.setItem(i, itemStack);
            }
        }
        return result;
    }
    protected int countItems(List<WrapperItemStack> list)
    {
        int count = 0;
        for (WrapperItemStack itemStack : list)
            count += itemStack.getCount();
        return count;
    }

    /**
     * Sided inventory providers take priority over chest block entities. Returns null when the
     * block is neither.
     */
    protected WrapperInventory getContainerAt(WrapperWorld world, BlockPos blockPos)
    {
        WrapperInventory iinventory = null;

            WrapperBlockState blockstate = world.getBlockState(blockPos);
            WrapperBlock block = blockstate.getBlock();
            if (block.isSidedInventoryProvider())
                iinventory = block.getInventoryFromSidedInventoryProvider(blockstate, world, blockPos);
            else if (blockstate.hasTileEntity())
            {
                WrapperTileEntity tileentity = world.getBlockEntity(blockPos);
                if (tileentity.isChest())
                    iinventory = tileentity.getChestInventory(blockstate, world, blockPos);
            }
        return iinventory;
    }
}
