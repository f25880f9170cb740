/*
 * Decides whether the receiving vehicle lets a moving sender merge in front of it. update measures
 * the room the lane change leaves, then accepts only when both vehicles can hold at least the
 * speed the ego is willing to yield at, and caps the ego's path and speed to match.
 */
package com.synotor.trafficsim.simulation.vehicles.communication;

import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.PathMath;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DBChangeLane;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class FlowingLaneChangeCommunicationLink extends LaneChangeCommunicationLink{

	public FlowingLaneChangeCommunicationLink(MovingObstacle sender, MovingObstacle receiver, Lane originLane) {
		super(sender, receiver, originLane);
	}

	@Override
	protected UpdateResult update(Vehicle ego, Vehicle sender) {
		Double maxDistance = calculateMaxLaneChangeDistance(ego, sender);
		if(maxDistance == null) return UpdateResult.UNCERTAIN_RESULT;
		
		// Room left for the ego once its minimum forward gap is kept: maxDistance 30 and gap 5
		// leave 25, while 4 and 5 give -1, which refuses.
		double distanceToTravelForEgo = maxDistance - ego.minForwardDistanceToObstacle();
		if(distanceToTravelForEgo <= 0.0) return UpdateResult.of(false);

		double senderLaneChangeDistance = DBChangeLane.laneChangeDistanceFor(sender, 1000.0);
		double senderSpeedAt = PathMath.speedAtDistance(sender.getSpeed(), sender.getBaseAcceleration(), sender.getCapableSpeedLimitMPT(), senderLaneChangeDistance);
		double possibleSpeedForEgo = PathMath.possibleSpeedToBreakInTime(ego.getSpeed(), ego.getBaseAcceleration(), ego.getBaseDeceleration(), distanceToTravelForEgo);

		final double willingSpeedLimit = ego.willingSpeedLimitToLetSomeoneIn(sender);
		// Both the sender's speed after its lane change and the ego's speed for that room must
		// reach the willing limit.
		if(senderSpeedAt >= willingSpeedLimit && possibleSpeedForEgo >= willingSpeedLimit){
			return UpdateResult.of(true)
					.withMaxPathingDistance(Math.max(0, maxDistance))
					.withSpeedLimit(() -> possibleSpeedForEgo);
		}else{
			return UpdateResult.of(false);
		}
	}

}
