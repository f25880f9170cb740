/*
 * Tracks which inventory holders a player has open on the server and keeps the client in step
 * through inventory packets. Opening records the holders and sends an open UI packet; opening
 * again is refused until one of the close methods clears the list, which reopenAliveInventories
 * does itself. Item moves and update requests are checked against the holders that are still
 * alive, and each ends by resending all their contents. Packets go only to an online player; when
 * the player is offline the send is skipped without error.
 */
package com.synotor.trafficsim.simulation.player;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.item.inventory.ContainerItem;
import com.synotor.trafficsim.item.inventory.InventoryHolder;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketInventory;
import com.synotor.trafficsim.util.exceptions.IllegalSlotException;
import com.synotor.trafficsim.util.exceptions.InventoryHolderException;
import com.synotor.trafficsim.util.exceptions.InventoryMismatchException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PlayerInventoryManager {
    
    /**
     * Null and empty stacks both count as a free slot that a moved stack may overwrite.
     */
    public static boolean canReplaceItemStack(@Nullable WrapperItemStack itemStack) {
        return itemStack == null || itemStack.isEmpty();
    }
    
    private final List<InventoryHolder> openedInventoryHolders = new ArrayList<>();
    private final ServerPlayerData playerData;
    
    PlayerInventoryManager(ServerPlayerData playerData) {
        this.playerData = playerData;
    }
    
    /**
     * Any dead holder makes the filtered list shorter. With three holders open and one dead, the
     * sizes 2 and 3 differ and the request is rejected; it is also rejected when nothing is open.
     */
    private List<InventoryHolder> getAliveInventoryHoldersOrThrow() throws InventoryMismatchException {
        if(openedInventoryHolders.isEmpty()) throw new InventoryMismatchException("No inventory holders found.");
        
        List<InventoryHolder> aliveHolders = getAliveInventoryHolders();
        if(aliveHolders.size() != openedInventoryHolders.size()) throw new InventoryMismatchException("The number of inventory holders has changed.");
        
        return aliveHolders;
    }
    
    public void moveItems(int fromInvIndex, int toInvIndex, int fromSlot, int toSlot) throws InventoryHolderException {
        List<InventoryHolder> aliveHolders = getAliveInventoryHoldersOrThrow();
        
        if(fromInvIndex < 0 || toInvIndex < 0) {
            throw new InventoryMismatchException("Invalid inventory index.");
        }
        
        // An index past the alive list is reported as a changed holder count rather than as a bad
        // argument.
        if(fromInvIndex >= aliveHolders.size() || toInvIndex >= aliveHolders.size()) {
            throw new InventoryMismatchException("The number of inventory holders has changed.");
        }
        
        InventoryHolder fromHolder = aliveHolders.get(fromInvIndex);
        InventoryHolder toHolder = aliveHolders.get(toInvIndex);
        
        WrapperInventory fromInv = fromHolder.getInventory();
        WrapperInventory toInv = toHolder.getInventory();
        
        if(fromSlot < 0 || toSlot < 0) {
            throw new InventoryMismatchException("Invalid slot index.");
        }
        
        if(fromSlot >= fromInv.getContainerSize() || toSlot >= toInv.getContainerSize()) {
            throw new InventoryMismatchException("The number of slots inside the inventories has changed.");
        }
            
        @Nullable WrapperItemStack fromStack = fromHolder.getItem(fromSlot);
        
        // Container items cannot be moved between slots; a null source stack passes this check.
        if(fromStack != null && fromStack.getItem() instanceof ContainerItem) {
            throw new IllegalSlotException("Can't move a container item.");
        }
        
        // A stack is only moved into a free slot. An occupied destination leaves both slots as
        // they were, but the contents are still resent below.
        if(canReplaceItemStack(toInv.getItem(toSlot))) {
            toHolder.setItem(toSlot, fromStack);
            fromHolder.setItem(fromSlot, WrapperItemStack.EMPTY);
        }
        
        sendOpenInventoriesDirect(aliveHolders);
    }
    
    public void sendOpenInventoryUpdate() throws InventoryMismatchException {
        sendOpenInventoriesDirect(getAliveInventoryHoldersOrThrow());
    }
    
    /**
     * @param holders should be alive inventory holders.
     */
    private void sendOpenInventoriesDirect(List<InventoryHolder> holders) {
        WrapperPlayer viewer = WrapperWorld.getOnlinePlayer(playerData.getPlayerUuid());
        
        if(viewer == null) return;
        
        List<WrapperInventory> inventories = new ArrayList<>();
        
        // Inventories are collected before sending so that one failing holder results in no packet
        // at all; the error path closes everything instead.
        try {
            for(InventoryHolder ih : holders) inventories.add(ih.getInventory());
        } catch(InventoryHolderException ihe) {
            ihe.printStackTrace();
            closeInventoriesAndNotifyClient();//Avoiding any errors by closing the inventories
            return;
        }
        
        TSNetwork.sendTo(new PacketInventory.SendInventories(inventories.toArray(new WrapperInventory[0])), viewer);
    }
    
    public void reopenAliveInventories() {
        // The alive holders are captured before closing, because closing empties the list they are
        // read from; the clear also lets openInventories pass its already-open check.
        List<InventoryHolder> aliveInvs = getAliveInventoryHolders();
        
        closeInventories();
        
        // With no holders alive, the player stays closed and the client is not told.
        if(aliveInvs.isEmpty()) return;
        
        openInventories(aliveInvs.toArray(new InventoryHolder[0]));
    }
    
    public void openInventories(InventoryHolder... inventories) {
        if(!openedInventoryHolders.isEmpty()) throw new IllegalArgumentException("Tried to open inventory whilst old one was still open");
        
        WrapperPlayer viewer = WrapperWorld.getOnlinePlayer(playerData.getPlayerUuid());
        // Holders are not recorded for an offline player, so the list stays empty.
        if(viewer == null) return;
        
        for(InventoryHolder ih : inventories) {
            openedInventoryHolders.add(ih);
        }
        
        TSNetwork.sendTo(new PacketInventory.OpenUI(inventories), viewer);
    }
    
    public void closeInventories() {
        // Only the server-side list changes; the client is sent no packet.
        openedInventoryHolders.clear();
    }
    
    public void closeInventoriesAndNotifyClient() {
        closeInventories();
        
        WrapperPlayer viewer = WrapperWorld.getOnlinePlayer(playerData.getPlayerUuid());
        if(viewer == null) return;
        
        TSNetwork.sendTo(new PacketInventory.CloseInventories(), viewer);
    }
    
    public List<InventoryHolder> getOpenInventoryHolders() {
        // Returns a copy so callers cannot add or remove holders from the tracked list.
        return new ArrayList<>(openedInventoryHolders);
    }
    
    private List<InventoryHolder> getAliveInventoryHolders() {
        List<InventoryHolder> result = new ArrayList<>();
        
        for(InventoryHolder ih : openedInventoryHolders) {
            if(ih.isAlive()) result.add(ih);
        }
        
        return result;
    }
}
