/*
 * Pushes items from the vehicle's inventory into nearby containers under the same per-tick budget
 * as loading. It finishes when the vehicle is empty or when a tick moves nothing.
 */
package com.synotor.trafficsim.simulation.pathing.routes.tasks;

import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class VehicleTaskUnloadItems extends VehicleItemTask {
    
    public VehicleTaskUnloadItems() {
    }
    
    @Override
    public boolean execute(Vehicle vehicle, TaskTracker taskTracker) {
        // Return true if the vehicle is empty
        if (vehicle.getInventory().isEmpty())
            return true;
            
        WrapperWorld world = vehicle.getWorld();
        int itemsInThisTickCount = getItemTransferAmountPerTick();
        for (BlockPos containerPos : getAllContainersWithinDistance(vehicle)) {
            
            // Once the budget is spent, the remaining containers wait for a later tick and the
            // task keeps running, because the count no longer equals the full amount.
            if(itemsInThisTickCount <= 0) break;
            
            WrapperInventory inventory = getContainerAt(world, containerPos);
            // Unlike loading, an empty container is still a valid target here; only missing ones
            // are skipped.
            if(inventory == null) {
                continue;
            }
            
            // Transfer items
            itemsInThisTickCount = transferItemsToInventory(vehicle.getInventory(), inventory, itemsInThisTickCount);
        }
        // Return true if it is found that nothing can be transferred
        return itemsInThisTickCount == getItemTransferAmountPerTick();
    }
    
    @Override
    public Type getType() {
        return Type.UNLOAD_ITEMS;
    }
    
}
