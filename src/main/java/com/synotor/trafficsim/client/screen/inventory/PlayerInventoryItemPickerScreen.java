package com.synotor.trafficsim.client.screen.inventory;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Used for allowing the player to pick a single item from their inventory.
 * Calls the given itemStackReceiver when the player selects an item and
 * returns the selected itemStack
 * Screen is then closed
 */
public class PlayerInventoryItemPickerScreen extends InventoryScreen {
    private WrapperScreen parent;
    private Consumer<WrapperItemStack> itemStackReceiver;

    /**
     * @param parent the screen that should open on close
     * @param itemStackReceiver the receiver of the final itemStack picked by the player
     * @param itemStackValidator can be null
     */
    public PlayerInventoryItemPickerScreen(WrapperScreen parent, Consumer<WrapperItemStack> itemStackReceiver, @Nullable Predicate<WrapperItemStack> itemStackValidator) {
        // A single 36-slot inventory in PLAYER order, so the hotbar shows below the main rows.
        super(itemStackValidator, new InventoryStats("Player Inventory", 36, InventoryStyle.PLAYER));

        this.itemStackReceiver = itemStackReceiver;
        this.parent = parent;
    }

    @Override
    public void initialize() {
        super.initialize();

        WrapperPlayer player = ClientHelper.getPlayer();
        if (player != null) {
            // Filled only when a client player exists; otherwise every slot stays empty and
            // unselectable.
            updateInventories(player.getInventory());
        }
    }

    /**
     * Replaces the select-and-place flow: one click on a valid slot hands the stack to the
     * receiver and closes.
     */
    @Override
    protected void onSlotClicked(SlotButton slotButton) {
        // Make sure the itemStack is valid
        if (!slotButton.validItem)
            return;

        itemStackReceiver.accept(slotButton.itemStack);
        onClose();
    }

    @Override
    public void onClose() {
        // Does not call super.onClose; setting the parent screen replaces this one.
        ClientHelper.setScreen(this.parent);
    }
}
