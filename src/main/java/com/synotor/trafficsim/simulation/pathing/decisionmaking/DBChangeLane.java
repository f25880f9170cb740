package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.CollisionResult;
import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathMath;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.algorithms.PathPlanningStrategy;
import com.synotor.trafficsim.simulation.pathing.algorithms.strict.StrictPathFinder;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.FlawlessExecutionStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.ObstacleOnPathStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.PathNotFoundStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.pathing.lanearea.PathableArea;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * DBChangeLane is a subclass of {@link DecisionBlock} and represents the change lane behaviour
 * towards the neighbouring lane in the given direction.
 */
public class DBChangeLane extends DecisionBlock {

	/**
	 * Offset added to the ego's lane index to get the target lane; getName reports a negative
	 * value as left and any other value as right.
	 */
	private final int direction;
	/** The lane from which the vehicle is doing the lane change. Used to keep track of the lane reached */
	private Lane originLane = null;
	
	DBChangeLane(AutonomousDriving autonomousDriving, int direction) {
		super(autonomousDriving);
		this.direction = direction;
	}
	
	@Override
	protected DecisionBlockResult findRunningDecision(DecisionBlockResult lastDecision) {
		Vehicle vehicle = getEgo();
		
		// While originLane is set and the ego is still on it, the lane change is in progress and
		// the last decision keeps running unchanged.
		if (originLane != null) {
			if (vehicle.getLane() == originLane.getLaneIndex()) {
				return lastDecision;
			}
			// Clearing originLane here means the next call reports success at once instead of
			// comparing against a lane the ego has left.
			originLane = null; // reset originLane so that the block reaches success, keeping the last path
		}
		
		return new DecisionBlockResult(this,
				new DecisionBlockState(new FlawlessExecutionStateReason("The new lane has been reached.")).setSuccess())
		.setPath(lastDecision.getPath(), lastDecision.getPathPlanningStrategy());
	}
	
