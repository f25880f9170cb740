package com.synotor.trafficsim.simulation.vehicles.communication;

import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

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

    @Override
    public boolean ignoreObstacleWhenAccepted() {
        return true;
    }

    @Override
    protected int getAutoExpirationTicks() {
        return 200;
    }

}
