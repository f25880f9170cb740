/*
 * Asks vehicles to slow down around a vehicle whose lane runs out. With the sender cause, the ego
 * first tries its own willing yield speed. If the sender cannot get ahead that way, the ego sends
 * the sender a link with the receiver cause, which slows that vehicle to 70% of the ego's speed.
 * Expiry checks that both ends are live vehicles and that the lane-change situation behind the
 * link still holds.
 */
package com.synotor.trafficsim.simulation.vehicles.communication;

import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.pathing.PathMath;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DBChangeLane;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DecisionBlockResult;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.ObstacleOnPathStateReason;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public class SlowDownCommunicationLink extends VehicleCommunicationLink{
	
	public enum Cause{
		LANE_RUNS_OUT_SENDER,
		LANES_RUNS_OUT_RECEIVER
	}
	
	private final Cause cause;

	public SlowDownCommunicationLink(MovingObstacle sender, MovingObstacle receiver, Cause cause) {
		super(sender, receiver);
		this.cause = cause;
	}

	@Override
	protected UpdateResult update(Vehicle ego, Vehicle sender) {
		
		if(cause == Cause.LANE_RUNS_OUT_SENDER){
				
				//Slow us down!
				double speedLimitEgo = ego.willingSpeedLimitToLetSomeoneIn(sender);
			
				//Compute impeding time
				Double distanceEgoToSender = (sender.getCurrentPathableLocation() != null ? 
						Routing.distanceToPathableLocationOnRoute(ego, ego.getRoute(), ego.getCurrentRoadSegmentIndex(), ego.getLane(), ego.getLaneProgress(), 100.0, sender.getCurrentPathableLocation()) : null);
				
				// Null when the sender has no current location or it is not found along the ego's
				// route, and then the ego falls through to asking the sender.
				if(distanceEgoToSender != null){
					//Only inhibit for a defined distance
					double distanceToBeAhead = ego.getStoppingDistance() + ego.minForwardDistanceToObstacle() + sender.getDistancePositionToRear() - distanceEgoToSender;
					
					double senderTicksToTravelLane = PathMath.ticksToTravelDistance(sender.getSpeed(), sender.getBaseAcceleration(), sender.getIndividualSpeedLimitMPT(), sender.getPathPlanner().getDistanceInCurrentLaneLeft()); 
					
					
					// The sender's ticks to finish its lane, truncated to int, bound the search,
					// and a result of -1 is treated as the sender never getting ahead.
					double ticksWhenSenderAhead = PathMath.ticksWhenDistanceAhead(
							ego.getSpeed(), ego.getBaseAcceleration(), speedLimitEgo,
							sender.getSpeed(), sender.getBaseAcceleration(), sender.getIndividualSpeedLimitMPT(),
							distanceToBeAhead, (int) senderTicksToTravelLane
							);
					
					if(ticksWhenSenderAhead != -1){
						
						return UpdateResult.of(true)
								.withSpeedLimit(() -> speedLimitEgo);
						
					}
				}
					
				//If nothing helps, ask the other vehicle to slow down
				ego.sendCommunicationLinkTo(v -> new SlowDownCommunicationLink(ego, v, Cause.LANES_RUNS_OUT_RECEIVER), sender);

				return UpdateResult.of(false);
		}
		
		if(cause == Cause.LANES_RUNS_OUT_RECEIVER){
				//We shall slow down!!		
				return UpdateResult.of(true).withSpeedLimit(() -> sender.getSpeed()*0.7);
		}
		
		return UpdateResult.of(false);
	}

	@Override
	protected boolean checkExpired() {
		//Check if the sender or receiver vehicle has been removed
		if (!(sender instanceof Vehicle) || !(receiver instanceof Vehicle)) return true;

		// The locals shadow the fields with the values already checked to be vehicles.
		Vehicle sender = (Vehicle) this.sender;
		Vehicle receiver = (Vehicle) this.receiver;
		
		if(sender.isRemoved() || receiver.isRemoved()) return true;
		
		//Check if the reason for this link has gone
		if(cause == Cause.LANE_RUNS_OUT_SENDER){
			
			// A lane change as the sender's last decision ends the link.
			if(sender.getPathPlanner().getLastNonNullDecision().getDecisionBlock() instanceof DBChangeLane){
				return true;
			}
			
		}else if(cause == Cause.LANES_RUNS_OUT_RECEIVER){
			
			DecisionBlockResult firstAttemptedDecision = receiver.getPathPlanner().getFirstDecision();
			
			// The link lives only while the receiver's first attempted decision is a lane change
			// blocked by a vehicle carrying the sender's identifier.
			if(firstAttemptedDecision == null || !(firstAttemptedDecision.getDecisionBlock() instanceof DBChangeLane)){
				return true;
			}
			
			//Check if the decision failed because of the sender vehicle
			ObstacleOnPathStateReason obstacleOnPathStateReason = firstAttemptedDecision.getState().tryFindObstacleOnPathStateReason(Vehicle.class);
			
			if(obstacleOnPathStateReason == null) return true;
			
			if(!obstacleOnPathStateReason.getObstacle().getObstacleIdentifier().equals(sender.getObstacleIdentifier())){
				return true;
			}
			
		}
		
		return false;
	}

	@Override
	public boolean ignoreObstacleWhenAccepted() {
		return false;
	}

	@Override
	protected int getAutoExpirationTicks() {
		return 200;
	}

}
