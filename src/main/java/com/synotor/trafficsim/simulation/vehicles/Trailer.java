package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.base.Textured;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A trailer is attached to a vehicle and follows along with its movement
 *
 */
public class Trailer implements Movable, Textured 
{
	
	private VehicleType trailerType;
	private TSTexture texture = new TSTexture("pack", "txt");

	// Like the vehicles position this will be in the centre x and z
	private Location location = null, oldLocation = null; 
	
	private Collection<AxisAlignedBB> hitboxes;

	public Trailer(VehicleType trailerType) {
		this.trailerType = trailerType;
	}

	/**
	 * Calculates the position of the trailer based on the location of the
	 * vehicle and attaches it to the vehicle
	 *
	 * @param towingVehicle The vehicle to attach to
	 * @return true if it could attach to the vehicle
	 */
	public boolean calculatePosition(Movable towingVehicle) {
		// * Exit if cannot attach to the vehicle (no trailer hitch point, no coupling
		// point on trailer, no
		// * rotation point)
		if (towingVehicle.getVehicleType().trailerHitchPosition == null || trailerType.couplerPosition == null
				|| trailerType.rotationPoint == null)
			return false;

		// * Calculate new position
		Vector3d positionAttachedTo = towingVehicle.getLocation();
		Location trailerLocation = null;

		// The towing vehicle's yaw comes from its look vector, measured against +z.
		float angleYAttachedTo = MathUtil.angleXZDegrees(towingVehicle.getLookAngle(), new Vector3d(0, 0, 1));

		// Moves the hitch offset from vehicle space to world space, applying pitch first and then
		// yaw.
		Vector3d trailerHitchPosition = positionAttachedTo.add(
				towingVehicle.getVehicleType().trailerHitchPosition.rotateX((float) -Math.toRadians(towingVehicle.getXRotation()))
				.rotateY((float) Math.toRadians(angleYAttachedTo)));

		// Later calls drag the trailer after the hitch. The first placement lines it up with the
		// towing vehicle.
		if (getLocation() != null) {
			oldLocation = getLocation();
			// The coupler offset's length is the fixed distance kept between the trailer center
			// and the hitch.
			double maxDistanceTrailerLocToHitch = getTrailerType().couplerPosition.length();

			// Lowered by the coupler's height, so the vector runs from the trailer center toward
			// where the coupler must sit.
			Vector3d trailerToHitchVec = trailerHitchPosition.subtract(getLocation())
					.subtract(0, trailerType.couplerPosition.y, 0);

			// * Reposition the trailer along trailerToHitchVec as to remove trailer
			// slipping
			double distanceTrailerMustMove = (trailerToHitchVec.length() - maxDistanceTrailerLocToHitch);
			Vector3d newTrailerLocation = this.getLocation()
					.add(trailerToHitchVec.normalize().multiply(distanceTrailerMustMove));

			// The trailer faces along the vector to the hitch, so it swings toward the hitch as
			// the vehicle turns.
			float yaw = MathUtil.angleXZDegrees(new Vector3d(0, 0, 1), trailerToHitchVec);
			float pitch = -MathUtil.pitchDegrees(trailerToHitchVec);
			trailerLocation = new Location(newTrailerLocation.x, newTrailerLocation.y, newTrailerLocation.z, yaw, pitch);
		} 
		else {
			Vector3d hitchToTrailerCenter = trailerType.couplerPosition.multiply(-1)
					.rotateX((float) -Math.toRadians(towingVehicle.getXRotation()))
					.rotateY((float) Math.toRadians(angleYAttachedTo));
			Vector3d newTrailerLocation = trailerHitchPosition.add(hitchToTrailerCenter);
			trailerLocation = new Location(newTrailerLocation.x, newTrailerLocation.y, newTrailerLocation.z,
					towingVehicle.getYRotation(), towingVehicle.getXRotation());
			// The old location is a copy of the new one, so the first tick shows no movement.
			oldLocation = new Location(trailerLocation);
		}

		if (trailerLocation != null) {
			location = trailerLocation;
			// The hitbox is rebuilt from the new location and follows the configured hitbox mode.
			hitboxes = new ArrayList<>(Arrays.asList(Movable.getBoundingBox(trailerType, this.getLocation(), this.getLookAngle(), this.getYRotation())));
		}
		return true;
	}

	/**
	 * Updates the location with a new location, keeping the current one as the old location
	 *
	 * @param location The new location of the trailer
	 */
	public void updateLocation(Location location) {
		// The previous reference becomes the old location; it is null if no location was set
		// before.
		oldLocation = this.location;
		this.location = location;
	}

	public void setLocationAndOldLocation(Location location) {
		// A separate copy, so the old and current locations are never the same object.
		oldLocation = new Location(location);
		this.location = location;
	}

	public VehicleType getTrailerType() {
		return trailerType;
	}

	@Override
	public TSTexture getTexture() {
		return texture;
	}

	@Override
	public void setTexture(TSTexture texture) {
		this.texture = texture;
	}

	public void setTrailerType(VehicleType trailerType) {
		this.trailerType = trailerType;
	}

	@Override
	public VehicleType getVehicleType() {
		return trailerType;
	}

	@Override
	public Location getLocation() {
		return location;
	}

	@Override
	public Location getOldPosition() {
		return oldLocation;
	}

	@Override
	public Vector3d getLookAngle() {
		return MathUtil.calculateViewVector(getXRotation(), getYRotation());
	}

	@Override
	public float getYRotation() {
		// Returns 0 until the trailer is first placed, which gives the look vector for pitch and
		// yaw 0.
		return location != null ? location.getYaw() : 0;
	}

	@Override
	public float getXRotation() {
		return location != null ? location.getPitch() : 0;
	}
}
