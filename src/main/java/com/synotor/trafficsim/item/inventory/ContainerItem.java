/*
 * A base item that keeps a small inventory inside its own NBT under an "items" list. Subclasses
 * fix the slot count and title and react to right-clicks. getInventoryFromItem builds an inventory
 * from the stack, and writeInventoryToNBT saves one back, with each entry recording its slot
 * index.
 */
package com.synotor.trafficsim.item.inventory;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;

public abstract class ContainerItem extends WrapperItem {

	public ContainerItem() {
		super(null);
	}
	
	public abstract int getNumberSlots();
	public abstract String getContainerTitle();
	/**
	 * @param slot the slot of the player's inventory that holds itemStack
	 */
	public abstract void onRightClick(WrapperPlayer player, WrapperItemStack itemStack, int slot);
	
	protected WrapperInventory getInventoryFromItem(WrapperItemStack itemStack) {
		WrapperCompountNBT nbt = itemStack.getOrCreateTag();
		WrapperInventory inventory;
		// A stack without an "items" list yields an empty inventory of getNumberSlots slots.
		if (nbt.contains("items"))
			inventory = loadInventoryFromNBT(nbt);
		else
			inventory = new WrapperInventory(getNumberSlots());
		return inventory;
	}
	
	/**
	 * Load an inventory from the item's NBT.
	 */
	public WrapperInventory loadInventoryFromNBT(WrapperCompountNBT nbt) {
		WrapperInventory inventory = new WrapperInventory(getNumberSlots());
		WrapperListNBT itemListNBT = nbt.getList("items");
		for (int i = 0; i < itemListNBT.size(); i++) {
			WrapperCompountNBT itemNBT = itemListNBT.getCompound(i);
			WrapperItemStack itemStack = WrapperItemStack.of(itemNBT);
			byte slot = itemNBT.getByte("slot");
			// Entries whose slot is beyond the current size are dropped; with one slot, an entry
			// for slot 3 is skipped.
			if (slot < inventory.getContainerSize())
				inventory.setItem(slot, itemStack);
		}
		return inventory;
	}
	
	public void writeInventoryToNBT(WrapperCompountNBT nbt, WrapperInventory inventory) {
		WrapperListNBT itemListNBT = new WrapperListNBT();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			// Empty or null slots are skipped, so only filled slots are listed; the list is
			// written even when empty, replacing any earlier one.
			if (inventory.getItem(i) != null && !inventory.getItem(i).equals(WrapperItemStack.EMPTY)) {
				WrapperCompountNBT itemNBT = new WrapperCompountNBT();
				inventory.getItem(i).save(itemNBT);
				itemNBT.putByte("slot", (byte)i);
				itemListNBT.add(itemNBT);
			}
		}
		nbt.put("items", itemListNBT);
	}
	
}
