/*
 * Ties a road segment and three lane indices to a LaneArea that supplies the geometry. getLocation
 * and length delegate to that area, so setLaneArea must be called before either of them, or they
 * dereference a null area.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.trafficsim.simulation.pathing.lanearea.LaneArea;

public class Lane {

	private final int laneIndex;
	private final int originLane;
	private final int targetLane;
	private LaneArea laneArea;
	private RoadSegment roadSegment;

	public Lane(RoadSegment roadSegment, int laneIndex, int originLane, int targetLane) {
		this.roadSegment = roadSegment;
		this.laneIndex = laneIndex;
		this.originLane = originLane;
		this.targetLane = targetLane;
	}
	
	/**
	 * The progress value goes to the area's center-line lookup unchanged, so its range is whatever
	 * LaneArea accepts.
	 */
	public Location getLocation(float progress) {
		return laneArea.getCenterLocationAt(progress);
	}
	
	public double length() {
		return laneArea.getLaneLength();
	}

	public int getLaneIndex() {
		return laneIndex;
	}

	public int getOriginLane() {
		return originLane;
	}

	public int getTargetLane() {
		return targetLane;
	}

	public RoadSegment getRoadSegment() {
		return roadSegment;
	}

	public LaneArea getLaneArea() {
		return laneArea;
	}

	public void setLaneArea(LaneArea laneArea) {
		this.laneArea = laneArea;
	}

}
