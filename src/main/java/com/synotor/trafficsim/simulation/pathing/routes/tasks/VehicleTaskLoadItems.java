/*
 * Pulls items from nearby containers into the vehicle's inventory under a fixed per-tick budget,
 * spread across the containers in the order they are returned.
 */
package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class VehicleTaskLoadItems extends VehicleItemTask {

    public VehicleTaskLoadItems() {
    }

    @Override
    public boolean execute(Vehicle vehicle, TaskTracker taskTracker) {
        WrapperWorld world = vehicle.getWorld();
        // This is the remaining budget for this tick. Each transfer call returns the updated
        // value, and the loop stops once it reaches zero or below.
        int itemsInThisTickCount = getItemTransferAmountPerTick();
        for (BlockPos containerPos : getAllContainersWithinDistance(vehicle)) {

            if (itemsInThisTickCount <= 0) {
                break;
            }

            WrapperInventory inventory = getContainerAt(world, containerPos);
            // Missing or empty containers cannot supply items, so they are skipped without
            // touching the budget.
            if (inventory == null || inventory.isEmpty()) {
                continue;
            }

            // Transfer items
            itemsInThisTickCount = transferItemsToInventory(inventory, vehicle.getInventory(), itemsInThisTickCount);
        }
        // Return true if it is found that nothing can be transferred
        return itemsInThisTickCount == getItemTransferAmountPerTick();
    }

    @Override
    public Type getType() {
        return Type.LOAD_ITEMS;
    }

}
