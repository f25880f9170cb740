package com.synotor.trafficsim.client.screen.inventory;

import com.synotor.cmf.item.WrapperItemStack;

/**
 * Represents an inventory slot that has been selected by the player
 * May return null to getItemStack if the inventory it points to has no container
 */
class CursorSelection {
    final Inventory inventory;
    final int slot;

    CursorSelection(Inventory inventory, int slot) {
        this.inventory = inventory;
        this.slot = slot;
    }

    /**
     * Compares the inventory by identity, so the same slot index in a different Inventory object
     * never matches.
     */
    boolean is(Inventory inventory, int slot) {
        return this.inventory == inventory && this.slot == slot;
    }

    WrapperItemStack getItemStack() {
        return this.inventory.container != null ? this.inventory.container.getItem(this.slot) : null;
    }
}
