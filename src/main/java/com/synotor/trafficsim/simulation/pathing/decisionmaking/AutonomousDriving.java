/*
 * Decides how far one vehicle may plan its next path on each lane by combining a lookahead along
 * its route with rule checks. makeDecision first refreshes the shared UpcomingRouteInformation and
 * then calls a DecisionEvaluator that was built with a reference to this object. The refresh finds
 * the nearest traffic light stop, yield node and full road segment within the planning distance,
 * plus the distance left on each lane. getLimitForLane reads that information and trims a base
 * distance by traffic light, yield, capacity, vehicle communication and lane end limits, in that
 * order. Helper checks test whether a full segment still has room behind it and which crossing
 * obstacle the vehicle must yield to.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.CollisionResult;
import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathMath;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.YieldType;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.PathFinder;
import com.synotor.trafficsim.simulation.pathing.algorithms.astar.TurnBasedAStarPathfinder;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.FlawlessExecutionStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.LaneEndReachedStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.MaxCapacityRoadSegmentStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StopSignStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.TrafficLightOnPathStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.VehicleLinkAcceptedStateReason;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.YieldStateReason;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldData;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldNode;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/*
 * Plans the driving decisions of a single vehicle along its route.
 */
public class AutonomousDriving {

    /**
     * Used both as the turn radius given to the pathfinder and, in getLimitForLane, as extra
     * distance reserved for each lane change still needed before a lane ends.
     */
    public static final int TURN_RADIUS = 6;

    /**
     * The vehicle being driven; its route, speed, dimensions and nearby obstacles feed every check
     * here.
     */
    private final Vehicle ego;
    /**
     * Created once per vehicle in the constructor with TURN_RADIUS and handed out through
     * getPathfinder.
     */
    private TurnBasedAStarPathfinder pathfinder;
    /**
     * Built with a reference to this object; its first and latest results are read back through
     * getFirstAttemptedDecision and getLastDecisionBlockResults.
     */
    private final DecisionEvaluator decisionEvaluator;

    /**
     * One instance per vehicle, overwritten in place by updateUpcomingRouteInformation on each
     * makeDecision call; everything getLimitForLane knows about the route ahead comes from here,
     * so it is only as current as the last makeDecision.
     */
    private UpcomingRouteInformation upcomingRouteInformation = new UpcomingRouteInformation();

    public AutonomousDriving(Vehicle ego) {
        this.ego = ego;
        this.decisionEvaluator = new DecisionEvaluator(this);
        this.pathfinder = new TurnBasedAStarPathfinder(TURN_RADIUS);
    }

    /*
     * Refreshes the information about the upcoming route and evaluates the best decision for the vehicle.
     */
    public DecisionBlockResult makeDecision() {
        // Runs before the evaluator so that limits read through getUpcomingRouteInformation
        // describe the route from the vehicle's current position rather than from the previous
        // call.
        updateUpcomingRouteInformation();
        return this.decisionEvaluator.findBestDecision();
    }

