/*
 * An item whose NBT names a vehicle type and whose one-slot stored inventory may hold another
 * blueprint for a trailer, forming a chain of trailers. vehicleTypeFrom resolves the type, and
 * trailersFrom walks the chain slot by slot. The hover text reports both, and right-clicking a
 * vehicle that has a hitch opens the slot for editing.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.trafficsim.item.inventory.ContainerItem;
import com.synotor.trafficsim.item.inventory.ItemInventoryHolder;
import com.synotor.trafficsim.item.inventory.PlayerInventoryHolder;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ItemBlueprint extends ContainerItem {
	
	/**
	 * Get the vehicle type for an itemstack.
	 */
	@Nullable
	public static VehicleType vehicleTypeFrom(WrapperItemStack itemStack) {
		WrapperCompountNBT nbt = itemStack.getTag();
		if (nbt == null)
			return null;
		// The tag string is split at ':' into pack and type, so "a:b" looks up type b in pack a;
		// any exception in parsing or lookup yields null.
		try {
			String[] split = nbt.getString("vehicleType").split(":");
			return PackLoader.getPack(split[0]).getVehicleType(split[1]);
		}
		catch (Exception e) {}
		return null;
	}
	
	/**
	 * Get the trailers attached to this item from its NBT.
	 */
	public List<Trailer> trailersFrom(WrapperItemStack itemStack) {
		List<Trailer> trailers = new ArrayList<>();
		WrapperInventory inventory = getInventoryFromItem(itemStack);
		// Slot 0 is the only slot, since getNumberSlots returns 1.
		WrapperItemStack is = inventory.getItem(0);
		if (is == null)
			return trailers;
		VehicleType trailerType = vehicleTypeFrom(is);
		// A stored item counts only when it is a trailer with a coupler position; otherwise the
		// chain ends here.
		if (trailerType == null || !trailerType.isTrailer || trailerType.couplerPosition == null)
			return trailers;
		if (trailers.size() > 0) {
			if (trailers.get(trailers.size() - 1).getTrailerType().trailerHitchPosition == null)
				return trailers;
		}
		Trailer trailer = new Trailer(trailerType);
		trailer.setTexture(trailerType.getRandomTexture());
		trailers.add(trailer);
		// A trailer with its own hitch may carry the next trailer in its own slot, so the
		// recursion appends that chain after it; trailer A with a hitch holding trailer B gives
		// [A, B].
		if (trailerType.trailerHitchPosition != null)
			trailers.addAll(trailersFrom(is));
		return trailers;
	}
	
	@Override
	public List<String> getHoverText(WrapperItemStack itemStack) {
		VehicleType vehicleType = vehicleTypeFrom(itemStack);
		ArrayList<String> list = new ArrayList<>();
		list.add("Vehicle: " + (vehicleType != null ? vehicleType.name : "None"));
		list.add("Trailers: " + trailersFrom(itemStack).size());
		return list;
	}
	
	@Override
	public void onRightClick(WrapperPlayer player, WrapperItemStack itemStack, int slot) {
		VehicleType vehicleType = vehicleTypeFrom(itemStack);
		// Only vehicles with a trailer hitch get a slot to edit, and it opens only when the player
		// has no inventory holders open.
		if (vehicleType == null || vehicleType.trailerHitchPosition == null)
			return;
		ServerPlayerData serverPlayerData = ServerPlayerData.get(player);
		if (serverPlayerData.getInventoryManager().getOpenInventoryHolders().isEmpty())
			serverPlayerData.getInventoryManager().openInventories(new ItemInventoryHolder(
					getNumberSlots(), player.getUUID(), slot), new PlayerInventoryHolder(player));
	}

	@Override
	public String getContainerTitle() {
		return "Trailer";
	}

	@Override
	public int getNumberSlots() {
		return 1;
	}

}
