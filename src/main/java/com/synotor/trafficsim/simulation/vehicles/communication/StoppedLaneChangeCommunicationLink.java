/*
 * Handles a lane change for a sender that is stopped: the receiver accepts when the lane change
 * distance covers its own stopping distance, and keeps accepting after that.
 */
package com.synotor.trafficsim.simulation.vehicles.communication;

import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class StoppedLaneChangeCommunicationLink extends LaneChangeCommunicationLink{

	public StoppedLaneChangeCommunicationLink(MovingObstacle sender, MovingObstacle receiver, Lane originLane) {
		super(sender, receiver, originLane);

	}

	@Override
	protected UpdateResult update(Vehicle ego, Vehicle sender) {
		Double maxDistance = calculateMaxLaneChangeDistance(ego, sender);
		if(maxDistance == null) return UpdateResult.UNCERTAIN_RESULT;
		
		// A distance of 12 with stopping distance 15 refuses unless already accepted, while a null
		// distance has already returned uncertain.
		if(isAccepted() || maxDistance >= ego.getStoppingDistance()){
			return UpdateResult.of(true).withMaxPathingDistance(Math.max(0, maxDistance));
		}else{
			return UpdateResult.of(false);
		}
	}
}
