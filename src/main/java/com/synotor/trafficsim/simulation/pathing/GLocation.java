/*
 * Extends Location with a mutable gear byte carried by each point. The copy constructor copies
 * gear, coordinates, yaw and pitch, and the other constructors pass their coordinates or Location
 * to the superclass before storing the gear.
 */
package com.synotor.trafficsim.simulation.pathing;

public class GLocation extends Location {

	private byte gear;

	public GLocation(GLocation loc) {
		this(loc.getGear(), loc.x, loc.y, loc.z, loc.getYaw(), loc.getPitch());
	}

	public GLocation(byte gear, double x, double y, double z) {
		super(x, y, z);
		this.gear = gear;
	}

	public GLocation(byte gear, double x, double y, double z, float yaw) {
		super(x, y, z, yaw);
		this.gear = gear;
	}

	public GLocation(byte gear, Location location) {
		super(location);
		this.gear = gear;
	}

	public GLocation(byte gear, double x, double y, double z, float yaw, float pitch) {
		super(x, y, z, yaw, pitch);
		this.gear = gear;
	}

	public byte getGear() {
		return gear;
	}

	public void setGear(byte gear) {
		this.gear = gear;
	}
}
