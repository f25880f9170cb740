/*
 * Wraps a seat entity from the vehicle mod as a player-controlled vehicle in the traffic
 * simulation, so its collision box and hitboxes come from the physics vehicle the seat belongs to.
 * The create method filters wrapper entities down to suitable seats, and the constructor copies
 * the seat entity's velocity and builds the first collision box. updateCollisionBox resolves and
 * caches the physics vehicle from the seat's entity, then wraps that whole vehicle in one box.
 * getHitboxes returns that overall box followed by one box per vehicle collision box.
 */
package com.synotor.trafficsim.iv;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.vehicles.VehiclePlayerControlled;

import javax.annotation.Nullable;

import mcinterface1165.BuilderEntityLinkedSeat;
import mcinterface1165.WrapperAABBCollective;

import minecrafttransportsimulator.baseclasses.BoundingBox;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.entity.Entity;

public class IVVehicle extends VehiclePlayerControlled {
	private final BuilderEntityLinkedSeat seat;
	private EntityVehicleF_Physics vehicle;

	/**
	 * Returns null unless the wrapped entity is a BuilderEntityLinkedSeat and func_200601_bK()
	 * returns true for it.
	 */
	public static IVVehicle create(TrafficSimulation simulation, WrapperEntity wrapperEntity) {
		Entity entity = wrapperEntity.self();
		if(!(entity instanceof BuilderEntityLinkedSeat)) {
			return null;
		} else {
			BuilderEntityLinkedSeat seat = (BuilderEntityLinkedSeat) entity;
			if (!seat.func_200601_bK()) {
				return null;
			} else {
				return new IVVehicle(simulation, seat);
			}
		}
	}

	public IVVehicle(TrafficSimulation simulation, BuilderEntityLinkedSeat seat) {
		super(simulation, simulation.getWorld().wrapEntity(seat));
		this.seat = seat;
		// Speed is copied only when the seat has an entity attached; otherwise it keeps whatever
		// the superclass set.
		if(seat.entity != null)
			this.setSpeed(seat.entity.velocity);
		this.updateCollisionBox();
	}

	@Override
	protected void updateCollisionBox() {
		// The vehicle is resolved once and then cached. The cast through Object lets the
		// instanceof check and the cast compile against the seat's entity type.
		if(this.vehicle == null && this.seat != null && (Object) this.seat.entity instanceof APart) {
			this.vehicle = ((APart) (Object) this.seat.entity).vehicleOn;
		}
		// If no vehicle could be resolved, collisionBox keeps its previous value, which can still
		// be null.
		if(this.vehicle != null) {
			this.collisionBox = new AxisAlignedBB(new WrapperAABBCollective(vehicle, true));
		}
	}

	@Nullable
	@Override
	public AxisAlignedBB[] getHitboxes() {
		if (this.collisionBox == null || this.vehicle==null) {
			return null;
		}

		// Slot 0 holds the overall box and slots 1..n hold the vehicle's boxes, so a vehicle with
		// 3 collision boxes gives an array of length 4.
		AxisAlignedBB[] hitboxes = new AxisAlignedBB[this.vehicle.collisionBoxes.size() + 1];
		hitboxes[0] = this.collisionBox;
		int index = 0;
		for (BoundingBox bb : this.vehicle.collisionBoxes) {
			++index;
			// Turns center plus half-extents into min/max corners: a center x of 10 with
			// widthRadius 1.5 spans 8.5 to 11.5.
			AxisAlignedBB hitbox = new AxisAlignedBB(
					bb.globalCenter.x - bb.widthRadius, bb.globalCenter.y - bb.heightRadius, bb.globalCenter.z - bb.depthRadius,
					bb.globalCenter.x + bb.widthRadius, bb.globalCenter.y + bb.heightRadius, bb.globalCenter.z + bb.depthRadius
			);
			hitboxes[index] = hitbox;
		}

		return hitboxes;
	}
}