    /*
     * Returns true if the vehicle can enter the given road segment which is at max capacity,
     * i.e. if there is enough free room on the following lanes for the vehicle's length.
     */
    boolean canDriveMaxCapacityRoadSegment(int laneIndexOnMaxCapacityRoadSegment, RoadSegment maxCapacityRoadSegment, int maxCapacityRoadSegmentIndex) {
        // Only a segment whose configured capacity is 0 can pass this check; any other capacity
        // value answers false straight away.
        if (maxCapacityRoadSegment.getProperties().getCapacity() != 0) {
            return false;
        }
        // When the full segment is the last one on the route there is no following segment to
        // check, so entering is allowed.
        if (ego.getRoute().getRoadSegments().size() <= maxCapacityRoadSegmentIndex + 1) { //reached final road segment
            return true;
        }
        RoadSegment nextRoadSegment = ego.getRoute().getRoadSegments().get(maxCapacityRoadSegmentIndex + 1);
        // Resolves the lane of the following segment that continues the given lane of the full
        // segment.
        Lane nextLane = nextRoadSegment.getLaneDynamically(maxCapacityRoadSegment, laneIndexOnMaxCapacityRoadSegment);
        // Without a continuing lane nothing further is measured and entering is allowed.
        if (nextLane == null) {
            return true;
        }
        // The point this far along the lanes after the full segment is the one that must be free.
        double vehicleDistToRear = ego.getDistancePositionToRear();

        // Single-element arrays hold values the lambda below must change, since captured locals
        // must be effectively final; canDrive stays false if the walk ends before reaching the
        // target distance.
        boolean[] canDrive = new boolean[] {false};
        double[] distTravelled = new double[] {0};

        // Walks the route from the segment after the full one, keeping the lane index and starting
        // at progress 0; the callback returns true to stop the walk and false to continue it.
        Routing.travelRouteNoLaneChanges(ego.getRoute(), maxCapacityRoadSegmentIndex + 1, nextLane.getLaneIndex(), 0.0F, traveller -> {
            // A lane on a segment that is itself full resets the accumulated offset and is not
            // added to distTravelled.
            if (traveller.lane.getRoadSegment().isAtMaxCapacity(findCapacityRelevantObstacles(traveller.lane.getRoadSegment()))) {
                distTravelled[0] = 0;
                return false;
            }
            // Example: with vehicleDistToRear 5 and a first lane 3 long, 5 > 3, so distTravelled
            // becomes 3; a second lane 10 long brings the total to 13, and progress = (5 - 3) / 10
            // = 0.2 on that lane.
            if (vehicleDistToRear <= traveller.distanceTravelledTotal) {
                //the travelled distance covers the vehicle's distance to its rear, check whether that location is free
                float progress = (float) ((vehicleDistToRear - distTravelled[0]) / traveller.lane.length());
                Location locationToReach = traveller.lane.getRoadSegment().getLocation(progress, traveller.lane.getLaneIndex());
                // The spot counts as free only if no capacity-relevant moving obstacle intersects
                // the vehicle's expanse placed at that location.
                canDrive[0] = CollisionHandler.getIntersectingObstacleFromPatherExpanse(this.ego.getPatherExpanse(), locationToReach, findCapacityRelevantObstacles(traveller.lane.getRoadSegment())) == null;
                return true; //stop iterating lanes
            } else {
                distTravelled[0] += traveller.distanceTravelledLast;
                return false;
            }
        });
        return canDrive[0];
    }

    /*
     * Whether the path ends before the provided node on the route (or at it), rather than going beyond it.
     */
    boolean isPathAheadOfNodeOnRoute(Path path, Node node) {
        // Locates where the path ends on the route, searching from the segment the vehicle is on;
        // no match makes the answer false.
        PathableLocation pathableLocation = Routing.getPathableLocationAtPathEnd(path, this.ego.getRoute(), this.ego.getCurrentRoadSegmentIndex());
        if (pathableLocation == null) {
            return false;
        }
        // Compared below with each route segment's second node, so the path counts as ending where
        // the preceding route segment ends.
        Node lastNodeOfPath = pathableLocation.getRoadSegment().getFirstNode();
        // Scans forward from the current segment, and the first segment whose end node matches
        // either node decides. Example: if the given node ends segment 3 and the path end matches
        // at segment 5, segment 3 matches first and the result is false; if both are the same node
        // the result is true.
        for (int rsIndex = this.ego.getCurrentRoadSegmentIndex(); rsIndex < this.ego.getRoute().getRoadSegments().size(); rsIndex++) {
            Node secondNode = this.ego.getRoute().getRoadSegments().get(rsIndex).getSecondNode();
            boolean isPathNode = secondNode.equals(lastNodeOfPath);
            boolean isOtherNode = secondNode.equals(node);
            if (isPathNode || isOtherNode) {
                if (isOtherNode && !isPathNode) {
                    return false;
                }
                return true;
            }
        }
        // Neither node lies ahead on the remaining route.
        return false;
    }

