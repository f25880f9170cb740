package com.synotor.trafficsim.client.screen.inventory;

import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.trafficsim.client.screen.ScreenState;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketInventory;
import com.synotor.trafficsim.simulation.player.PlayerInventoryManager;

import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Inventory screen that actively pushes updates to the server
 */
public abstract class ServerClientInventoryScreen extends InventoryScreen {
    private boolean initPacketSent = false;
    public ServerClientInventoryScreen(@Nullable Predicate<WrapperItemStack> itemStackValidator, InventoryStats... inventoryStats)
    {
        super(itemStackValidator, inventoryStats);

    }

    @Override
    public void tick() {
        super.tick();

        // Necessary for ensuring the server has actively opened the inventory
        if (!initPacketSent) {
            // Set before sending, so the request goes out on the first tick only.
            initPacketSent = true;
            TSNetwork.sendToServer(new PacketInventory.RequestUpdate());
        }
    }

    @Override
    protected boolean tryPlaceItem(CursorSelection cursorSelection, SlotButton slotButton) {
        // Only try and move the items if we have room for an ItemStack
        if (!PlayerInventoryManager.canReplaceItemStack(slotButton.itemStack))
            return false;

        int fromInvIndex = getInventoryIndex(cursorSelection.inventory);
        int toInvIndex = getInventoryIndex(slotButton.inventory);
        // Both indices must belong to this screen. They are positions in the constructor's stats
        // order.
        if (fromInvIndex != -1 && toInvIndex != -1) {
            // Lock the screen in a wait state until the server responds with an update packet
            setScreenState(ScreenState.WAITING);
            TSNetwork.sendToServer(new PacketInventory.MoveItem(fromInvIndex, toInvIndex, cursorSelection.slot, slotButton.slot));
            // Returning true clears the cursor selection before the server has confirmed the move.
            return true;
        }

        return false;
    }

    @Override
    public void updateInventories(WrapperInventory... inventories) {
        // If we get an update packet, it means we can re-enable the screen
        if (getScreenState() != ScreenState.LOCKED)
            setScreenState(ScreenState.NORMAL);

        // LOCKED survives an update. Any other state, such as WAITING, returns to NORMAL before
        // the slots refresh.
        super.updateInventories(inventories);
    }

    @Override
    public String getScreenStateText() {
        // The text is specific to this screen's LOCKED state; other states use the inherited text.
        if (getScreenState() == ScreenState.LOCKED)
            return "Connection lost!";
        return super.getScreenStateText();
    }

    @Override
    public void onClose() {
        // The parent close runs first, then the server is told the inventories are closed.
        super.onClose();

        // Tell the server that the player has closed the inventory
        TSNetwork.sendToServer(new PacketInventory.CloseInventories());
    }
}
