/*
 * Defines packets that open, refresh and edit inventory screens, with the server keeping the real
 * inventories in each player's inventory manager. The server sends OpenUI to open a screen from
 * the holders' title, size and style, and sends SendInventories to refresh the contents. The
 * client sends MoveItem, CloseInventories and RequestUpdate. When the server hits a holder or
 * mismatch exception, it falls back to closing or reopening the inventories.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.ScreenState;
import com.synotor.trafficsim.client.screen.inventory.InventoryScreen;
import com.synotor.trafficsim.client.screen.inventory.InventoryStats;
import com.synotor.trafficsim.client.screen.inventory.ServerClientInventoryScreen;
import com.synotor.trafficsim.item.inventory.InventoryHolder;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.util.exceptions.InventoryHolderException;
import com.synotor.trafficsim.util.exceptions.InventoryMismatchException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PacketInventory {

    /**
     * Writes the slot count and then every slot's stack in index order. readInventory depends on
     * this layout, using the count to size the new inventory before filling it.
     */
    private static void writeInventory(PacketBuffer buffer, WrapperInventory inventory) {
        buffer.writeInt(inventory.getContainerSize());
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            WrapperItemStack itemStack = inventory.getItem(i);
            buffer.writeItemStack(itemStack, true);
        }
    }

    private static WrapperInventory readInventory(PacketBuffer buffer) {
        WrapperInventory inventory = new WrapperInventory(buffer.readInt());
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            inventory.setItem(i, buffer.readItemStack());
        }
        return inventory;
    }

    /**
     * Carries only the display stats of each holder, in the order given, and no item contents.
     * SendInventories delivers the items.
     */
    public static class OpenUI implements IPacket{

        public List<InventoryStats> inventoryStats = new ArrayList<>();

        public OpenUI() {  }

        public OpenUI(InventoryHolder... inventoryHolders) {
            for (InventoryHolder ih : inventoryHolders) {
                inventoryStats.add(new InventoryStats(ih.getInventoryTitle(), ih.getInventorySize(), ih.getInventoryStyle()));
            }
        }

        @Override
        public void encode(PacketBuffer buffer) {
            buffer.writeInt(inventoryStats.size());

            for (InventoryStats i : inventoryStats) {
                i.encode(buffer);
            }
        }

        @Override
        public void decode(PacketBuffer buffer) {
            int inventorySizesSize = buffer.readInt();

            for (int i = 0; i < inventorySizesSize; i++) {
                inventoryStats.add(new InventoryStats(buffer));
            }
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (toServer) {
                return;
            }

            // The stats array keeps the order from the constructor, so index positions match the
            // inventory indexes that MoveItem uses.
            ClientData.SCREEN_MANAGER.openInventoryScreen(inventoryStats.toArray(new InventoryStats[0]));
        }
    }

    /**
     * Sends full copies of the inventory contents, in the same order as the stats sent in OpenUI.
     */
    public static class SendInventories implements IPacket {

        public List<WrapperInventory> inventories = new ArrayList<>();

        public SendInventories() {  }

        public SendInventories(WrapperInventory... inventories) {
            for (WrapperInventory wi : inventories) {
                this.inventories.add(wi);
            }
        }

        @Override
        public void encode(PacketBuffer buffer) {
            buffer.writeInt(inventories.size());
            for (WrapperInventory wi : inventories) {
                writeInventory(buffer, wi);
            }
        }

        @Override
        public void decode(PacketBuffer buffer) {
            int inventoriesSize = buffer.readInt();
            for (int i = 0; i < inventoriesSize; i++) {
                inventories.add(readInventory(buffer));
            }
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (toServer) {
                return;
            }

            // The update is applied only when the open screen shows the same number of
            // inventories. Otherwise it is dropped silently, for example three inventories sent to
            // a screen showing two.
            if (ClientHelper.getScreen() instanceof ServerClientInventoryScreen invScreen) {
                if (invScreen.getNumberInventories() == inventories.size()) {
                    invScreen.updateInventories(inventories.toArray(new WrapperInventory[0]));
                }
            }
        }
    }

    /**
     * The client asks to move the stack in fromSlot of inventory fromInvIndex to toSlot of
     * inventory toInvIndex. Indexes refer to the order used by OpenUI.
     */
    public static class MoveItem implements IPacket {

        public int fromInvIndex;
        public int toInvIndex;
        public int fromSlot;
        public int toSlot;

        public MoveItem() {  }

        public MoveItem(int fromInvIndex, int toInvIndex, int fromSlot, int toSlot) {
            this.fromInvIndex = fromInvIndex;
            this.toInvIndex = toInvIndex;
            this.fromSlot = fromSlot;
            this.toSlot = toSlot;
        }

        @Override
        public void encode(PacketBuffer buffer) {
            buffer.writeInt(fromInvIndex);
            buffer.writeInt(toInvIndex);
            buffer.writeInt(fromSlot);
            buffer.writeInt(toSlot);
        }

        @Override
        public void decode(PacketBuffer buffer) {
            fromInvIndex = buffer.readInt();
            toInvIndex = buffer.readInt();
            fromSlot = buffer.readInt();
            toSlot = buffer.readInt();
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (!toServer) {
                return;
            }

            ServerPlayerData serverPlayerData = ServerPlayerData.get(sender);
            try {
                serverPlayerData.getInventoryManager().moveItems(fromInvIndex, toInvIndex, fromSlot, toSlot);
            } catch (InventoryHolderException ime) {
                serverPlayerData.getInventoryManager().closeInventoriesAndNotifyClient();
            }
        }
    }

    /**
     * Has no payload, and its meaning depends on direction. On the server it closes the player's
     * inventories, and on the client it locks the open inventory screen.
     */
    public static class CloseInventories implements IPacket {

        @Override
        public void encode(PacketBuffer buffer) {

        }

        @Override
        public void decode(PacketBuffer buffer) {

        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (toServer) {
                ServerPlayerData serverPlayerData = ServerPlayerData.get(sender);
                serverPlayerData.getInventoryManager().closeInventories();
            } else {
                WrapperScreen currentScreen = ClientHelper.getScreen();
                if (currentScreen instanceof InventoryScreen) {
                    ((InventoryScreen)currentScreen).setScreenState(ScreenState.LOCKED);
                }
            }
        }
    }

    /**
     * Has no payload and is handled only on the server. It asks for a fresh copy of the open
     * inventories.
     */
    public static class RequestUpdate implements IPacket {

        @Override
        public void encode(PacketBuffer buffer) {

        }

        @Override
        public void decode(PacketBuffer buffer) {

        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
            if (!toServer) {
                return;
            }

            ServerPlayerData serverPlayerData = ServerPlayerData.get(sender);
            try {
                serverPlayerData.getInventoryManager().sendOpenInventoryUpdate();
            } catch (InventoryMismatchException ime) {
                serverPlayerData.getInventoryManager().reopenAliveInventories();
            }
        }
    }
}
