/*
 * Concrete form of the server-synced inventory screen that adds no behaviour of its own; slot
 * clicks pass straight to the parent handling.
 */
package com.synotor.trafficsim.client.screen.inventory;

import com.synotor.cmf.item.WrapperItemStack;

import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Inventory screen that actively pushes updates to the server
 */
public class InventoryEditorScreen extends ServerClientInventoryScreen {

    public InventoryEditorScreen(@Nullable Predicate<WrapperItemStack> itemStackValidator, InventoryStats... inventoryStats)
    {
        super(itemStackValidator, inventoryStats);
    }

    @Override
    protected void onSlotClicked(SlotButton slotButton) {
        super.onSlotClicked(slotButton);
    }
}
