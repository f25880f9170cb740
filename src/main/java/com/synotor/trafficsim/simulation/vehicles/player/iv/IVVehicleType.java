/*
 * Categories returned by IVVehicle.getVehicleTypeFrom when classifying an entity.
 */
package com.synotor.trafficsim.simulation.vehicles.player.iv;

public enum IVVehicleType {
	
	NONE,
	OTHER,
	VEHICLE,
	VEHICLE_TOWED;
	
	
}
