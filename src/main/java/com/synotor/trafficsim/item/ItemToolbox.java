/*
 * Portable container item with 18 slots. Right-clicking opens its inventory alongside the player's
 * own through the player's server-side inventory manager.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.item.inventory.ContainerItem;
import com.synotor.trafficsim.item.inventory.ItemInventoryHolder;
import com.synotor.trafficsim.item.inventory.PlayerInventoryHolder;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

import java.util.ArrayList;
import java.util.List;

public class ItemToolbox extends ContainerItem {

	@Override
	public void onRightClick(WrapperPlayer player, WrapperItemStack itemStack, int slot) {
		
		ServerPlayerData serverPlayerData = ServerPlayerData.get(player);
		// Opens only when the player has no inventories open, so repeated clicks don't stack
		// holders. The item holder is keyed by the player's UUID and the slot index of the stack.
		if (serverPlayerData.getInventoryManager().getOpenInventoryHolders().isEmpty())
			serverPlayerData.getInventoryManager().openInventories(new ItemInventoryHolder(
					getNumberSlots(), player.getUUID(), slot), new PlayerInventoryHolder(player));
	}

	@Override
	public List<String> getHoverText(WrapperItemStack itemStack) {
		
		List<String> hoverText = new ArrayList<String>();
		hoverText.add(TextBuilder.of(TextColor.WHITE).text("This toolbox can carry up to ").color(TextColor.BLUE)
				.text(getNumberSlots() + "").color(TextColor.WHITE).text(" items.").toMCString());
		return hoverText;
	}
	
	@Override
	public int getNumberSlots() {
		// Used both for the size of the item inventory and for the count in the hover text.
		return 18;
	}

	@Override
	public String getContainerTitle() {
		return "Toolbox";
	}
}
