package com.synotor.trafficsim.item.inventory;

import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.trafficsim.client.screen.inventory.InventoryStyle;
import com.synotor.trafficsim.util.exceptions.InventoryHolderException;

/**
 * Something that owns an inventory a player can open through the PlayerInventoryManager. The
 * holder is asked for the inventory each time, so it always works on the current contents.
 */
public abstract class InventoryHolder {

	/**
	 * @throws InventoryHolderException when the inventory can no longer be reached
	 */
	public abstract WrapperInventory getInventory() throws InventoryHolderException;

	/**
	 * The number of slots shown to the player.
	 */
	public abstract int getInventorySize();

	public abstract String getInventoryTitle();

	public InventoryStyle getInventoryStyle() {
		return InventoryStyle.DEFAULT;
	}

	/**
	 * A holder that is no longer alive is dropped from the open inventories.
	 */
	public abstract boolean isAlive();

	public WrapperItemStack getItem(int slot) throws InventoryHolderException {
		return getInventory().getItem(slot);
	}

	public void setItem(int slot, WrapperItemStack itemStack) throws InventoryHolderException {
		getInventory().setItem(slot, itemStack);
	}
}
