/*
 * Holds what an ego vehicle knows about its route ahead: the next traffic light, yield point and
 * max-capacity point, plus per-lane travel distances. Each of the three features is stored as a
 * road segment, its index on the route and a node, and has its own per-lane distance cache. A
 * distance is computed on first request by Routing.calculateDistanceToNodeOnRouteInLane from the
 * ego's route, segment index and lane progress at that moment. The value is then reused until the
 * matching setter clears that feature's cache, even if the ego has moved since.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.HashMap;
import java.util.Map;

public class UpcomingRouteInformation {

    /**
     * Immutable per-lane result of a lane-distance calculation; a value of -1 in every number
     * field marks a lane with no computed data.
     */
    public static class TravelDistanceData {
        private final double distanceTravelledWithLaneChanges;
        private final double distanceTravelledInLane;
        private final int numberLaneChanges;
        private final boolean isLeftLaneChanges;

        /**
         * Private, so only the outer class creates instances, either from Routing results or as
         * the -1 placeholder.
         */
        private TravelDistanceData(double distanceTravelledWithLaneChanges, double distanceTravelledInLane, int numberLaneChanges, boolean isLeftLaneChanges) {
            this.distanceTravelledWithLaneChanges = distanceTravelledWithLaneChanges;
            this.distanceTravelledInLane = distanceTravelledInLane;
            this.numberLaneChanges = numberLaneChanges;
            this.isLeftLaneChanges = isLeftLaneChanges;
        }

        public double getDistanceTravelledWithLaneChanges() {
            return distanceTravelledWithLaneChanges;
        }

        public double getDistanceTravelledInLane() {
            return distanceTravelledInLane;
        }

        public int getNumberLaneChanges() {
            return numberLaneChanges;
        }

        public boolean isLeftLaneChanges() {
            return isLeftLaneChanges;
        }

        /**
         * Orders by distance with lane changes, ascending, using exact double equality. On a tie,
         * fewer lane changes compares greater: both at 50.0 with this at 1 change and ptd at 3
         * gives -Integer.compare(1, 3) = 1, so taking the maximum prefers the lane needing fewer
         * changes.
         */
        public int compareWithLaneChanges(TravelDistanceData ptd) {
            if(this.distanceTravelledWithLaneChanges == ptd.distanceTravelledWithLaneChanges) {
                return -Integer.compare(this.numberLaneChanges, ptd.numberLaneChanges);
            }

            return Double.compare(this.distanceTravelledWithLaneChanges, ptd.distanceTravelledWithLaneChanges);
        }
    }

    /**
     * Keyed by lane index of the ego's current road segment. It is fully rebuilt by
     * updateDistanceLeftOnLaneMap and also receives placeholders from getLaneTravelDistanceData.
     */
    private Map<Integer, TravelDistanceData> distanceLeftOnLaneMap = new HashMap<>();

    private RoadSegment trafficLightRoadSegment;
    private int trafficLightRoadSegmentIndex;
    private Node trafficLightNode;
    /**
     * Lazy cache of distance to trafficLightNode by lane index. It is emptied whenever a new
     * traffic light is set.
     */
    private Map<Integer, Double> distanceToTrafficLightNodeMap = new HashMap<>();

    private RoadSegment yieldRoadSegment;
    private int yieldRoadSegmentIndex;
    private Node yieldNode;
    private Map<Integer, Double> distanceToYieldNodeMap = new HashMap<>();

    private RoadSegment maxCapacityRoadSegment;
    private int maxCapacityRoadSegmentIndex;
    private Node maxCapacityNode;
    private Map<Integer, Double> distanceToMaxCapacityNodeMap = new HashMap<>();

    /**
     * Clearing the cache here is what keeps distances from a previous light, or an earlier ego
     * position, from being returned. Passing a null node makes hasTrafficLight report false.
     */
    void setUpcomingTrafficLight(RoadSegment trafficLightRoadSegment, int trafficLightRoadSegmentIndex, Node trafficLightNode) {
        this.trafficLightRoadSegment = trafficLightRoadSegment;
        this.trafficLightRoadSegmentIndex = trafficLightRoadSegmentIndex;
        this.trafficLightNode = trafficLightNode;
        this.distanceToTrafficLightNodeMap.clear();
    }

    /**
     * Only the node is tested, so the segment and index fields may hold values from an earlier
     * call.
     */
    boolean hasTrafficLight() {
        return trafficLightNode != null;
    }

    RoadSegment getTrafficLightRoadSegment() {
        return trafficLightRoadSegment;
    }

    int getTrafficLightRoadSegmentIndex() {
        return trafficLightRoadSegmentIndex;
    }

    Node getTrafficLightNode() {
        return trafficLightNode;
    }

    /**
     * Only the second element of the Routing result is kept. The lambda compares nodes with equals
     * against trafficLightNode, so the search looks for that exact node along the route in the
     * given lane.
     */
    double getDistanceToTrafficLightNode(Vehicle ego, int laneIndex) {
        double result;

        if(!this.distanceToTrafficLightNodeMap.containsKey(laneIndex)) {
            result = Routing.calculateDistanceToNodeOnRouteInLane(
                    ego.getRoute(),
                    ego.getCurrentRoadSegmentIndex(),
                    laneIndex,
                    ego.getLaneProgress(),
                    Double.MAX_VALUE,
                    (lane, n) -> n.equals(this.trafficLightNode)).getSecond();
            this.distanceToTrafficLightNodeMap.put(laneIndex, result);
        } else {
            result = this.distanceToTrafficLightNodeMap.get(laneIndex);
        }

        return result;
    }

    void setUpcomingYield(RoadSegment yieldRoadSegment, int yieldRoadSegmentIndex, Node yieldNode) {
        this.yieldRoadSegment = yieldRoadSegment;
        this.yieldRoadSegmentIndex = yieldRoadSegmentIndex;
        this.yieldNode = yieldNode;
        this.distanceToYieldNodeMap.clear();
    }

    boolean hasToYield() {
        return yieldNode != null;
    }

    RoadSegment getYieldRoadSegment() {
        return yieldRoadSegment;
    }

    int getYieldRoadSegmentIndex() {
        return yieldRoadSegmentIndex;
    }

    Node getYieldNode() {
        return yieldNode;
    }

    /**
     * Same lazy per-lane caching as the traffic light distance, matched against yieldNode and
     * reset by setUpcomingYield.
     */
    double getDistanceToYieldNode(Vehicle ego, int laneIndex) {
        double result;

        if(!this.distanceToYieldNodeMap.containsKey(laneIndex)) {
            result = Routing.calculateDistanceToNodeOnRouteInLane(
                    ego.getRoute(),
                    ego.getCurrentRoadSegmentIndex(),
                    laneIndex,
                    ego.getLaneProgress(),
                    Double.MAX_VALUE,
                    (lane, n) -> n.equals(this.yieldNode)).getSecond();
            this.distanceToYieldNodeMap.put(laneIndex, result);
        } else {
            result = this.distanceToYieldNodeMap.get(laneIndex);
        }

        return result;
    }

    void setUpcomingMaxCapacityRoadSegment(RoadSegment maxCapacityRoadSegment, int maxCapacityRoadSegmentIndex, Node maxCapacityNode) {
        this.maxCapacityRoadSegment = maxCapacityRoadSegment;
        this.maxCapacityRoadSegmentIndex = maxCapacityRoadSegmentIndex;
        this.maxCapacityNode = maxCapacityNode;
        this.distanceToMaxCapacityNodeMap.clear();
    }

    boolean hasMaxCapacityRoadSegment() {
        return maxCapacityNode != null;
    }

    RoadSegment getMaxCapacityRoadSegment() {
        return maxCapacityRoadSegment;
    }

    int getMaxCapacityRoadSegmentIndex() {
        return maxCapacityRoadSegmentIndex;
    }

    Node getMaxCapacityNode() {
        return maxCapacityNode;
    }

    /**
     * Same lazy per-lane caching, matched against maxCapacityNode and reset by
     * setUpcomingMaxCapacityRoadSegment.
     */
    double getDistanceToMaxCapacityNode(Vehicle ego, int laneIndex) {
        double result;

        if(!this.distanceToMaxCapacityNodeMap.containsKey(laneIndex)) {
            result = Routing.calculateDistanceToNodeOnRouteInLane(
                    ego.getRoute(),
                    ego.getCurrentRoadSegmentIndex(),
                    laneIndex,
                    ego.getLaneProgress(),
                    Double.MAX_VALUE,
                    (lane, n) -> n.equals(this.maxCapacityNode)).getSecond();
            this.distanceToMaxCapacityNodeMap.put(laneIndex, result);
        } else {
            result = this.distanceToMaxCapacityNodeMap.get(laneIndex);
        }

        return result;
    }

    TravelDistanceData getLaneTravelDistanceData(int laneIndex) {
        // For a lane not filled by the last update, a placeholder with -1 values is stored and
        // returned. Later calls get that same instance until the next update clears the map.
        return this.distanceLeftOnLaneMap.computeIfAbsent(laneIndex, k -> new TravelDistanceData(-1, -1, -1, true));
    }

    void updateDistanceLeftOnLaneMap(Vehicle ego) {
        this.distanceLeftOnLaneMap.clear();

        // Covers lanes 0 to getNumberLanes() - 1 of the current segment only; a lane index outside
        // this range gets the placeholder.
        for(int laneIndex = 0; laneIndex < ego.getCurrentRoadSegment().getNumberLanes(); laneIndex++) {

            // The ego's own lane and every lower index check left lanes; higher indices do not.
            // With the ego in lane 2, lanes 0 to 2 pass true and lane 3 passes false. The same
            // flag is stored as isLeftLaneChanges.
            final boolean checkLeftLanes = laneIndex <= ego.getLane();

            final Tuple3d<Double, Double, Integer> tuple = Routing.calculateDistanceLeftOnLane(
                    ego.getRoute(),
                    ego.getCurrentRoadSegmentIndex(),
                    laneIndex,
                    ego.getLaneProgress(),
                    checkLeftLanes);

            double distanceTravelledWithLaneChanges = tuple.getFirst();
            double distanceTravelledInLane = tuple.getSecond();
            int numberLaneChanges = tuple.getThird();

            // If the ego vehicle is currently traveling in the lane being checked,
            // then set the distanceTravelledWithLaneChanges to the distance travelled in the lane
            if(laneIndex == ego.getLane()) {
                distanceTravelledWithLaneChanges = distanceTravelledInLane;
            }

            this.distanceLeftOnLaneMap.put(
                    laneIndex,
                    new TravelDistanceData(distanceTravelledWithLaneChanges, distanceTravelledInLane, numberLaneChanges, checkLeftLanes));
        }
    }

}