	@Override
	DecisionBlockResult findBestDecision() {
		
		List<DecisionBlockResult> newDecisionsUntilNonFailure = new ArrayList<>();
		Vehicle vehicle = getEgo();
		DecisionBlockResult bestDecision = null;
		
		double planningAheadDistance = Routing.getPlanningAheadDistance(vehicle);
		
		Tuple3d<Node, Double, StateReason> allowedPathingTuple = this.autonomousDriving.getLimitForLane(
				vehicle.getLane() + direction, planningAheadDistance, c -> true);
		Node limitNode = allowedPathingTuple.getFirst();
		StateReason flawlessExecutionStateReason = allowedPathingTuple.getThird();
		
		for (PathPlanningStrategy pathPlanningStrategy : this.getDecisionMakingProperties().getPathPlanningStrategyStack()) {
			
			double pathingDistance = allowedPathingTuple.getSecond();
			
			// pathingDistance is re-read from the same tuple on every pass, so if it is not
			// positive no strategy can do better and the whole loop ends.
			if (pathingDistance <= 0) {
				break;
			}
			
			/* If the vehicle will change lane no matter what, don't bother checking if there is a 
			 * small window of opportunity where the change-lane decision will actually run */
			final double minChangeLaneDistance = 9.0;
			// The lane change distance is speed * 24, at least 9 and at most pathingDistance. With
			// speed 0.5 and pathingDistance 40 it is 12. With speed 0.2 and pathingDistance 6 it
			// is 6.
			double distanceToLaneChange = Math.min(pathingDistance, Math.max(minChangeLaneDistance, vehicle.getSpeed() * 24));
			// This is reached only when pathingDistance is below 9. The short window is still
			// tried if the current lane itself ends within 9.
			if (distanceToLaneChange < minChangeLaneDistance) {
				double limitOfCurLane = this.autonomousDriving.getLimitForLane(vehicle.getLane(),
						planningAheadDistance, c -> c == LaneLimitCause.LANE_END).getSecond();
				if (limitOfCurLane > minChangeLaneDistance) {
					continue; // Skip this pathPlanningStrategy as this window of opportunity is too small
				}
			}
			
			// Now time to find the path to reach the other lane
			GLocation startGLocation = vehicle.getLocation();
			PathableLocation start = vehicle.getCurrentPathableLocation();
			
			Tuple2d<Path, Obstacle> pathToOtherLaneTuple = getPathToOtherLane(
					pathPlanningStrategy, start, startGLocation, pathingDistance, distanceToLaneChange);
			Path pathToOtherLane = pathToOtherLaneTuple.getFirst();
			Obstacle obstacleOnPathToOtherLane = pathToOtherLaneTuple.getSecond();
			
			Path newPath = new Path();
			DecisionBlockState newState;
			
			// An empty path with no obstacle means no goal or no route was found. Either case
			// fails, and the loop moves on to the next strategy.
			if (obstacleOnPathToOtherLane != null || pathToOtherLane.isEmpty()) {
				if (obstacleOnPathToOtherLane != null) {
					newState = new DecisionBlockState(new ObstacleOnPathStateReason(
							"Couldn't path into other lane due to obstacle.", obstacleOnPathToOtherLane))
							.setFailure();
				} else {
					newState = new DecisionBlockState(new PathNotFoundStateReason("Couldn't find path into other lane."))
							.setFailure();
				}
			} else {
				/* Find the path after changing lanes. But check for collisions. If there is a collision 
				 * whilst following the other lane, then the vehicle might drive partially on the other lane 
				 * even though it is busy changing lane. That is a most likely a scenario that isn't fine.
				 * but the check done by getPathToOtherLane is very thorough. And this check just to follow 
				 * the end of the new lane isn't that important. So to keep it simple, we do a basic strict 
				 * pathing collision check here. */
				startGLocation = pathToOtherLane.getEnd();
				start = Routing.getPathableLocationAtPathEnd(pathToOtherLane, vehicle.getRoute(), vehicle.getCurrentRoadSegmentIndex());
				// After the lane change, only the remaining distance is left for following the new
				// lane.
				pathingDistance = pathingDistance - distanceToLaneChange;
				
				// This is recorded as soon as a path reaches the other lane. findRunningDecision
				// keeps running until the ego's lane differs from this one.
				this.originLane = getEgo().getCurrentRoadSegment().getLaneByIndex(getEgo().getLane());
				
				Tuple2d<Path, CollisionResult> collisionTuple = null;
				// If no pathable location is found at the path end, only the lane-change path is
				// used.
				if (pathingDistance > 0 && start != null) {
					
					// Follow the lane
					int startRoadSegmentIndex = vehicle.getIndexOfRoadSegmentOnRouteThrows(start.getRoadSegment());
					
					Path continuedPath = StrictPathFinder.followLane(startRoadSegmentIndex, start.getLane(),
							start.getLaneProgress(), vehicle.getRoute().getRoadSegments(), pathingDistance).getFirst();
					
					// And detect a potential collision
					collisionTuple = CollisionHandler.cutPathAtCollision(vehicle, continuedPath,
							vehicle.getNearbyObstacles(), vehicle.rawDistanceFrontToObstacle(), null);
					
					continuedPath = collisionTuple.getFirst();
					// Now merge with the path to the other lane
					newPath = Path.merge(pathToOtherLane, continuedPath);
				} else {
					newPath = pathToOtherLane;
				}
				
				// The lane change itself succeeded, so the state stays running. The obstacle ahead
				// only shortens the path.
				if (collisionTuple != null && collisionTuple.getSecond() != null) {
					// There is a collision ahead, but that's for another DecisionBlock to handle
					newState =  new DecisionBlockState(new ObstacleOnPathStateReason(
							"Pathed into other lane. But cut due to obstacle.", collisionTuple.getSecond().otherObstacle)).setRunning();
				} else {
					newState = new DecisionBlockState(flawlessExecutionStateReason).setRunning();
				}
			}
			
			DecisionBlockResult newDecision = this.createEmptyDecisionBlockResult()
					.setPath(newPath, pathPlanningStrategy).setState(newState);
			newDecisionsUntilNonFailure.add(newDecision);
			
			// Update bestDecision if applicable
			if (bestDecision == null || (newDecision.getState().isFailure() == false)) {
				// This decision is not failing. Store it
				bestDecision = newDecision;
			}
			// Only a running result stops the search. Failures fall through to the next strategy
			// in the stack.
			if (newState.isRunning()) {
				break;
			}
			
		}
		
		this.lastDecisionsUntilNonFailure = newDecisionsUntilNonFailure;
		// This is reached with a null bestDecision only when the stack is empty, or the first pass
		// broke out or was skipped.
		return bestDecision != null ? bestDecision : this.createEmptyDecisionBlockResult();
	}
	
