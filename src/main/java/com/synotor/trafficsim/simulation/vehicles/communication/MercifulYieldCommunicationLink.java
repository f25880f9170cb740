package com.synotor.trafficsim.simulation.vehicles.communication;

import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

// Asks the receiver to hold back before the nodes that the sender's stop node yields to.
// Expires once the sender is no longer on a road segment touching the stop node.
public class MercifulYieldCommunicationLink extends VehicleCommunicationLink {

    private final Node stopNode;

    public MercifulYieldCommunicationLink(MovingObstacle sender, MovingObstacle receiver, Node stopNode) {
        super(sender, receiver);
        this.stopNode = stopNode;
    }

    @Override
    protected boolean checkExpired() {
        if (this.sender instanceof Vehicle v) {
            // A removed sender, or one with no route, ends the link at once.
            if (v.isRemoved() || v.getRoute() == null) return true;
            RoadSegment cur = v.getCurrentRoadSegment();
            // Either end of the current segment counts, so the link holds while approaching the
            // stop node and while leaving it.
            return !cur.getSecondNode().equals(stopNode) && !cur.getFirstNode().equals(stopNode);
        }
        return false;
    }

    @Override
    public boolean ignoreObstacleWhenAccepted() {
        return true;
    }

    @Override
    protected int getAutoExpirationTicks() {
        // Accepted links last at most 300 ticks, unless checkExpired ends them sooner.
        return 300;
    }

    public Node getStopNode() {
        return stopNode;
    }

}
