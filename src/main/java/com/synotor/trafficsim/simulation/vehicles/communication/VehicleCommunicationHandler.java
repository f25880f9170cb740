package com.synotor.trafficsim.simulation.vehicles.communication;

import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldNode;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds link requests received from other vehicles and links ego has sent. From the received ones
 * it works out how far ego may drive.
 */
public class VehicleCommunicationHandler {

    // Incoming communication requests
    private List<VehicleCommunicationLink> receivedCommunicationLinks = new ArrayList<>();
    // Established, outgoing communication links
    private List<VehicleCommunicationLink> sentCommunicationLinks = new ArrayList<>();
    
    private final Vehicle ego;

    private Tuple2d<VehicleCommunicationLink, Double> lastCalculatedMaxPathingDistance = new Tuple2d<>();

    public VehicleCommunicationHandler(Vehicle ego) {
        this.ego = ego;
    }

    public void tick() {
        // Iterates a copy so expired links can be removed inside the loop. Only received links are
        // ticked here; sent links are only dropped once expired.
        for (VehicleCommunicationLink link : new ArrayList<>(receivedCommunicationLinks)) {
            link.tick();
            if (link.isExpired()) {
                receivedCommunicationLinks.remove(link);
            }
        }

        for (VehicleCommunicationLink link : new ArrayList<>(sentCommunicationLinks)) {
            if (link.isExpired()) {
                sentCommunicationLinks.remove(link);
            }
        }
    }

    /**
     * True only for a moving obstacle that is the receiver of an accepted, unexpired link sent by
     * ego whose type allows ignoring. Receivers are matched by obstacle identifier.
     */
    public boolean canObstacleBeIgnored(Obstacle obstacle) {
        if (!(obstacle instanceof MovingObstacle)) return false;

        for (VehicleCommunicationLink link : sentCommunicationLinks) {
            if (link.ignoreObstacleWhenAccepted() && link.isAccepted() && !link.isExpired()) {
                if (link.getReceiver().getObstacleIdentifier().equals(obstacle.getObstacleIdentifier())) {
                    return true;
                }
            }
        }

        return false;
    }

    // A request equal to one already received (same link type and sender) is refused
    public boolean sendComLinkRequest(VehicleCommunicationLink request) {
        // equals compares only link class and sender identifier. A second request from the same
        // sender and of the same type is refused until the first expires and is removed.
        for (VehicleCommunicationLink l : receivedCommunicationLinks) {
            if (l.equals(request)) {
                return false;
            }
        }
        receivedCommunicationLinks.add(request);
        return true;
    }

    public void establishCommunicationLink(VehicleCommunicationLink link) {
        sentCommunicationLinks.add(link);
    }