	/** Tries to create a path from the current location to the other lane along the direction of
	 * the vehicle. The pathing distance is therefore very limited. If a path is found then the returned tuple
	 * also contains an obstacle. The obstacle on the path will be the first one on the other lane. <br>
	 * It doesn't handle the potential path on the other lane.
	 * @param pathingDistance - The true total distance the vehicle will do.
	 * @param distanceToLaneChange - The approximate distance before the vehicle changes lanes.
	 * @return A tuple with the first {@link Tuple2d#getFirst first element} being the found path, which doesn't 
	 * include any potential following on the target lane. The {@link Tuple2d#getSecond second element} being the obstacle 
	 * on the other lane, <code>null</code> if there was no obstacle on the other lane.
	 */
	private Tuple2d<Path, Obstacle> getPathToOtherLane(PathPlanningStrategy strategy, PathableLocation start,
			GLocation startGLocation, double pathingDistance, double distanceToLaneChange) {
		
		Tuple2d<List<PathableArea>, Tuple2d<Location, Lane>> tuple = createPathableAreasAndGoal(
				start, pathingDistance, distanceToLaneChange);
		List<PathableArea> pathableAreas = tuple.getFirst();
		Tuple2d<Location, Lane> goalTuple = tuple.getSecond();
		
		// No goal on the other lane within reach, so an empty path is returned. The caller treats
		// it as path not found.
		if (goalTuple == null) {
			return new Tuple2d<Path, Obstacle>(new Path(), null);
		}
		
		GLocation end = new GLocation((byte) 1, goalTuple.getFirst());
		Lane goalLane = goalTuple.getSecond();
		
		// Find the path
		
		Path pathToOtherLane = new Path();
		
		// A strategy other than these two leaves the path empty, which the caller reports as path
		// not found.
		if (strategy == PathPlanningStrategy.STRICT_CUT) {
			
			pathToOtherLane = StrictPathFinder.splineTo(startGLocation, end, pathableAreas, true);
			
		} else if (strategy == PathPlanningStrategy.UNBOUND_AVOID) {
			
			// The path finder is shared, so areas from earlier searches must be cleared before
			// adding the current and target lane areas.
			getPathFinder().reset();
			getPathFinder().addPathableAreas(pathableAreas);
			
			pathToOtherLane = getPathFinder().findPath(
					getEgo().getPatherExpanse(), startGLocation, end, getEgo().getNearbyObstacles());
			
		}
		
		// Find the first obstacle on this path
		CollisionResult collisionWithPath = checkCollisionForPathToOtherLane(pathToOtherLane, goalLane);
		
		return new Tuple2d<Path, Obstacle>(pathToOtherLane,
				collisionWithPath != null ? collisionWithPath.otherObstacle : null);
	}
	
	/** Creates a list of pathable areas and the goal location. <br>
	 * The pathableAreas contains the areas for lanes that are pathed on during lane change. This list 
	 * includes the current lane. The second element in the returned tuple is the goal. This is a location on the 
	 * {@link Lane other lane} at distanceToLaneChange ahead of the start.
	 */
	private Tuple2d<List<PathableArea>, Tuple2d<Location, Lane>> createPathableAreasAndGoal(PathableLocation start,
			double pathingDistance, double distanceToLaneChange) {
		
		Vehicle vehicle = getEgo();
		
		// Find the upcoming lanes on the current and the other lane
		int startRoadSegmentIndex = vehicle.getIndexOfRoadSegmentOnRouteThrows(start.getRoadSegment());
		
		List<Lane> upcomingLanesCurrentLane = Routing.getUpcomingLanesOnRoute(vehicle.getRoute(),
				startRoadSegmentIndex, start.getLane(), start.getLaneProgress(),
				pathingDistance, null);
		
		// The target lane is sampled at the same lane progress as the start, one lane over in the
		// given direction.
		List<Lane> upcomingLanesOtherLane = Routing.getUpcomingLanesOnRoute(vehicle.getRoute(),
				startRoadSegmentIndex, start.getLane() + direction, start.getLaneProgress(),
				pathingDistance, null);
		
		// Create pathableAreas
		List<PathableArea> pathableAreas = new ArrayList<>();
		for (Lane lane : upcomingLanesCurrentLane) {
			pathableAreas.add(lane.getLaneArea());
		}
		for (Lane lane : upcomingLanesOtherLane) {
			pathableAreas.add(lane.getLaneArea());
		}
		
		// Create goal
		Tuple2d<Location, Lane> goalTuple = Routing.getGoalLocationFromLaneList(upcomingLanesOtherLane,
				start.getLaneProgress(), distanceToLaneChange);
		
		return new Tuple2d<List<PathableArea>, Tuple2d<Location, Lane>>(pathableAreas, goalTuple);
	}
	
