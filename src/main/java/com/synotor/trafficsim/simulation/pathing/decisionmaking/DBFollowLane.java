/*
 * Builds the follow-lane decision for the ego vehicle. findBestDecision asks getLimitForLane how
 * far it may path on the current lane, then tries each strategy in the configured stack through
 * tryFindStrictCutPath or tryFindUnboundAvoidPath. Each helper returns a path, a state and whether
 * to stop trying further strategies. Every result tried is stored in lastDecisionsUntilNonFailure.
 * The two helpers share the block's path finder, which readyPathFinder must reset and load with
 * lane areas before each findPath call.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.CollisionResult;
import com.synotor.trafficsim.simulation.collision.CollisionTransformer;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.algorithms.PathPlanningStrategy;
import com.synotor.trafficsim.simulation.pathing.algorithms.strict.StrictPathFinder;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.ObstacleOnPathStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.PathNotFoundStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.pathing.lanearea.PathableArea;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * DBFollowLane is a subclass of {@link DecisionBlock} and represents the follow lane behaviour.
 */
public class DBFollowLane extends DecisionBlock {
	
	/**
	 * Carries a helper's path and state, plus the flag telling the strategy loop in
	 * findBestDecision to break after this result.
	 */
	private class PathGenResult {
		final boolean stopTryingMoreStrategies;
		final Path path;
		final DecisionBlockState state;
		private PathGenResult(boolean stopTryingMoreStrategies, Path path, DecisionBlockState state) {
			this.stopTryingMoreStrategies = stopTryingMoreStrategies;
			this.path = path;
			this.state = state;
		}
	}
	
	DBFollowLane(AutonomousDriving autonomousDriving) {
		super(autonomousDriving);
	}
	
	@Override
	DecisionBlockResult findBestDecision() {
		
		List<DecisionBlockResult> newDecisionsUntilNonFailure = new ArrayList<>();
		Vehicle vehicle = getEgo();
		
		// The predicate accepts every limit cause, so any limit shortens the pathing distance; the
		// third element is reused as the reason for a successful state.
		Tuple3d<Node, Double, StateReason> allowedPathingTuple = this.autonomousDriving
				.getLimitForLane(vehicle.getLane(), Routing.getPlanningAheadDistance(vehicle), c -> true);
		Node limitNode = allowedPathingTuple.getFirst();
		StateReason flawlessExecutionStateReason = allowedPathingTuple.getThird(); // StateReason for success
		DecisionBlockResult bestDecision = null;
		
		for (PathPlanningStrategy pathPlanningStrategy : this.getDecisionMakingProperties().getPathPlanningStrategyStack()) {
			
			double pathingDistance = allowedPathingTuple.getSecond();
			GLocation startGLocation = vehicle.getLocation();
			PathableLocation start = vehicle.getCurrentPathableLocation();
			
			PathGenResult genResult = null;
			
			if (pathPlanningStrategy == PathPlanningStrategy.STRICT_CUT) {
				
				genResult = tryFindStrictCutPath(flawlessExecutionStateReason, startGLocation,
						start, pathingDistance);
				
			} else if (pathPlanningStrategy == PathPlanningStrategy.UNBOUND_AVOID) {
				
				genResult = tryFindUnboundAvoidPath(flawlessExecutionStateReason, startGLocation,
						start, pathingDistance);
				
			} else {
				// Strategies other than these two produce no result and are not recorded in
				// newDecisionsUntilNonFailure.
				continue;
			}
			
			DecisionBlockResult result = new DecisionBlockResult(this, genResult.state).setPath(genResult.path,
					pathPlanningStrategy);
			newDecisionsUntilNonFailure.add(result);
			
			// The first result is always kept, so a failure can still be returned; any later
			// non-failing result replaces it, so the last non-failing one wins.
			if (bestDecision == null || genResult.state.isFailure() == false) {
				bestDecision = result;
			}
			if (genResult.stopTryingMoreStrategies) {
				break;
			}
		}
		
		this.lastDecisionsUntilNonFailure = newDecisionsUntilNonFailure;
		return bestDecision != null ? bestDecision : this.createEmptyDecisionBlockResult();
	}
	
	/**
	 * Paths around nearby obstacles within the areas of the upcoming lanes, aiming at the lane
	 * point pathingDistance ahead of the start's lane progress. A success always stops the
	 * strategy loop.
	 */
	private PathGenResult tryFindUnboundAvoidPath(StateReason flawlessExecutionStateReason,
			GLocation startGLocation, PathableLocation start, double pathingDistance) {
		
		Vehicle vehicle = getEgo();
		
		Path dodgingPath = new Path();
		
		if (pathingDistance > 0) {
			
			int startRoadSegmentIndex = vehicle.getIndexOfRoadSegmentOnRouteThrows(start.getRoadSegment());
			
			List<Lane> upcomingLanes = Routing.getUpcomingLanesOnRoute(vehicle.getRoute(),
					startRoadSegmentIndex, start.getLane(), start.getLaneProgress(),
					pathingDistance, null);
			
			this.readyPathFinder(upcomingLanes);

			Location goal = Routing.getGoalLocationFromLaneList(upcomingLanes, start.getLaneProgress(),
					pathingDistance).getFirst();
			
			dodgingPath = this.getPathFinder().findPath(vehicle.getPatherExpanse(),
					startGLocation, goal, vehicle.getNearbyObstacles());
		}
		
		DecisionBlockState newState;
		// An empty path is a failure only when there was distance to cover; with pathingDistance 0
		// or below no search runs and the empty path counts as success.
		if (dodgingPath.isEmpty() && !(pathingDistance <= 0)) {
			newState = new DecisionBlockState(new PathNotFoundStateReason(
					"Couldn't find a path dodging the obstacles."))
					.setFailure();
		} else {
			newState = new DecisionBlockState(flawlessExecutionStateReason).setSuccess();
		}
		
		return new PathGenResult(newState.isSuccess(), dodgingPath, newState);
	}
	
