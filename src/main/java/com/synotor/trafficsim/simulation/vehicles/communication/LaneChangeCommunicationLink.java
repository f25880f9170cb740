package com.synotor.trafficsim.simulation.vehicles.communication;

import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.List;

/**
 * Expires once the sender is removed or leaves originLane. Once accepted, the link also expires
 * after 200 ticks.
 */
public class LaneChangeCommunicationLink extends VehicleCommunicationLink {

    private final Lane originLane;

    public LaneChangeCommunicationLink(MovingObstacle sender, MovingObstacle receiver, Lane originLane) {
        super(sender, receiver);
        this.originLane = originLane;
    }

    @Override
    protected boolean checkExpired() {
        if (this.sender instanceof Vehicle v) {
            // Bounds check keeps getLaneByIndex from ever getting an out-of-range lane index.
            if (v.isRemoved() || v.getLane() < 0 || v.getLane() >= v.getCurrentRoadSegment().getNumberLanes()) return true;
            if (v.getCurrentRoadSegment().getLaneByIndex(v.getLane()) != originLane) return true;
        }
        return false;
    }

    /**
     * How far ego's front may travel before it reaches the sender's rear, measured along ego's
     * route as VehicleCommunicationHandler does for lane change links. Null when the sender is
     * not on a road or its segment's end node is not within 100 blocks of ego's route.
     */
    protected Double calculateMaxLaneChangeDistance(Vehicle ego, Vehicle sender) {
        if (sender.getCurrentPathableLocation() == null) return null;

        Tuple3d<Node, Double, List<Lane>> tuple = Routing.calculateDistanceToNodeOnRouteInLane(ego.getRoute(),
                ego.getCurrentRoadSegmentIndex(), ego.getLane(), ego.getLaneProgress(), 100.0,
                ((lane, node) -> node.equals(sender.getCurrentPathableLocation().getRoadSegment().getSecondNode())));

        if (tuple.getFirst() == null) return null;

        // The last lane on ego's way to the node, looked up on the sender's segment. A missing
        // lane counts as length 0.
        Lane nextLane = sender.getCurrentRoadSegment().getLaneByIndex(
                tuple.getThird().get(tuple.getThird().size() - 1).getLaneIndex());
        double laneLength = (nextLane != null ? nextLane.length() : 0);

        return tuple.getSecond() - (1F - sender.getLaneProgress()) * laneLength
                - sender.getType().length / 2.0 - ego.getDistancePositionToFront();
    }

    @Override
    public boolean ignoreObstacleWhenAccepted() {
        return true;
    }

    @Override
    protected int getAutoExpirationTicks() {
        return 200;
    }

}