    public boolean calculateMaxPathingDistanceAndUpdateLinks() {
        // Reset on every call: with no limiting link, the distance is Double.MAX_VALUE and the
        // cause is null.
        lastCalculatedMaxPathingDistance = new Tuple2d<>(null, Double.MAX_VALUE);

        if (ego.getRoute() == null || ego.getCurrentPathableLocation() == null) return true;

        for (VehicleCommunicationLink link : receivedCommunicationLinks) {
            // Rejected links never come back into play. They only wait in the list until they
            // expire.
            if (link.isRejected()) continue;

            if (!(link.getSender() instanceof Vehicle)) continue;
            Vehicle vehicle = (Vehicle) link.getSender();

            if (link instanceof LaneChangeCommunicationLink) {
                if (vehicle.getCurrentPathableLocation() == null) continue;

                // Find node of vehicle we're trying to not hit
                Tuple3d<Node, Double, List<Lane>> tuple = Routing.calculateDistanceToNodeOnRouteInLane(ego.getRoute(),
                        ego.getCurrentRoadSegmentIndex(), ego.getLane(), ego.getLaneProgress(), 100.0,
                        ((lane, node) -> node.equals(vehicle.getCurrentPathableLocation().getRoadSegment().getSecondNode())));

                // Null check
                if (tuple.getFirst() == null) continue;

                // Takes the lane index of the last lane on ego's path to the node and looks it up
                // on the sender's current segment. A missing lane counts as length 0.
                Lane nextLane = vehicle.getCurrentRoadSegment().getLaneByIndex(
                        tuple.getThird().get(tuple.getThird().size() - 1).getLaneIndex());

                // Example for the distance below: node 50 ahead, sender progress 0.25, lane 20
                // long gives 50 - 0.75*20 = 35. Subtracting half a sender 4 long (2) and ego's
                // front offset 2 gives 31.
                double laneLength = (nextLane != null ? nextLane.length() : 0);

                // Calculate true absolute position in which vehicle being lane changed for is in
                double distance = tuple.getSecond() - (1F - vehicle.getLaneProgress()) * laneLength
                        - vehicle.getType().length / 2.0 - ego.getDistancePositionToFront();

                // Only the smallest distance over all links is kept. A later link with an equal
                // distance does not replace the earlier one.
                if (distance < lastCalculatedMaxPathingDistance.getSecond()) {
                    // Accepted links clamp at 0, so a point already passed never gives a negative
                    // limit.
                    if (link.isAccepted()) {
                        updateLCMPD(link, Math.max(0.0, distance));
                    } else if (distance >= ego.getStoppingDistance()) {
                        // Accept link, and use whatever distance this vehicle currently has to drive forward
                        link.setAccepted();
                        updateLCMPD(link, distance);
                    }
                }
            } else if (link instanceof MercifulYieldCommunicationLink) {
                MercifulYieldCommunicationLink mercifulLink = (MercifulYieldCommunicationLink) link;

                Set<Vector3i> yieldNodes = new HashSet<>();
                for (YieldNode y : mercifulLink.getStopNode().getNodesToYieldTo()) {
                    yieldNodes.add(y.getPosition());
                }

                // Find the first node on the route that the stop node yields to
                Tuple3d<Node, Double, List<Lane>> tuple = Routing.calculateDistanceToNodeOnRouteInLane(ego.getRoute(),
                        ego.getCurrentRoadSegmentIndex(), ego.getLane(), ego.getLaneProgress(), 100.0,
                        ((lane, node) -> yieldNodes.contains(node)));

                // Null check
                if (tuple.getFirst() == null) continue;

                // Distance from the front of this vehicle to that node
                double distance = tuple.getSecond() - ego.getDistancePositionToFront();

                // A merciful link is accepted only if ego can still stop before the node.
                if (distance < lastCalculatedMaxPathingDistance.getSecond()) {
                    if (link.isAccepted()) {
                        updateLCMPD(link, Math.max(0.0, distance));
                    } else if (distance >= ego.getStoppingDistance()) {
                        // Accept link, and use whatever distance this vehicle currently has to drive forward
                        link.setAccepted();
                        updateLCMPD(link, distance);
                    }
                }
            }

            // Reached only when no continue fired. Links skipped above stay pending and are tried
            // again next call. A link that was reached but not accepted is rejected for good, even
            // if it lost only to a shorter distance.
            if (!link.isAccepted()) {
                link.setRejected();
            }
        }

        return true;
    }

    private void updateLCMPD(VehicleCommunicationLink link, double dist) {
        lastCalculatedMaxPathingDistance.setFirst(link);
        lastCalculatedMaxPathingDistance.setSecond(dist);
    }

    // Returns, in blocks relative to the vehicles progress in the road segment
    // the distance to stop at at maximum in order to keep the current calculated path
    // true.
    // All communication links from other nearby vehicles to the vehicle this handler belongs to
    // will affect this.
    public double getMaxPathingDistance() {
        // Double.MAX_VALUE means no link limits the vehicle.
        return lastCalculatedMaxPathingDistance.getSecond();
    }

    public VehicleCommunicationLink getPathingDistanceCause() {
        return lastCalculatedMaxPathingDistance.getFirst();
    }

}