	private CollisionResult checkCollisionForPathToOtherLane(Path path, Lane lane) {
		
		// An empty path cannot collide, so no obstacle is reported. The caller then fails on the
		// empty path instead.
		if (path.isEmpty()) {
			return null;
		}
		
		/* First check for collisions on the path itself, treating the nearby obstacles as if they
		 * don't move. */
		Tuple2d<Path, CollisionResult> cutPathResult = CollisionHandler.cutPathAtCollision(getEgo(), path, getEgo().getNearbyObstacles(),
				getEgo().rawDistanceFrontToObstacle(), transformer -> {
					transformer.pathOther = null;
				});
		
		if (cutPathResult.getSecond() != null) {
			return cutPathResult.getSecond();
		}
		
		// Now collect all obstacles that will get in the way of this path and return the closest one: the first one blocking the path.
		
		// First get all nearby obstacles in the other lane
		Collection<Lane> inboundLanes = Routing.getInboundLanesAt(
				lane.getRoadSegment(), lane.getLaneIndex(), 100.0);
		// The target lane is added to its own inbound lanes, so obstacles already on it are also
		// considered.
		inboundLanes.add(lane);
		
		Collection<Lane> allLanesToCheckForObstacles = new HashSet<>();
		// Every lane of each involved road segment is checked, not just the target lanes. The set
		// keeps a lane shared by several segments from being scanned twice.
		for (Lane il : inboundLanes) {
			for (int i = 0; i < il.getRoadSegment().getProperties().getNumberLanes(); i++) {
				allLanesToCheckForObstacles.add(il.getRoadSegment().getLaneByIndex(i));
			}
		}
		
		List<Obstacle> obstaclesInOtherLane = new ArrayList<>();
		for (Obstacle obstacle : getEgo().getNearbyObstacles()) {
			for (Lane l : allLanesToCheckForObstacles) {
				if (l.getLaneArea().contains(obstacle.getPosition().x, obstacle.getPosition().z)) {
					obstaclesInOtherLane.add(obstacle);
					// This stops at the first matching lane, so an obstacle lying in several lane
					// areas is listed only once.
					break;
				}
			}
		}
		
		// The distance includes the ego's total length, so the time covers the tail clearing the
		// path end, not just the front reaching it.
		double ticksToTravelEgoPath = PathMath.ticksToTravelDistance(
				getEgo().getSpeed(), getEgo().getAccelerationBasedOnSpeedLimit(),
				getEgo().getSpeedLimitMPT(),
				path.length() + getEgo().getTotalLength());
		
		// Obstacles likely to stay still are checked where they are. Every other one is cast to
		// MovingObstacle, and its path is extended by how far it travels in the ego's time.
		return CollisionHandler.getFirstObstaclesOnPath(getEgo(), path, obstaclesInOtherLane, transformer -> {
			if (CollisionHandler.isObstacleLikelyToStayMotionless(getObserver(), transformer.getOtherObstacle(), false)) {
				// The obstacle won't start moving during the next time frame
				transformer.pathOther = null;
				return;
			} else {
				MovingObstacle mo = ((MovingObstacle) transformer.getOtherObstacle());
				transformer.pathOther = mo.getExtendedPath(mo.getPath(),
						mo.distanceTravelledInTicks(ticksToTravelEgoPath), obstacle -> {
							return true;
						});
			}
		});
	}

	@Override
	public String getName() {
		return "Change lane " + (direction < 0 ? "left" : "right");
	}

}
