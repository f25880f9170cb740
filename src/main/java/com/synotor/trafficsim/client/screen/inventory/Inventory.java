/*
 * Holds one displayed inventory's layout data: a button per slot, its stats, a backing container
 * that is null until set, and its top-left position.
 */
package com.synotor.trafficsim.client.screen.inventory;

import com.synotor.cmf.item.WrapperInventory;
import com.synotor.trafficsim.util.math.Vector2i;

class Inventory {
    final SlotButton[] slotButtons;
    final InventoryStats stats;
    WrapperInventory container;
    Vector2i cornerPos = new Vector2i(0, 0);

    Inventory(InventoryStats stats) {
        this.slotButtons = new SlotButton[stats.getContainerSize()];
        this.stats = stats;
    }
}
