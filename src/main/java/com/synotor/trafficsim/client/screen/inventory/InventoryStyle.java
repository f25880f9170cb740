package com.synotor.trafficsim.client.screen.inventory;

public enum InventoryStyle {
    DEFAULT,
    PLAYER; //player and player hotbar

    /**
     * For 36 slots: display positions 0-26 show slots 9-35, and positions 27-35 show slots 0-8.
     */
    public int rearrange(int slot) {
        // If this style is player, then
        // we want to reposition the slots differently
        if (this == PLAYER) {
            // Main inventory rows first, hotbar after
            if (slot < 27)
                return slot + 9;
            else
                return slot - 27;
        }

        return slot;
    }
}
