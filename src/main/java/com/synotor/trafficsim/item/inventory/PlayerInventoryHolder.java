/*
 * Lets the inventory screens reach an online player's own main inventory and hotbar. Only the
 * player's UUID is stored, and every call looks the player up again. While the player is offline,
 * getInventory throws and isAlive reports false.
 */
package com.synotor.trafficsim.item.inventory;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.screen.inventory.InventoryStyle;
import com.synotor.trafficsim.util.exceptions.InventoryMismatchException;

import java.util.UUID;

/**
 * The player's own inventory: the 27 main slots and the hotbar. Armour and offhand slots are not
 * shown.
 */
public class PlayerInventoryHolder extends InventoryHolder {

	/**
	 * The 27 main slots plus the 9 hotbar slots.
	 */
	private static final int SIZE = 36;

	/**
	 * Each call turns this id back into the online player through WrapperWorld.getOnlinePlayer.
	 */
	private final UUID playerId;

	public PlayerInventoryHolder(WrapperPlayer player) {
		this.playerId = player.getUUID();
	}

	@Override
	public WrapperInventory getInventory() throws InventoryMismatchException {
		WrapperPlayer player = WrapperWorld.getOnlinePlayer(playerId);
		// When the player is offline, getInventory throws instead of returning null, so getItem
		// and setItem throw as well.
		if (player == null)
			throw new InventoryMismatchException("The player is offline.");
		return player.getInventory();
	}

	@Override
	public int getInventorySize() {
		return SIZE;
	}

	@Override
	public String getInventoryTitle() {
		return "Player Inventory";
	}

	@Override
	public InventoryStyle getInventoryStyle() {
		return InventoryStyle.PLAYER;
	}

	@Override
	public boolean isAlive() {
		WrapperPlayer player = WrapperWorld.getOnlinePlayer(playerId);
		// An offline or dead player makes the holder count as not alive, so it is dropped from the
		// open inventories.
		return player != null && player.isAlive();
	}
}
