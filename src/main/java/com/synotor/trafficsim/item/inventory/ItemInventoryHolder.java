package com.synotor.trafficsim.item.inventory;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.util.exceptions.InventoryMismatchException;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * An inventory kept in the NBT of a ContainerItem stack that lies in a slot of a player's
 * inventory. Every change is written back to the stack right away.
 */
public class ItemInventoryHolder extends InventoryHolder {

	private final int size;
	private final UUID playerId;
	private final int slot;

	/**
	 * @param size the number of slots of the container item
	 * @param playerId the player whose inventory holds the stack
	 * @param slot the slot of the player's inventory that holds the stack
	 */
	public ItemInventoryHolder(int size, UUID playerId, int slot) {
		this.size = size;
		this.playerId = playerId;
		this.slot = slot;
	}

	/**
	 * The stack in the slot, or null when the player is offline or the slot no longer holds a
	 * container item.
	 */
	@Nullable
	private WrapperItemStack getContainerStack() {
		WrapperPlayer player = WrapperWorld.getOnlinePlayer(playerId);
		if (player == null)
			return null;
		WrapperItemStack itemStack = player.getInventory().getItem(slot);
		if (itemStack == null || !(itemStack.getItem() instanceof ContainerItem))
			return null;
		return itemStack;
	}

	private WrapperItemStack getContainerStackOrThrow() throws InventoryMismatchException {
		WrapperItemStack itemStack = getContainerStack();
		if (itemStack == null)
			throw new InventoryMismatchException("The container item is gone.");
		return itemStack;
	}

	@Override
	public WrapperInventory getInventory() throws InventoryMismatchException {
		WrapperItemStack itemStack = getContainerStackOrThrow();
		return ((ContainerItem) itemStack.getItem()).getInventoryFromItem(itemStack);
	}

	@Override
	public void setItem(int slot, WrapperItemStack itemStack) throws InventoryMismatchException {
		WrapperItemStack containerStack = getContainerStackOrThrow();
		ContainerItem containerItem = (ContainerItem) containerStack.getItem();
		WrapperInventory inventory = containerItem.getInventoryFromItem(containerStack);
		inventory.setItem(slot, itemStack);
		WrapperCompountNBT nbt = containerStack.getOrCreateTag();
		containerItem.writeInventoryToNBT(nbt, inventory);
		containerStack.setTag(nbt);
	}

	@Override
	public int getInventorySize() {
		return size;
	}

	@Override
	public String getInventoryTitle() {
		WrapperItemStack itemStack = getContainerStack();
		return itemStack != null ? ((ContainerItem) itemStack.getItem()).getContainerTitle() : "";
	}

	@Override
	public boolean isAlive() {
		return getContainerStack() != null;
	}
}
