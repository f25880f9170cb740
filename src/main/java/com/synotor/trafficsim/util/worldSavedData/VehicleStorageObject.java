/*
 * Holds a vehicle's saved state and converts it to and from an NBT compound. That state is its
 * pose, type, speed, last known speed limit, parking time, texture, journey, inventory and
 * trailers. The Vehicle constructor gathers the state, and writeToNBT stores the journey through
 * JourneyStorageObject under "journey". fromNBT reverses each step and resolves the vehicle and
 * trailer types through PackLoader. If the vehicle type can't be resolved, fromNBT returns null,
 * while an unresolvable trailer is only skipped. Trailers are read before the inventory because
 * the inventory size is derived from the vehicle type and the restored trailers.
 */
package com.synotor.trafficsim.util.worldSavedData;

import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

import java.util.ArrayList;
import java.util.List;

public class VehicleStorageObject {
	public final Location location;
	public final JourneyStorageObject journeyStorageObject;
	public final WrapperInventory inventory;
	public final VehicleType type;
	public final String texture;
	public final double speed;
	public final int lastKnownSpeedLimitKMH;
	public final int parkingTimeTicks;
	/**
	 * Trailers are written and restored in this order, and their count feeds the inventory size on
	 * load.
	 */
	public final List<Trailer> trailers;

	public VehicleStorageObject(final Location location, final JourneyStorageObject journeyStorageObject, final WrapperInventory inventory,
	                            final VehicleType type, final String texture, final double speed, final int lastKnownSpeedLimitKMH,
	                            final int parkingTimeTicks, final List<Trailer> trailers) {
		this.location = location;
		this.journeyStorageObject = journeyStorageObject;
		this.inventory = inventory;
		this.type = type;
		this.texture = texture;
		this.speed = speed;
		this.lastKnownSpeedLimitKMH = lastKnownSpeedLimitKMH;
		this.parkingTimeTicks = parkingTimeTicks;
		this.trailers = trailers;
	}

	public VehicleStorageObject(final Vehicle vehicle) {
		// Delegates to the full constructor and wraps the vehicle's journey in a
		// JourneyStorageObject snapshot of its routes and trackers.
		this(vehicle.getPosition(), new JourneyStorageObject(vehicle.getJourney()), vehicle.getInventory(), vehicle.getType(), vehicle.getTexture(), vehicle.getSpeed(), vehicle.getLastKnownSpeedLimitKMH(), vehicle.getParkingTimeTicks(), vehicle.getTrailers());
	}

	public void writeToNBT(WrapperCompountNBT nbt) {
		nbt.putDouble("posX", this.location.getX());
		nbt.putDouble("posY", this.location.getY());
		nbt.putDouble("posZ", this.location.getZ());
		nbt.putFloat("posYaw", this.location.getYaw());
		nbt.putFloat("posPitch", this.location.getPitch());
		// The type is stored as one string, with pack and identifier joined by a colon. For pack
		// "p" and identifier "t" this gives "p:t", which fromNBT splits back into both parts.
		nbt.putString("type", this.type.pack + ":" + this.type.identifier);
		nbt.putDouble("speed", this.speed);
		nbt.putInt("lastKnownSpeedLimit", this.lastKnownSpeedLimitKMH);
		nbt.putInt("parkingTimeTicks", this.parkingTimeTicks);
		nbt.putString("texture", this.texture);

		WrapperCompountNBT journeyNBT = new WrapperCompountNBT();
		this.journeyStorageObject.writeToNBT(journeyNBT);
		nbt.put("journey", journeyNBT);

		// Items are copied slot by slot into a list of the container's size, so saveAllItems
		// receives one entry per slot.
		ArrayList<WrapperItemStack> items = WrapperItemStack.emptyListWithSize(this.inventory.getContainerSize());
		for (int i = 0; i < this.inventory.getContainerSize(); i++) items.set(i, this.inventory.getItem(i));
		WrapperCompountNBT.saveAllItems(nbt, items);

		WrapperListNBT trailerListNBT = new WrapperListNBT();

		for (Trailer trailer : this.trailers) {
			WrapperCompountNBT trailerNBT = new WrapperCompountNBT();
			trailerNBT.putString("pack", trailer.getTrailerType().pack);
			trailerNBT.putString("id", trailer.getTrailerType().identifier);
			trailerNBT.putString("texture", trailer.getTexture());
			trailerNBT.putDouble("posX", trailer.getLocation().getX());
			trailerNBT.putDouble("posY", trailer.getLocation().getY());
			trailerNBT.putDouble("posZ", trailer.getLocation().getZ());
			trailerNBT.putFloat("posYaw", trailer.getLocation().getYaw());
			trailerNBT.putFloat("posPitch", trailer.getLocation().getPitch());
			trailerListNBT.add(trailerNBT);
		}

		// Unlike the journey's lists, the trailer list is written even when it is empty.
		nbt.put("trailers", trailerListNBT);
	}

