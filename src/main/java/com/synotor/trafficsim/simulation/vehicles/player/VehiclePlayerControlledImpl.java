/*
 * Sizes a player-driven vehicle from its entity's bounding box and derives its speed from position
 * changes, smoothed through a SpeedHistory.
 */
package com.synotor.trafficsim.simulation.vehicles.player;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

public class VehiclePlayerControlledImpl extends VehiclePlayerControlled {

	public VehiclePlayerControlledImpl(TrafficSimulation simulation, PlayerVehicleType vehicleType, WrapperEntity entity) {
		super(simulation, vehicleType, entity);
	}

	@Override
	protected void updateCollisionBoxes() {
		collisionBox = getEntity().getBoundingBox();
	}

	@Override
	public double getTotalLength() {
		// Length is the longer horizontal side of the box and width the shorter; fixed defaults
		// apply while no box is set.
		return collisionBox != null ? Math.max(collisionBox.getWidthX(), collisionBox.getWidthZ()) : 5.0;
	}

	@Override
	public double getWidth() {
		return collisionBox != null ? Math.min(collisionBox.getWidthX(), collisionBox.getWidthZ()) : 1.5;
	}

	@Override
	public double getHeight() {
		return collisionBox != null ? collisionBox.getHeight() : 2.0;
	}

	@Override
	public double getDistancePositionToFront() {
		// The position is treated as the centre, so front and rear each lie half the length away.
		return getTotalLength() / 2;
	}

	@Override
	public double getDistancePositionToRear() {
		return getTotalLength() / 2;
	}

	@Override
	protected void updateSpeed() {
		getSpeedHistory().record(oldPosition.distance(position) / LOCATION_UPDATE_INTERVAL);
		// Taking the maximum of the last five samples hides single-tick dips in measured speed.
		setSpeed(getSpeedHistory().maxSpeedOverInterval(5));
	}
}