    /*
     * Searches for the maximum distance the ego vehicle can drive on the given lane while abiding by the rules of the road.
     * Returns the node at which the path has to end (if any), the limited pathing distance, and the reason which limits the pathing.
     */
    Tuple3d<Node, Double, StateReason> getLimitForLane(int laneIndex, double maxBasePathingDistance, Predicate<LaneLimitCause> limitCausePredicate) {
        // Stays null unless a traffic light, yield or capacity limit applies; the communication
        // and lane end limits reset it to null because they do not stop at a node.
        Node endNode = null;
        StateReason stateReason = new FlawlessExecutionStateReason("The path is planned flawlessly.");
        //start with the base distance, which is shortened by the limits below
        double pathingDistance = maxBasePathingDistance;
        // Stop at an upcoming traffic light if it is closer than the current pathing distance
        if (limitCausePredicate.test(LaneLimitCause.TRAFFIC_LIGHT) && this.getUpcomingRouteInformation().hasTrafficLight()) {
            // Node distances are reduced by the distance from the position to the front, so the
            // front of the vehicle, not its position, stops at the node.
            double distanceToTrafficLightNode = this.getUpcomingRouteInformation().getDistanceToTrafficLightNode(ego, laneIndex) - ego.getDistancePositionToFront();
            // Every limit below is applied only when it is shorter than what the earlier checks
            // left, so the shortest applicable limit ends up setting the distance and the reason.
            if (pathingDistance > distanceToTrafficLightNode) {
                stateReason = new TrafficLightOnPathStateReason("Must stop at traffic light.", this.getUpcomingRouteInformation().getTrafficLightNode());
                endNode = this.getUpcomingRouteInformation().getTrafficLightNode();
                pathingDistance = distanceToTrafficLightNode;
            }
        }
        // Stop at an upcoming yield node if there is an obstacle to yield to or a stop sign to wait at
        if (limitCausePredicate.test(LaneLimitCause.YIELD) && this.getUpcomingRouteInformation().hasToYield()) {
            double distanceToYieldNode = this.getUpcomingRouteInformation().getDistanceToYieldNode(ego, laneIndex) - ego.getDistancePositionToFront();
            if (pathingDistance > distanceToYieldNode) {
                Tuple2d<CollisionResult, YieldNode> collisionTuple = null;
                boolean mustStopAtStopSign = false;
                // A stop sign whose stop and go is not yet complete forces a stop at the node, and
                // in that case crossing obstacles are not checked at all.
                if (this.getUpcomingRouteInformation().getYieldNode().hasYieldType(YieldType.STOP) && !this.ego.isStopAndGoComplete(this.getUpcomingRouteInformation().getYieldNode())) {
                    mustStopAtStopSign = true;
                    // Stop and go is started only once the vehicle stands still within 2 of the
                    // yield node; until it completes, this branch keeps applying.
                    if (ego.getSpeed() == 0 && distanceToYieldNode < 2) {
                        this.ego.tryInitStopAndGo(this.getUpcomingRouteInformation().getYieldNode());
                    }
                } else if (ego.getRoute().getRoadSegments().size() > this.getUpcomingRouteInformation().getYieldRoadSegmentIndex() + 1) { //there is a road segment after the yield node to check
                    RoadSegment nextRoadSegment = ego.getRoute().getRoadSegments().get(this.getUpcomingRouteInformation().getYieldRoadSegmentIndex() + 1);
                    Lane nextLane = nextRoadSegment.getLaneDynamically(ego.getRoute().getRoadSegments().get(this.getUpcomingRouteInformation().getYieldRoadSegmentIndex()), laneIndex);
                    if (nextLane != null)
                    {
                        //only check the lane we plan on taking
                        collisionTuple = getFirstObstacleOnYieldRoadSegment(this.getUpcomingRouteInformation().getYieldNode(), nextRoadSegment, nextLane.getLaneIndex(), ego.getNearbyObstacles());
                    }
                }
                if (collisionTuple != null || mustStopAtStopSign) {
                    if (collisionTuple != null) {
                        CollisionResult collisionResult = collisionTuple.getFirst();
                        YieldNode yieldNode = collisionTuple.getSecond();
                        // A default YieldData is used when no yield node was recorded for the
                        // colliding obstacle.
                        YieldData yieldData = yieldNode != null ? yieldNode.getYieldData() : new YieldData();
                        stateReason = new YieldStateReason("Must yield to obstacle.", collisionResult.otherObstacle, yieldData);
                    } else {
                        stateReason = new StopSignStateReason("Must wait at stop sign.");
                    }
                    pathingDistance = distanceToYieldNode;
                    endNode = this.getUpcomingRouteInformation().getYieldNode();
                }
            }
        }
        // Stop before entering a road segment which is at max capacity, unless the vehicle still fits
        if (limitCausePredicate.test(LaneLimitCause.CAPACITY) && this.getUpcomingRouteInformation().hasMaxCapacityRoadSegment()) {
            double distanceToMaxCapacityRoadSegmentNode = this.getUpcomingRouteInformation().getDistanceToMaxCapacityNode(ego, laneIndex) - ego.getDistancePositionToFront();
            if (pathingDistance > distanceToMaxCapacityRoadSegmentNode) {
                // The full segment is not a limit if the vehicle still fits behind it.
                if (!canDriveMaxCapacityRoadSegment(laneIndex, this.getUpcomingRouteInformation().getMaxCapacityRoadSegment(), this.getUpcomingRouteInformation().getMaxCapacityRoadSegmentIndex())) {
                    stateReason = new MaxCapacityRoadSegmentStateReason("Must stop before entering a road segment which is at max capacity.");
                    pathingDistance = distanceToMaxCapacityRoadSegmentNode;
                    endNode = this.getUpcomingRouteInformation().getMaxCapacityNode();
                }
            }
        }
        // Called whether or not COMMUNICATION is enabled, so links are updated on every call.
        ego.getCommunicationHandler().calculateMaxPathingDistanceAndUpdateLinks();
        // A negotiated limit from another obstacle replaces any node-based stop, which is why
        // endNode is cleared.
        if (limitCausePredicate.test(LaneLimitCause.COMMUNICATION) && ego.getCommunicationHandler().getMaxPathingDistance() < pathingDistance) {
            stateReason = new VehicleLinkAcceptedStateReason("Trimming pathing distance for other moving obstacle.", ego.getCommunicationHandler().getPathingDistanceCause());
            pathingDistance = ego.getCommunicationHandler().getMaxPathingDistance();
            endNode = null;
        }
        // A value of -1 for this lane skips the lane end check entirely.
        if (limitCausePredicate.test(LaneLimitCause.LANE_END) && getUpcomingRouteInformation().getLaneTravelDistanceData(laneIndex).getDistanceTravelledInLane() != -1) {
            int longestLane = -1;
            double longestLaneDistance = -1;
            // Picks the lane of the current segment with the most distance left; the comparison
            // lets later lanes win ties, and lanes reporting -1 still qualify because the start
            // value is also -1.
            for (int lane = 0; lane < this.ego.getCurrentRoadSegment().getNumberLanes(); lane++) {
                double dist = getUpcomingRouteInformation().getLaneTravelDistanceData(lane).getDistanceTravelledInLane();
                if (!(dist < longestLaneDistance)) {
                    longestLane = lane;
                    longestLaneDistance = dist;
                }
            }

            double distanceLeftInLane = getUpcomingRouteInformation().getLaneTravelDistanceData(laneIndex).getDistanceTravelledInLane();
            int laneDistanceToLongestLane = Math.abs(laneIndex - longestLane);
            // Example: 50 left, front distance 2, two lanes away from the longest lane gives 50 -
            // 2 * 2 - 6 * 2 = 34; on the longest lane itself it gives 50 - 2 * 1 - 0 = 48.
            double allowedPathingDistanceLaneEnd = distanceLeftInLane - ego.getDistancePositionToFront() * Math.max(1, laneDistanceToLongestLane) - TURN_RADIUS * laneDistanceToLongestLane; //leave room for the lane changes still needed to reach the longest lane
            // Results down to -0.01 are accepted and clamped to 0; a more negative result leaves
            // the earlier limit in place.
            if (allowedPathingDistanceLaneEnd < pathingDistance && allowedPathingDistanceLaneEnd + 0.01 >= 0) {
                stateReason = new LaneEndReachedStateReason("The vehicle reached the end of the lane.");
                pathingDistance = Math.max(0, allowedPathingDistanceLaneEnd);
                endNode = null;
            }
        }
        return new Tuple3d<>(endNode, pathingDistance, stateReason);
    }

