/*
 * Finds road segments near a position and, for each one, a point on it within a given distance,
 * keeping segment, distance and point together as an immutable result. The closest point is found
 * in the horizontal x/z plane, but the distance is measured in full 3D.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.Division;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.SegmentType;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class ClosestRoadSegment
{
	public final RoadSegment roadSegment;
	public final double distance;
	public final Point2D.Double closestPoint;
	
	public static List<ClosestRoadSegment> getClosestRoadSegments(TrafficSimulation simulation, Vector3d position, double maxDistance, SegmentType... segmentTypes)
	{
		final List<ClosestRoadSegment> closestRoadSegments = new ArrayList<>();
		
		final Point2D.Double loc = new Point2D.Double(position.x, position.z);
		
		for(RoadSegment roadSegment : simulation.getData().getRoadSegments(segmentTypes))
		{
			// Quick pre-filter: a segment whose nearest node is more than 75 away is skipped
			// before any of its divisions are examined.
			if(roadSegment.closestDistanceToNodes(position) > 75D) continue;
			
			// Pick division
			for(Division division : roadSegment.getDivisions())
			{
				Point2D.Double closestPoint = division.closestPoint(loc);
				
				double dist = position.distanceTo(division.getLocation(closestPoint));
				
				if(dist > maxDistance) continue;
				
				closestRoadSegments.add(new ClosestRoadSegment(roadSegment, dist, closestPoint));
				// Only the first division within maxDistance is kept, so each segment appears at
				// most once, and not necessarily with its nearest division.
				break;
			}
		}
		
		return closestRoadSegments;
	}
	
	public ClosestRoadSegment(RoadSegment roadSegment, double distance, Point2D.Double closestPoint)
	{
		this.roadSegment = roadSegment;
		this.distance = distance;
		this.closestPoint = closestPoint;
	}
}
