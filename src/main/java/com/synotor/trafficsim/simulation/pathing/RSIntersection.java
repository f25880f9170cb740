/*
 * Records where two road segments cross at a given point, with each segment's distance along its
 * path to that point, computed once at construction. Two segments count as merging when they share
 * the same second node. For merging pairs, findMinDistanceFromIntersectionForMerging walks the
 * first segment to find how far before the merge it first comes within a given distance of the
 * other segment.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.Location;

import java.awt.geom.Point2D;

public class RSIntersection { //RS is for RoadSegment

	public final RoadSegment roadSegment;
	public final RoadSegment intersectingRoadsegment;
	public final double distanceRoadSegmentToIntersection;
	public final double distanceIntersectingRoadSegmentToIntersection;
	public final Point2D.Double pointXZ;
	public final Vector3d point;
	private final boolean doRoadSegmentsMerge;

	public RSIntersection(RoadSegment roadSegment, RoadSegment intersectingRoadsegment, Vector3d point) {
		this.roadSegment = roadSegment;
		this.intersectingRoadsegment = intersectingRoadsegment;
		this.point = point;
		this.pointXZ = new Point2D.Double(point.x, point.z);
		this.distanceRoadSegmentToIntersection = roadSegment.distanceOnPathTo(point.x, point.z);
		this.distanceIntersectingRoadSegmentToIntersection = intersectingRoadsegment.distanceOnPathTo(point.x, point.z);
		this.doRoadSegmentsMerge = roadSegment.getSecondNode().equals(intersectingRoadsegment.getSecondNode());
	}
	/**
	 * @return distance from intersection (point); calculated by the length 
	 */
	public double findMinDistanceFromIntersectionForMerging(double roadSegmentMinDistance) {
		// Pairs that do not merge need no gap and return 0.
		if(!doRoadSegmentsMerge()) return 0.0;
		double distanceFromMergingPoint = roadSegment.length();
		float step = 0.05f;
		// Samples go from progress 0 in 0.05 steps, and a close sample returns the remaining
		// length stored at the previous sample; e.g. on a 100-long segment first close at 0.4, the
		// result is about 100 * (1 - 0.35) = 65. If no sample comes close, the value from the last
		// sample is returned.
		for(float progress = 0.0f; progress < 1.0f; progress += step) {
		    Location l = roadSegment.getLocation(progress);
		    if(l == null) continue;
		    if(intersectingRoadsegment.distance(l) < roadSegmentMinDistance) {
		        return distanceFromMergingPoint;
		    }
		    distanceFromMergingPoint = roadSegment.length() * (1.0 - progress);
		}
		return distanceFromMergingPoint;
	}
	public boolean doRoadSegmentsMerge() {
		return this.doRoadSegmentsMerge;
	}
}