    /*
     * Adds the distance left on each given path to the new pathing distance, never returning less than 0.
     */
    final double totalPathingDistanceFrom(double newPathingDistance, @Nullable Path... paths) {
        // Example: a new distance of -5 and one path with 3 left gives -2, returned as 0; null
        // paths add nothing.
        double result = newPathingDistance;
        for (Path path : paths) {
            if (path != null) {
                result += path.distanceLeft();
            }
        }
        return Math.max(0, result);
    }

    /*
     * Finds the upcoming traffic light, yield node and max capacity road segment on the route within the planning distance.
     */
    private void updateUpcomingRouteInformation() {
        // All three searches use the same planning-ahead distance and report -1 as the index when
        // nothing is found, which leaves segment and node null.
        double planningAheadDistance = Routing.getPlanningAheadDistance(ego);

        // Traffic lights are taken at a segment's end node, the node the vehicle must stop at.
        Tuple2d<Integer, Double> trafficLightTuple = ego.findRoadSegmentOnRoute(roadSegment -> {
            Node node = roadSegment.getSecondNode();
            return ego.mustStopForTrafficLightAtNode(node);
        }, planningAheadDistance);
        RoadSegment trafficLightRoadSegment = null;
        int trafficLightRoadSegmentIndex = trafficLightTuple.getFirst();
        Node trafficLightNode = null;
        if (trafficLightRoadSegmentIndex != -1) {
            trafficLightRoadSegment = ego.getRoute().getRoadSegments().get(trafficLightRoadSegmentIndex);
            trafficLightNode = trafficLightRoadSegment.getSecondNode();
        }
        upcomingRouteInformation.setUpcomingTrafficLight(trafficLightRoadSegment, trafficLightRoadSegmentIndex, trafficLightNode);

        // A yield point is any segment whose end node has nodes to yield to, whether or not any
        // obstacle is present yet.
        Tuple2d<Integer, Double> yieldNodeTuple = ego.findRoadSegmentOnRoute(roadSegment -> !roadSegment.getSecondNode().getNodesToYieldTo().isEmpty(), planningAheadDistance);
        RoadSegment yieldRoadSegment = null;
        int yieldRoadSegmentIndex = yieldNodeTuple.getFirst();
        Node yieldNode = null;
        if (yieldRoadSegmentIndex != -1) {
            yieldRoadSegment = ego.getRoute().getRoadSegments().get(yieldRoadSegmentIndex);
            yieldNode = yieldRoadSegment.getSecondNode();
        }
        upcomingRouteInformation.setUpcomingYield(yieldRoadSegment, yieldRoadSegmentIndex, yieldNode);

        // Unlike the other two, the full segment is represented by its first node, so the vehicle
        // stops before entering it rather than at its end.
        Tuple2d<Integer, Double> maxCapacityTuple = ego.findRoadSegmentOnRoute(roadSegment -> roadSegment.isAtMaxCapacity(findCapacityRelevantObstacles(roadSegment)), planningAheadDistance);
        RoadSegment maxCapacityRoadSegment = null;
        int maxCapacityRoadSegmentIndex = maxCapacityTuple.getFirst();
        Node maxCapacityNode = null;
        if (maxCapacityRoadSegmentIndex != -1) {
            maxCapacityRoadSegment = ego.getRoute().getRoadSegments().get(maxCapacityRoadSegmentIndex);
            maxCapacityNode = maxCapacityRoadSegment.getFirstNode();
        }
        upcomingRouteInformation.setUpcomingMaxCapacityRoadSegment(maxCapacityRoadSegment, maxCapacityRoadSegmentIndex, maxCapacityNode);

        // Refreshes the per-lane distance data that the lane end check in getLimitForLane reads.
        upcomingRouteInformation.updateDistanceLeftOnLaneMap(ego);
    }