	/** Follows the lane strictly, first steering back towards the guide line if the vehicle has drifted
	 * away from it, and cuts the path at the first collision.
	 */
	private PathGenResult tryFindStrictCutPath(StateReason flawlessExecutionStateReason,
			GLocation startGLocation, PathableLocation start, double pathingDistance) {
		
		Vehicle vehicle = getEgo();
		
		Path pathToCenterLine = null;
		// if the vehicle is close to the guide line, then don't compute the correction
		double centerLinePathLength = start.getDistanceToGuideLine() * 2;
		// The correction runs over twice the offset: at 1.5 from the guide line the correction
		// spans 3.0, used only if 3.0 is below pathingDistance; offsets below 1 get no correction.
		if (start.getDistanceToGuideLine() >= 1 && centerLinePathLength < pathingDistance) {
			// add a correction path back to the guide line
			
			int startRoadSegmentIndex = vehicle.getIndexOfRoadSegmentOnRouteThrows(start.getRoadSegment());
			
			// The target is the guide-line point centerLinePathLength along the lane, so the car
			// returns to the line gradually rather than sideways.
			Location centerOfLane = StrictPathFinder.followLane(startRoadSegmentIndex, start.getLane(),
					start.getLaneProgress(), vehicle.getRoute().getRoadSegments(), centerLinePathLength)
					.getSecond(); // the second is the point at the end of the followed lane path
			
			List<Lane> upcomingLanes = Routing.getUpcomingLanesOnRoute(vehicle.getRoute(),
					startRoadSegmentIndex, start.getLane(), start.getLaneProgress(),
					centerLinePathLength, null);
			
			this.readyPathFinder(upcomingLanes);
			
			Path centerLinePath = this.getPathFinder().findPath(vehicle.getPatherExpanse(), 
					startGLocation, centerOfLane);
			
			// When the correction succeeds, the lane following starts at its end and its length is
			// subtracted, keeping the total within the allowed pathing distance.
			if (centerLinePath.length() > 0) {
				pathToCenterLine = centerLinePath;
				startGLocation = centerLinePath.getEnd();
				start = Routing.getPathableLocationAtPathEnd(centerLinePath,
						vehicle.getRoute(), vehicle.getCurrentRoadSegmentIndex());
				pathingDistance -= centerLinePath.length();
			}
		}
		
		// Recomputed because start may now lie on a later road segment at the end of the
		// correction path.
		int startRoadSegmentIndex = vehicle.getIndexOfRoadSegmentOnRouteThrows(start.getRoadSegment());
		
		Path newPath = pathingDistance > 0 ? StrictPathFinder.followLane(startRoadSegmentIndex,
				start.getLane(), start.getLaneProgress(), vehicle.getRoute().getRoadSegments(),
				pathingDistance).getFirst() : new Path();
		newPath = pathToCenterLine != null ? Path.merge(pathToCenterLine, newPath) : newPath;
		
		Tuple2d<Path, CollisionResult> tuple = CollisionHandler.cutPathAtCollision(vehicle, newPath,
				vehicle.getNearbyObstacles(), vehicle.rawDistanceFrontToObstacle(),
				(transformer) -> {
					setupCollisionTransformer(transformer);
				});
		newPath = tuple.getFirst();
		
		DecisionBlockState newState;
		
		if (tuple.getSecond() != null) {
			newState = new DecisionBlockState(new ObstacleOnPathStateReason(
					"There is an obstacle on the path.", tuple.getSecond().otherObstacle));
			// An obstacle that leaves no path at all is a failure; a path cut short but not empty
			// is still a success.
			if (newPath.length() == 0) {
				newState.setFailure();
			} else {
				newState.setSuccess();
			}
		} else {
			newState = new DecisionBlockState(flawlessExecutionStateReason).setSuccess();
		}
		
		// Any obstacle keeps the loop going, so a later strategy such as UNBOUND_AVOID can still
		// try to dodge it and, if it does not fail, replaces this result.
		return new PathGenResult(newState.isSuccess() && tuple.getSecond() == null, newPath, newState);
	}
	
	/**
	 * Vehicles whose communication handler says the ego may be ignored keep their transformer
	 * untouched; otherwise obstacles positioned behind the ego get a null pathOther, which the cut
	 * check treats as not moving along any path.
	 */
	private void setupCollisionTransformer(CollisionTransformer transformer) {
		
		Vehicle ego = getEgo();
		
		if (transformer.getOtherObstacle() instanceof Vehicle) {
			Vehicle otherVehicle = (Vehicle) transformer.getOtherObstacle();
			if (otherVehicle.getCommunicationHandler().canObstacleBeIgnored(ego)) {
				return;
			}
		}
		
		if (ego.isPositionBehindVehicle(transformer.getOtherObstacle().getPosition())) {
			transformer.pathOther = null;
		}
	}
	
	/**
	 * Resets the shared path finder and loads only the given lanes' areas, confining the next
	 * findPath to those lanes; it must run before each search so areas from a previous call do not
	 * leak in.
	 */
	private void readyPathFinder(List<Lane> upcomingLanes) {
		
		List<PathableArea> pathableAreas = new ArrayList<>();
		for (Lane lane : upcomingLanes) {
			pathableAreas.add(lane.getLaneArea());
		}
		
		this.getPathFinder().reset();
		this.getPathFinder().addPathableAreas(pathableAreas);
	}

	@Override
	public String getName() {
		return "Follow lane";
	}

}
