/*
 * A Location tied to a road segment, a lane index, a fractional progress along that lane and a
 * distance to the guide line. All of these are set at construction and only read afterwards. The
 * shorter constructor uses 0 for yaw and pitch.
 */
package com.synotor.trafficsim.simulation.pathing;

/**
 * Represents a location that can be pathed to.
 */
public class PathableLocation extends Location {

	private RoadSegment roadSegment;
	
	private int lane;
	/**
	 * Both constructors overwrite this -1 initializer with the given progress.
	 */
	private float laneProgress = -1;
	private double distanceToGuideLine; // distance to the guide line

	public PathableLocation(RoadSegment roadSegment, int lane, float laneProgress, double distanceToGuideLine, double x,
			double y, double z) {
		this(roadSegment, lane, laneProgress, distanceToGuideLine, x, y, z, 0f, 0f);
	}

	public PathableLocation(RoadSegment roadSegment, int lane, float laneProgress, double distanceToGuideLine, double x,
			double y, double z, float yaw, float pitch) {
		super(x, y, z, yaw, pitch);

		this.roadSegment = roadSegment;
		this.lane = lane;
		this.laneProgress = laneProgress;
		this.distanceToGuideLine = distanceToGuideLine;
	}

	public RoadSegment getRoadSegment() {
		return roadSegment;
	}

	public float getLaneProgress() {
		return laneProgress;
	}

	public int getLane() {
		return lane;
	}
	
	public double getDistanceToGuideLine() {
		return distanceToGuideLine;
	}
}