    /*
     * Finds the first obstacle which will collide with the ego vehicle while it drives the given lane of the road segment behind the yield node,
     * together with the yield node the obstacle approaches.
     * Returns null if there is no collision.
     */
    Tuple2d<CollisionResult, YieldNode> getFirstObstacleOnYieldRoadSegment(Node yieldNode, RoadSegment roadSegment, int laneToDrive, Collection<Obstacle> nearbyObstacles) {
        // Builds or reuses the lane's guiding path at the vehicle's height as the ego path to
        // test.
        Path roadSegmentLanePath = roadSegment.getOrCreateGuidingPath(laneToDrive, this.ego.getHeight());
        // Time to cover the lane plus the vehicle's full length, that is until the whole vehicle
        // has cleared the segment, given current speed, acceleration and speed limit.
        double ticksToTravelEgoPath = PathMath.ticksToTravelDistance(ego.getSpeed(), ego.getAccelerationBasedOnSpeedLimit(), ego.getSpeedLimitMPT(), roadSegmentLanePath.length() + ego.getTotalLength());

        List<Obstacle> obstaclesToCheckForCollisions = new ArrayList<>(); //ignore vehicles already on this road segment
        for (Obstacle obstacle : nearbyObstacles) {
            if (obstacle instanceof Vehicle otherVehicle) {
                // Non-vehicle obstacles and vehicles without a current segment are always checked.
                if (otherVehicle.getCurrentRoadSegment() != null && otherVehicle.getCurrentRoadSegment().isSameAs(roadSegment)) {
                    continue;
                }
            }
            obstaclesToCheckForCollisions.add(obstacle);
        }
        List<YieldNode> nodeToYieldTo = new ArrayList<>();
        // The callback sets each candidate's predicted path through transformer.pathOther,
        // clearing it for obstacles that are not relevant.
        @Nullable CollisionResult collisionResult = CollisionHandler.getFirstObstaclesOnPath(ego, roadSegmentLanePath, obstaclesToCheckForCollisions, transformer -> {
            if (CollisionHandler.isObstacleLikelyToStayMotionless(getObserver(), transformer.getOtherObstacle(), false)) { //ignore obstacles which are likely to stay motionless
                transformer.pathOther = null;
                return;
            }
            //predict where the other obstacle will be by the time the ego vehicle has driven its path
            MovingObstacle mo = (MovingObstacle) transformer.getOtherObstacle();
            double egoVehicleSpeed = ego.getSpeed();
            double ticksEgoToReachMoSpeed = PathMath.ticksToReachSpeed(egoVehicleSpeed, ego.getBaseAcceleration(), mo.getSpeedMetersPerTick());
            // The prediction horizon is extended only when the ego still needs ticks to reach the
            // obstacle's speed.
            double ticksToPredictMO = ticksToTravelEgoPath + (ticksEgoToReachMoSpeed > 0 ? mo.distanceTravelledInTicks(ticksEgoToReachMoSpeed) : 0);
            double moDistanceTravelledInTicks = mo.distanceTravelledInTicks(ticksToPredictMO);
            // An obstacle counts only if its route approximately passes one of the nodes this
            // yield node yields to within its predicted travel distance; each node is looked up by
            // position in the simulation's node map and skipped if absent.
            for (YieldNode yieldToNode : yieldNode.getNodesToYieldTo()) {
                Node nodeOfYield = ego.getSimulation().getData().getAllNodes().get(yieldToNode.getPosition());
                if (nodeOfYield != null && mo.isNodeOnRouteApproximatelyWithinDistance(nodeOfYield, moDistanceTravelledInTicks)) {
                    nodeToYieldTo.add(yieldToNode);
                    // For an obstacle held at a traffic light, pathOther is left as the
                    // transformer already had it.
                    if (!CollisionHandler.deepSearchIsObstacleStoppingForTrafficLight(this.ego.getSimulation().getObserver(), mo)) {
                        //the obstacle is not stopping for a traffic light ahead, so predict its extended path
                        transformer.pathOther = mo.getExtendedPath(mo.getPath(), mo.distanceTravelledInTicks(ticksToPredictMO), o -> CollisionHandler.isObstacleLikelyToStayMotionless(this.ego.getSimulation().getObserver(), o, false));
                    }
                    return;
                }
            }
            // No node it must yield to lies on this obstacle's route, so it is not treated as
            // crossing traffic.
            transformer.pathOther = null;
        });
        // The yield node returned is the first one recorded across all examined obstacles, or null
        // if none matched; with no collision the whole result is null.
        return collisionResult != null ? new Tuple2d<>(collisionResult, !nodeToYieldTo.isEmpty() ? nodeToYieldTo.get(0) : null) : null;
    }

