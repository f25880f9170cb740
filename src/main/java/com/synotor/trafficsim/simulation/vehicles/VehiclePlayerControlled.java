/*
 * Represents a player-driven entity inside the traffic simulation, so that simulated vehicles can
 * treat it like any other vehicle. Each tick copies the entity's position and speed, rebuilds the
 * collision box from its bounding box, and periodically refreshes the list of nearby road
 * segments. Road membership and distances along the road come from that list, because
 * getCurrentRoadSegment always returns null here.
 */
package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.SegmentType;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class VehiclePlayerControlled extends Vehicle
{
	protected WrapperEntity entity;
	
	protected double maxSpeed;
	protected double acceleration;
	protected double deceleration;
	
	/**
	 * Refreshed in the constructor and whenever ticksExisted is a multiple of 3; isOnRoadSegment,
	 * isOnAnyRoadSegment and getDistanceToPoint all read it.
	 */
	protected List<ClosestRoadSegment> closestRoadsegments;
	
	private final double roadSegmentSearchRadius = 3D;
	
	protected AxisAlignedBB collisionBox = null;
	
	public VehiclePlayerControlled(TrafficSimulation simulation, WrapperEntity entity)
	{
		super(simulation, null, new ArrayList<>());
		
		this.setPositionAndOldPosition(new Location(entity.getX(), entity.getY(), entity.getZ()));
		
		this.entity = entity;
		this.setSpeed(entity.getDeltaMovement().length());
		
		this.maxSpeed = 1.5;
		this.acceleration = 0.0075;
		this.deceleration = -0.0125;
		
		// The constructor and the periodic refresh in tick search the same segment types,
		// passing-lane types included.
		this.closestRoadsegments = ClosestRoadSegment.getClosestRoadSegments(getSimulation(), position(), roadSegmentSearchRadius, SegmentType.ROAD, SegmentType.PASSING_LANE, SegmentType.ENTER_PASSING_LANE, SegmentType.EXIT_PASSING_LANE);
		
		updateCollisionBox();
	}
	
	/**
	 * Returns the shortest distance along the road from any nearby segment to the point on
	 * roadSegment. It returns -1 when the list is empty or no nearby segment has a path; a -1 from
	 * one segment never replaces a distance already found.
	 */
	public double getDistanceToPoint(RoadSegment roadSegment, Point2D.Double point)
	{
		if(closestRoadsegments.isEmpty()) return -1D;
		
		double distanceToPoint = -1D;
		
		for(ClosestRoadSegment closestRoadSegment : closestRoadsegments)
		{
			Path pathToRoadsegmentArray = closestRoadSegment.roadSegment.shortestPathTo(roadSegment, 3);
			
			if(pathToRoadsegmentArray != null)
			{
				// Measures how far along its first segment the path must advance to reach the
				// vehicle's closest point, using the path's own height for the target.
				double dist = pathToRoadsegmentArray.getDistanceTo(closestRoadSegment.roadSegment, new Vector3d(closestRoadSegment.closestPoint.x, pathToRoadsegmentArray.getCurrentPosition().getY(), closestRoadSegment.closestPoint.y));
				pathToRoadsegmentArray.increment(dist);
			}
			
			// Now path array goes from this vehicle to roadsegment, with currentposition being
			// between this roadsegment and roadsegment.  Incrementing it by the proper amount
			// now allows for getDistanceTo to function properly.
			
			double distance = pathToRoadsegmentArray != null ? pathToRoadsegmentArray.getDistanceTo(roadSegment, point) : -1D;
			
			if(distanceToPoint == -1D || (distance != -1D && distance < distanceToPoint))
			{
				distanceToPoint = distance;
			}
		}
		
		return distanceToPoint;
	}

	@Override
	public void tick()
	{
		// Returns before touching position, so a missing or dead entity leaves the last position,
		// speed and segment list in place.
		if(entity == null || !entity.isAlive()) return;
		
		position =  new Location(entity.getX(), entity.getY(), entity.getZ());
		
		this.setSpeed(entity.getDeltaMovement().length());
		
		if(ticksExisted % 3 == 0)
		{
			closestRoadsegments = ClosestRoadSegment.getClosestRoadSegments(getSimulation(), position(), roadSegmentSearchRadius, SegmentType.ROAD, SegmentType.PASSING_LANE, SegmentType.ENTER_PASSING_LANE, SegmentType.EXIT_PASSING_LANE);
		}
		
		updateCollisionBox();
	}

	protected void updateCollisionBox()
	{
		if(entity != null)
		{
			collisionBox = entity.getBoundingBox();
		}
	}
	
	// Override hitbox stuff from Vehicle.java with custom collisionBox
	@Override
	public double getTotalLength()
	{
		// Length is the larger horizontal extent and width the smaller, so the heading does not
		// matter; e.g. a 2 by 4.5 box gives length 4.5 and width 2. Without a box, 5 and 1.5 are
		// used.
		return collisionBox != null ? Math.max(collisionBox.getWidthX(), collisionBox.getWidthZ()) : 5D;
	}

	@Override
	public double getDistancePositionToFront()
	{
		// Position is taken as the box centre, so the front and rear each lie half the length
		// away; e.g. a length of 4.5 gives 2.25.
		return getTotalLength() / 2D;
	}

	@Override
	public double getDistancePositionToRear()
	{
		return getTotalLength() / 2D;
	}

	@Override
	public double getWidth()
	{
		return collisionBox != null ? Math.min(collisionBox.getWidthX(), collisionBox.getWidthZ()) : 1.5D;
	}
	
	@Override
	public double getMaxSpeed()
	{
		return maxSpeed;
	}

	@Override
	public double getAcceleration()
	{
		return acceleration;
	}

	@Override
	public double getDeceleration()
	{
		return deceleration;
	}

	@Override
	@Nullable
	public RoadSegment getCurrentRoadSegment()
	{
		return null;
	}
	
	@Override
	public boolean isPlayerControlled()
	{
		return true;
	}

	@Override
	public boolean isEntityAlive()
	{
		return true;
	}

	@Override
	public boolean isOnRoadSegment(RoadSegment roadSegment)
	{
		// Is this roadsegment a part of our closest roadsegments?
		for(ClosestRoadSegment closestRoadSegment : closestRoadsegments)
		{
			if(closestRoadSegment.roadSegment.equals(roadSegment)) return true;
		}
		
		return false;
	}

	public boolean isOnAnyRoadSegment()
	{
		return !closestRoadsegments.isEmpty();
	}
	
	// Distance to the front (bumper) of the vehicle, to the given point
	@Override
	protected double distanceFrontToPoint(RoadSegment roadSegment, Point2D.Double point)
	{
		// Subtracts the half-length, so a -1 from getDistanceToPoint comes out as a lower negative
		// value.
		return getDistanceToPoint(roadSegment, point) - getDistancePositionToFront();
	}
	
	@Override
	@Nullable
	public AxisAlignedBB[] getHitboxes()
	{
		return collisionBox != null ? new AxisAlignedBB[] { collisionBox } : null;
	}
}