	public static VehicleStorageObject fromNBT(WrapperCompountNBT nbt) {
		final double posX = nbt.getDouble("posX");
		final double posY = nbt.getDouble("posY");
		final double posZ = nbt.getDouble("posZ");
		final float posYaw = nbt.getFloat("posYaw");
		final float posPitch = nbt.getFloat("posPitch");
		Location vehicleLocation = new Location(posX, posY, posZ, posYaw, posPitch);

		VehicleType vehicleType = null;

		try {
			// Any exception during parsing or lookup makes the whole vehicle unloadable. For
			// example, a type string with no colon, such as "t", splits into one element, so
			// split[1] throws and fromNBT returns null.
			String[] split = nbt.getString("type").split(":");
			vehicleType = PackLoader.getPack(split[0]).getVehicleType(split[1]);
		} catch (Exception ignored) {return null;}

		// A lookup that succeeds but finds no type also discards the vehicle.
		if (vehicleType == null) return null;

		final double speed = nbt.getDouble("speed");
		final int lastKnownSpeedLimitKMH = nbt.getInt("lastKnownSpeedLimit");
		final int parkingTimeTicks = nbt.getInt("parkingTimeTicks");
		final String texture = nbt.getString("texture");

		final WrapperCompountNBT journeyNBT = nbt.getCompound("journey");
		final JourneyStorageObject journeyStorageObject = JourneyStorageObject.fromNBT(journeyNBT);

		final List<Trailer> trailers = new ArrayList<>();

		final WrapperListNBT trailerListNBT = nbt.getList("trailers");
		for (int i = 0; i < trailerListNBT.size(); i++) {
			WrapperCompountNBT trailerNBT = trailerListNBT.getCompound(i);
			final String pack = trailerNBT.getString("pack");
			final String id = trailerNBT.getString("id");
			final String trailerTexture = trailerNBT.getString("texture");

			final double trailerPosX = trailerNBT.getDouble("posX");
			final double trailerPosY = trailerNBT.getDouble("posY");
			final double trailerPosZ = trailerNBT.getDouble("posZ");
			final float trailerPosYaw = trailerNBT.getFloat("posYaw");
			final float trailerPosPitch = trailerNBT.getFloat("posPitch");

			VehicleType trailerType = null;

			try {
				// A trailer whose lookup throws is skipped with continue, and one whose type
				// resolves to null is skipped below; the remaining trailers keep their saved
				// order.
				trailerType = PackLoader.getPack(pack).getVehicleType(id);
			} catch (Exception ignored) {continue;}

			if (trailerType != null) {
				Trailer trailer = new Trailer(trailerType);
				trailer.setLocation(new Location(trailerPosX, trailerPosY, trailerPosZ, trailerPosYaw, trailerPosPitch));
				trailer.setTexture(trailerTexture);
				trailers.add(trailer);
			}
		}

		// The slot count comes from the vehicle type and the trailers actually restored, which is
		// why trailers are read first. A skipped trailer can therefore make this size differ from
		// that of the saved inventory.
		ArrayList<WrapperItemStack> items = WrapperItemStack.emptyListWithSize(Vehicle.getMaxInventorySize(vehicleType, trailers));
		WrapperCompountNBT.loadAllItems(nbt, items);

		// The inventory gets the same size as the item list, so each loaded slot index has a
		// matching inventory slot.
		WrapperInventory inventory = new WrapperInventory(Vehicle.getMaxInventorySize(vehicleType, trailers));
		for (int i = 0; i < items.size(); i++) inventory.setItem(i, items.get(i));

		return new VehicleStorageObject(vehicleLocation, journeyStorageObject, inventory, vehicleType, texture, speed, lastKnownSpeedLimitKMH, parkingTimeTicks, trailers);
	}
}