    /**
     * Collects moving obstacles other than the ego within the segment's average length of its
     * center; the boolean passed is whether a player is within 400 of that center. Used both to
     * decide whether a segment is full and to test whether the spot behind it is free.
     */
    private List<Obstacle> findCapacityRelevantObstacles(RoadSegment roadSegment) {
        double x = roadSegment.getCenter().x;
        double y = roadSegment.getCenter().y;
        double z = roadSegment.getCenter().z;
        return this.ego.getSimulation().findObstaclesAroundExcludingEgo(null, x, y, z, roadSegment.getAvgLength(), this.ego.getWorld().getNearestPlayer(x, y, z, 400, true) != null, obstacle -> obstacle instanceof MovingObstacle);
    }

    final UpcomingRouteInformation getUpcomingRouteInformation() {
        return upcomingRouteInformation;
    }

    public final DecisionBlockResult getFirstAttemptedDecision() {
        return this.decisionEvaluator.getFirstResult();
    }

    public List<DecisionBlockResult> getLastDecisionBlockResults() {
        // Returns a copy, so callers can change the list without affecting the evaluator's own
        // list.
        return new ArrayList<>(this.decisionEvaluator.lastDecisionsUntilNonFailure);
    }

    //getters for execution
    final PathFinder getPathfinder() {
        // Handed out as the PathFinder interface although built as a TurnBasedAStarPathfinder.
        return pathfinder;
    }

    final Observer getObserver() {
        // Fetched from the simulation on each call rather than stored.
        return this.ego.getSimulation().getObserver();
    }

    final Vehicle getEgo() {
        return ego;
    }
}
