/*
 * Static helpers that walk a vehicle's route segment by segment and answer planning questions:
 * which lanes lie ahead, which lanes feed into a lane, where a goal point falls, how to extend a
 * path, and how far the vehicle can go before a lane change or a matching node. The core is
 * travelRoute. It resolves each segment's lane from the previous segment and the lane index
 * reached so far, adds up the remaining lane lengths, and hands a single reused RouteTraveller to
 * a stop predicate after every segment. The public wrappers supply lambdas that collect lanes or
 * write into captured arrays or local-class fields. The node helpers recurse over node adjacency
 * with a running distance instead.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public final class Routing {

    /**
     * Mutable cursor for one traversal. travelRoute overwrites the same instance on every step, so
     * a stop predicate that wants to keep a lane or distance must copy the field, not hold the
     * traveller.
     */
    public static class RouteTraveller {
        public Lane lane;
        public int roadSegmentIndex;
        /**
         * distanceTravelledTotal is cumulative from the starting position, while
         * distanceTravelledLast is only what the most recently reported segment added.
         */
        public double distanceTravelledTotal, distanceTravelledLast;
        public int laneChangesMade;

        /**
         * Returns this so a fully updated traveller can be passed straight into the stop
         * predicate.
         */
        private RouteTraveller apply(int roadSegmentIndex, Lane lane, double distanceTravelledTotal, double distanceTravelledLast, int laneChangesMade) {
            this.roadSegmentIndex = roadSegmentIndex;
            this.lane = lane;
            this.distanceTravelledTotal = distanceTravelledTotal;
            this.distanceTravelledLast = distanceTravelledLast;
            this.laneChangesMade = laneChangesMade;
            return this;
        }
    }

    /**
     * Without a lane-change predicate, traversal ends at the first segment that has no lane
     * continuing from the current lane index.
     */
    public static RouteTraveller travelRouteNoLaneChanges(Route route, int currentRoadSegmentIndex, int currentLane, float currentLaneProgress, Predicate<RouteTraveller> stopChecker) {
        return travelRoute(route, currentRoadSegmentIndex, currentLane, currentLaneProgress, stopChecker, null);
    }

    /**
     * The result holds the state last reported to stopChecker. If the very first segment yields no
     * lane, it keeps the initial state, with a null lane and zero distances.
     */
    private static RouteTraveller travelRoute(Route route, int currentRoadSegmentIndex, int currentLane, float currentLaneProgress, Predicate<RouteTraveller> stopChecker, @Nullable BiPredicate<Integer, Integer> laneChangePredicate) { //curLane, newLane
        double distanceTravelled = 0;
        RouteTraveller traveller = new RouteTraveller();
        // Initial state records only the start index. Callers reading lane from the result must
        // handle null when nothing was travelled.
        traveller.apply(currentRoadSegmentIndex, null, 0, 0, 0);

        int laneChangesMade = 0;
        for (int i = currentRoadSegmentIndex; i < route.getRoadSegments().size(); i++) {
            RoadSegment rs = route.getRoadSegments().get(i);

            // The predecessor is the previous segment, but Math.max clamps it on the first
            // iteration, so the starting segment is looked up against itself.
            Lane lane = rs.getLaneDynamically(route.getRoadSegments().get(Math.max(i - 1, currentRoadSegmentIndex)), currentLane); //this is the current lane of the vehicle

            if (lane == null) {
                if (laneChangePredicate != null) {
                    // Candidates are lower indices first (nearest first), then higher indices,
                    // without the current lane. The predicate filters them by direction, and the
                    // first candidate that resolves to a lane wins. laneChangesMade counts
                    // segments where a switch was needed, not lanes crossed.
                    List<Integer> indices = getLaneIndicesForIteration(rs, currentLane, true, false);

                    for (int j : indices) {
                        if (!laneChangePredicate.test(currentLane, j)) continue;
                        lane = rs.getLaneDynamically(route.getRoadSegments().get(Math.max(i - 1, currentRoadSegmentIndex)), j);

                        if (lane != null) {
                            laneChangesMade++;
                            break;
                        }
                    }
                }

                // No reachable lane even after trying changes, so stop and return the last
                // reported state rather than advancing.
                if (lane == null) return traveller;
            }

            // The next segment is looked up with the index of the lane actually resolved here,
            // which may differ from the requested one.
            currentLane = lane.getLaneIndex();

            double distanceTravelledInLane = lane.length();
            // Only the unfinished part of the starting lane counts. For example, length 40 at
            // progress 0.25 contributes 30.
            if (i == currentRoadSegmentIndex) distanceTravelledInLane -= lane.length() * currentLaneProgress;
            // The final segment is shortened by the route's getDistanceEndToEndNode value. If the
            // start segment is also the last one, both reductions apply.
            if (i + 1 == route.getRoadSegments().size())
                distanceTravelledInLane -= route.getDistanceEndToEndNode();

            distanceTravelled += distanceTravelledInLane;
            // The predicate sees the state after this segment is included. Returning true leaves
            // that segment as the final state.
            if (stopChecker.test(traveller.apply(i, lane, distanceTravelled, distanceTravelledInLane, laneChangesMade))) break;
        }

        return traveller;
    }

    /**
     * Example: currentLane 2 on a five-lane segment with preferLeft true gives [1, 0, 3, 4]. With
     * includeCurrentLane it gives [2, 1, 0, 3, 4].
     */
    public static List<Integer> getLaneIndicesForIteration(RoadSegment currentRoadSegment, int currentLane, boolean preferLeft, boolean includeCurrentLane) {
        List<Integer> result = new ArrayList<>();
        if (includeCurrentLane) result.add(currentLane);
        result.addAll(getOnesidedLaneIndicesForIteration(currentRoadSegment, currentLane, preferLeft, false));
        result.addAll(getOnesidedLaneIndicesForIteration(currentRoadSegment, currentLane, !preferLeft, false));
        return result;
    }

    /**
     * Left means descending lower indices down to 0, and right means ascending indices up to the
     * lane count minus one. Lane 0 going left, or the highest lane going right, yields no indices.
     */
    public static List<Integer> getOnesidedLaneIndicesForIteration(RoadSegment currentRoadSegment, int currentLane, boolean left, boolean includeCurrentLane) {
        List<Integer> result = new ArrayList<>();
        if (includeCurrentLane) result.add(currentLane);
        if (left) {
            for (int i = currentLane - 1; i >= 0; i--) {
                result.add(i);
            }
        } else {
            for (int i = currentLane + 1; i < currentRoadSegment.getProperties().getNumberLanes(); i++) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * Collects lanes until the cumulative distance reaches searchLength, including the lane that
     * crosses it.
     */
    public static List<Lane> getUpcomingLanesOnRoute(Route route, int currentRoadSegmentIndex, int currentLane, float currentLaneProgress, double searchLength, @Nullable Predicate<RoadSegment> roadSegmentPredicate) {
        List<Lane> result = new ArrayList<>();
        travelRouteNoLaneChanges(route, currentRoadSegmentIndex, currentLane, currentLaneProgress, traveller -> {
            // Returning true ends the traversal, so a rejected segment truncates the list there
            // instead of being skipped.
            if (roadSegmentPredicate != null && !roadSegmentPredicate.test(traveller.lane.getRoadSegment())) return true;

            result.add(traveller.lane);
            return traveller.distanceTravelledTotal >= searchLength;
        });
        return result;
    }

    /**
     * Depth-first search backwards from the segment's first node. All branches share one set,
     * which both collects the lanes and prevents revisiting.
     */
    public static Collection<Lane> getInboundLanesAt(RoadSegment roadSegment, int laneIndex, double maxSearchLength) {
        return getInboundLanesAt(roadSegment, laneIndex, maxSearchLength, 0, new HashSet<>());
    }

    private static Collection<Lane> getInboundLanesAt(RoadSegment roadSegment, int laneIndex, double maxSearchLength, double currentSearchLength, Collection<Lane> laneCollection) {
        if (currentSearchLength >= maxSearchLength) return laneCollection;

        for (RoadSegment adj : roadSegment.getFirstNode().getAdjacentRoadSegments()) {
            // Adjacent segments that start at this node are ignored, so only segments arriving at
            // it are followed.
            if (adj.getFirstNode().equals(roadSegment.getFirstNode())) continue;

            Lane adjLane = null;
            // Tries each lane index of adj as an origin and keeps the first lane returned whose
            // index equals laneIndex. A segment with no such lane is not searched further.
            for (int i = 0; i < adj.getNumberLanes(); i++) {
                Lane lane = roadSegment.getLaneByOrigin(adj, i);
                if (lane != null && lane.getLaneIndex() == laneIndex) {
                    adjLane = lane;
                    break;
                }
            }

            // The contains check keeps a cycle in the road graph from recursing forever.
            if (adjLane == null || laneCollection.contains(adjLane)) continue;
            laneCollection.add(adjLane);

            // Each branch carries its own running length, increased by the matched lane's length.
            // The search stops once that length reaches maxSearchLength.
            getInboundLanesAt(adj, laneIndex, maxSearchLength, currentSearchLength + adjLane.length(), laneCollection);
        }

        return laneCollection;
    }

    /**
     * Example with lane lengths 40 and 50, startLaneProgress 0.5 and a maximum of 60: the first
     * lane adds 20, the second brings the total to 70, which exceeds 60, so the result is at
     * progress (60 - 20) / 50 = 0.8 on the second lane. If the list runs out first, the result is
     * the end of the last lane. Null is returned only for an empty list.
     */
    public static Tuple2d<Location, Lane> getGoalLocationFromLaneList(List<Lane> lanes, float startLaneProgress, double maxDistanceToTravel) {
        double distanceTravelled = 0;

        for (int i = 0; i < lanes.size(); i++) {
            Lane lane = lanes.get(i);

            double distanceLeftOnLane = i == 0 ? lane.length() - lane.length() * startLaneProgress : lane.length();
            distanceTravelled += distanceLeftOnLane;

            if (distanceTravelled > maxDistanceToTravel) {
                // Subtracting the full lane length also handles a partial first lane. With length
                // 40, progress 0.5 and a maximum of 10, the total is 20, giving (10 + 20) / 40 =
                // 0.75, which is 10 beyond the start.
                double overshoot = maxDistanceToTravel - (distanceTravelled - lane.length());
                float progressOnLane = (float) (overshoot / lane.length());

                return new Tuple2d<>(lane.getLocation(progressOnLane), lane);
            } else if (distanceTravelled == maxDistanceToTravel || i + 1 == lanes.size()) {
                return new Tuple2d<>(lane.getLocation(1), lane);
            }
        }

        return null;
    }

    public static PathableLocation getPathableLocationAtPathEnd(com.synotor.trafficsim.simulation.pathing.Path path, Route currentRoute, int currentRoadSegmentIndex) {
        if (path.isEmpty()) return null;

        Location pathEnd = path.getEnd();

        for (int i = currentRoadSegmentIndex; i < currentRoute.getRoadSegments().size(); i++) {
            RoadSegment roadSegment = currentRoute.getRoadSegments().get(i);
            // Only segments from the current index onward are tested, and the first one containing
            // the end point decides.
            if (!roadSegment.contains(pathEnd.x, pathEnd.y, pathEnd.z, 1, 1)) continue;

            // The y coordinate is used only in the containment test; the pathable location is
            // taken from x and z.
            return roadSegment.getPathableLocation(pathEnd.getX(), pathEnd.getZ());
        }

        return null;
    }

    public static LinkedHashSet<RoadSegment> getAllIncomingRoadSegmentsConnectingToNodeApproximatelyWithinDistance(Node node, double distance) {
        return getAllIncomingRoadSegmentsConnectingToNodeApproximatelyWithinDistance(node, distance, new LinkedHashSet<>(), 0);
    }

    private static LinkedHashSet<RoadSegment> getAllIncomingRoadSegmentsConnectingToNodeApproximatelyWithinDistance(Node node, double distance, LinkedHashSet<RoadSegment> currentRoadSegments, double currentDistance) {
        if (currentDistance >= distance) return currentRoadSegments;

        // The return inside the loop follows only the first arriving segment found at each node,
        // so the result is a single chain traced backwards, with length estimated from
        // getMinLength.
        for (RoadSegment adj : node.getAdjacentRoadSegments()) {
            if (adj.getFirstNode().equals(node)) continue;

            currentRoadSegments.add(adj);
            return getAllIncomingRoadSegmentsConnectingToNodeApproximatelyWithinDistance(adj.getFirstNode(), distance, currentRoadSegments, currentDistance + adj.getMinLength());
        }

        return currentRoadSegments;
    }

    public static LinkedHashSet<RoadSegment> getAllOutgoingRoadSegmentsFromNodeApproximatelyWithinDistance(Node node, double distance) {
        return getAllOutgoingRoadSegmentsFromNodeApproximatelyWithinDistance(node, distance, new LinkedHashSet<>(), 0);
    }

    private static LinkedHashSet<RoadSegment> getAllOutgoingRoadSegmentsFromNodeApproximatelyWithinDistance(Node node, double distance, LinkedHashSet<RoadSegment> currentRoadSegments, double currentDistance) {
        if (currentDistance >= distance) return currentRoadSegments;

        // Mirrors the incoming walk: only the first segment leaving each node is followed, moving
        // forward to its second node.
        for (RoadSegment adj : node.getAdjacentRoadSegments()) {
            if (adj.getSecondNode().equals(node)) continue;

            currentRoadSegments.add(adj);
            return getAllOutgoingRoadSegmentsFromNodeApproximatelyWithinDistance(adj.getSecondNode(), distance, currentRoadSegments, currentDistance + adj.getMinLength());
        }

        return currentRoadSegments;
    }

    /**
     * The start segment itself is never added to the returned path; only the segments chosen after
     * it are.
     */
    public static List<RoadSegment> buildRandomPathFromRoadSegment(Vehicle vehicle, RoadSegment startRoadSegment, int startLane, double approximateDistance, boolean tryAvoidingLaneChanges, boolean avoidDuplicateNodes, Comparator<RoadSegment> roadSegmentPrioritizer) {
        return buildRandomPathFromRoadSegment(vehicle, startRoadSegment, startLane, approximateDistance, tryAvoidingLaneChanges, avoidDuplicateNodes, new ArrayList<>(), 0, roadSegmentPrioritizer);
    }

    /**
     * Greedy extension, one segment per call. It collects segments leaving the current end node
     * that the vehicle may path on, paired with each lane reachable from any lane of the current
     * segment, takes the first candidate after sorting or shuffling, and recurses. It stops when
     * the summed getMinLength reaches approximateDistance or no candidate exists.
     */
    public static List<RoadSegment> buildRandomPathFromRoadSegment(Vehicle vehicle, RoadSegment currentRoadSegment, int currentLane, double approximateDistance, boolean tryAvoidingLaneChanges, boolean avoidDuplicateNodes, List<RoadSegment> currentPath, double currentDistance, @Nullable Comparator<RoadSegment> roadSegmentPrioritizer) {
        if (currentDistance >= approximateDistance) return currentPath;

        List<Tuple2d<RoadSegment, Lane>> possibleRoadSegments = new ArrayList<>();
        List<Tuple2d<RoadSegment, Lane>> possibleRoadSegmentsWithLaneChange = new ArrayList<>();
        Node currentNode = currentRoadSegment.getSecondNode();

        for (RoadSegment adj : currentNode.getAdjacentRoadSegments()) {
            if (adj.getSecondNode().equals(currentNode)) continue;
            if (!Pathing.canRoadSegmentBePathed(adj, vehicle)) continue;

            if (avoidDuplicateNodes) {
                boolean isDuplicate = false;
                for (RoadSegment rs : currentPath) {
                    // A candidate is skipped when its end node already appears on any segment in
                    // the path. The start segment is not in currentPath, so its nodes are not
                    // checked.
                    if (rs.hasNode(adj.getSecondNode())) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (isDuplicate) continue;
            }

            // Every lane of the current segment is tried, not just currentLane, so one segment can
            // appear several times with different lanes. With tryAvoidingLaneChanges false, every
            // pairing lands in the first list.
            for (int lane = 0; lane < currentRoadSegment.getNumberLanes(); lane++) {
                Lane adjLane = adj.getLaneDynamically(currentRoadSegment, lane);
                if (adjLane == null) continue;

                if (!tryAvoidingLaneChanges || adjLane.getLaneIndex() == currentLane) {
                    possibleRoadSegments.add(new Tuple2d<>(adj, adjLane));
                } else {
                    possibleRoadSegmentsWithLaneChange.add(new Tuple2d<>(adj, adjLane));
                }
            }
        }

        Tuple2d<RoadSegment, Lane> nextRoadSegment = null;
        if (!possibleRoadSegments.isEmpty()) {
            if (roadSegmentPrioritizer != null) {
                // Collections.sort is stable, so candidates the comparator treats as equal keep
                // their discovery order, and the one ordered first is taken.
                Collections.sort(possibleRoadSegments, (r1, r2) -> roadSegmentPrioritizer.compare(r1.getFirst(), r2.getFirst()));
            } else {
                Collections.shuffle(possibleRoadSegments);
            }
            nextRoadSegment = possibleRoadSegments.get(0);
        } else if (!possibleRoadSegmentsWithLaneChange.isEmpty()) {
            if (roadSegmentPrioritizer != null) {
                Collections.sort(possibleRoadSegmentsWithLaneChange, (r1, r2) -> roadSegmentPrioritizer.compare(r1.getFirst(), r2.getFirst()));
            } else {
                Collections.shuffle(possibleRoadSegmentsWithLaneChange);
            }
            nextRoadSegment = possibleRoadSegmentsWithLaneChange.get(0);
        }

        if (nextRoadSegment != null) {
            currentPath.add(nextRoadSegment.getFirst());
        }

        // The chosen lane's index becomes the current lane for the next step, which decides which
        // candidates count as lane-keeping.
        return nextRoadSegment != null ? buildRandomPathFromRoadSegment(vehicle, nextRoadSegment.getFirst(), nextRoadSegment.getSecond().getLaneIndex(), approximateDistance, tryAvoidingLaneChanges, avoidDuplicateNodes, currentPath, currentDistance + nextRoadSegment.getFirst().getMinLength(), roadSegmentPrioritizer) : currentPath;
    }

    /**
     * Returns the original path unchanged when length is not positive or the path end lies on no
     * route segment from currentRoadSegmentIndex onward. Otherwise it returns a new Path with the
     * existing instructions followed by the extension.
     */
    public static Path extendPathAlongRoute(Route route, int currentRoadSegmentIndex, Path currentPath, Location pathEnd, double length) {
        if (length <= 0) return currentPath;

        PathableLocation locationAtPathEnd = null;
        for (int i = currentRoadSegmentIndex; i < route.getRoadSegments().size(); i++) {
            RoadSegment rs = route.getRoadSegments().get(i);
            locationAtPathEnd = rs.getPathableLocation(pathEnd.x, pathEnd.z);

            if (locationAtPathEnd != null) break;
        }
        if (locationAtPathEnd == null) return currentPath;

        List<PathingInstruction> pathExtensions = new ArrayList<>();
        double distanceTravelled = 0;

        // The extension starts from the matched segment's index in the route, found with
        // route.indexOf.
        int pathEndRoadSegmentIndex = route.indexOf(locationAtPathEnd.getRoadSegment());
        int currentLane = locationAtPathEnd.getLane();

        for (int i = pathEndRoadSegmentIndex; i < route.getRoadSegments().size(); i++) {
            RoadSegment roadSegment = route.getRoadSegments().get(i);
            // Each segment is looked up with the lane index reached on the previous segment,
            // starting from the one found at the path end. The first segment is its own predecessor.
            Lane lane = roadSegment.getLaneDynamically(i > pathEndRoadSegmentIndex ? route.getRoadSegments().get(i - 1) : roadSegment, currentLane);
            if (lane == null) break;
            currentLane = lane.getLaneIndex();

            float startProgress = i == pathEndRoadSegmentIndex ? locationAtPathEnd.getLaneProgress() : 0;
            float endProgress;

            double distanceLeftOnLane = lane.length() - lane.length() * startProgress;
            distanceTravelled += distanceLeftOnLane;

            // Example: with length 30 and lanes of 20 and 40 starting at progress 0, the first
            // lane ends at 1 with a total of 20. The second brings the total to 60, so it ends at
            // (30 - 20) / 40 = 0.25.
            if (distanceTravelled <= length) {
                endProgress = 1;
            } else {
                double overshoot = length - (distanceTravelled - lane.length());
                endProgress = (float) (overshoot / lane.length());
            }

            pathExtensions.add(lane.getLaneArea().createPathingInstruction((byte) 1, startProgress, endProgress));

            // The loop also ends when a lane cannot be resolved or the route runs out, so the
            // extension may fall short of length.
            if (distanceTravelled >= length) break;
        }

        List<PathingInstruction> pathingInstructions = new ArrayList<>(currentPath.getInstructions());
        pathingInstructions.addAll(pathExtensions);
        return new Path(pathingInstructions);
    }

    public static double getPlanningAheadDistance(Vehicle vehicle) {
        // The sum of stopping distance, twenty times getSpeedLimitMPT(), the position-to-front
        // offset and the raw gap to the next obstacle.
        return vehicle.getStoppingDistance() + vehicle.getSpeedLimitMPT() * 20 + vehicle.getDistancePositionToFront() + vehicle.rawDistanceFrontToObstacle();
    }

    /**
     * Returns the total distance reachable while allowing lane changes in one direction, the
     * distance covered before the first change was needed, and the number of changes. The local
     * class gives the lambda a mutable field to write.
     */
    public static Tuple3d<Double, Double, Integer> calculateDistanceLeftOnLane(Route route, int currentRoadSegmentIndex, int currentLane, float laneProgress, boolean attemptLeftLaneChanges) {
        class LaneChangeTracker {
            double distanceTravelledWithoutLaneChanges = 0;

            Tuple3d<Double, Double, Integer> calc() {
                // The stop predicate always returns false, so travel continues until the route
                // ends or no lane can be reached.
                RouteTraveller traveller = travelRoute(route, currentRoadSegmentIndex, currentLane, laneProgress, t -> {
                    // Only updated while no change has been made, so it keeps the total at the
                    // last segment reached in the starting lane chain.
                    if (t.laneChangesMade == 0) distanceTravelledWithoutLaneChanges = t.distanceTravelledTotal;
                    return false;
                }, (curLane, newLane) -> newLane < curLane == attemptLeftLaneChanges); //we're going left, curLane is 2 & newLane is 1

                return new Tuple3d<>(traveller.distanceTravelledTotal, distanceTravelledWithoutLaneChanges, traveller.laneChangesMade);
            }
        }

        return new LaneChangeTracker().calc();
    }

    public static boolean isNodeWithinDistanceOnRouteInLane(double maxDistance, Route route, int currentRoadSegmentIndex, int currentLane, float laneProgress, @Nullable BiPredicate<Lane, Node> nodeChecker) {
        // With a null nodeChecker, no node can be found, so this returns false.
        return calculateDistanceToNodeOnRouteInLane(route, currentRoadSegmentIndex, currentLane, laneProgress, maxDistance, nodeChecker).getFirst() != null;
    }

    public static Tuple3d<Node, Double, List<Lane>> calculateDistanceToNodeOnRouteInLane(Route route, int currentRoadSegmentIndex, int currentLane, float laneProgress, double maxCheckDistance, @Nullable BiPredicate<Lane, Node> nodeChecker) {
        List<Lane> travelledLanes = new ArrayList<>();
        // A one-element array lets the lambda record the node it found.
        Node[] foundNode = new Node[1];
        RouteTraveller endTraveller = travelRouteNoLaneChanges(route, currentRoadSegmentIndex, currentLane, laneProgress, traveller -> {
            travelledLanes.add(traveller.lane);
            // The lane is recorded before the limit check, so the lane that crosses
            // maxCheckDistance is included, but its end node is never tested.
            if (traveller.distanceTravelledTotal >= maxCheckDistance) return true;
            // The node checked is the second node of each lane's segment, meaning the node reached
            // at the end of that segment.
            Node node = traveller.lane.getRoadSegment().getSecondNode();
            if (nodeChecker != null && nodeChecker.test(traveller.lane, node)) {
                foundNode[0] = node;
                return true;
            }
            return false;
        });
        return new Tuple3d<>(foundNode[0], endTraveller.distanceTravelledTotal, travelledLanes);
    }
}
