package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.Vector3d;

/**
 * A position with a facing: yaw and pitch in degrees, as the game uses them for entities (yaw 0
 * looks along +z, a positive pitch looks down). Equality and hashing are those of the position
 * alone.
 */
public class Location extends Vector3d {

	private float yaw;
	private float pitch;

	public Location(double x, double y, double z) {
		this(x, y, z, 0f, 0f);
	}

	public Location(double x, double y, double z, float yaw) {
		this(x, y, z, yaw, 0f);
	}

	public Location(double x, double y, double z, float yaw, float pitch) {
		super(x, y, z);
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public Location(Vector3d position, float yaw, float pitch) {
		this(position.x, position.y, position.z, yaw, pitch);
	}

	public Location(Location location) {
		this(location.x, location.y, location.z, location.yaw, location.pitch);
	}

	public float getYaw() {
		return yaw;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	/**
	 * The block coordinate the position lies in.
	 */
	public int getXInt() {
		return (int) Math.floor(x);
	}

	public int getZInt() {
		return (int) Math.floor(z);
	}

	/**
	 * The moved position keeps this location's yaw and pitch.
	 */
	@Override
	public Location add(Vector3d vec) {
		return new Location(super.add(vec), yaw, pitch);
	}

	public double distance(Vector3d other) {
		return distanceTo(other);
	}

	public double distance(double x, double y, double z) {
		return distanceTo(x, y, z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ", yaw " + yaw + ", pitch " + pitch + ")";
	}
}
