/*
 * A state reason passing its message and obstacle up to ObstacleOnPathStateReason and adding a
 * final YieldData. Callers get both the obstacle to yield to and the yield details from one
 * object.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldData;

public class YieldStateReason extends ObstacleOnPathStateReason {

    private final YieldData yieldData;

    public YieldStateReason(String message, Obstacle obstacleToYieldTo, YieldData yieldData) {
        super(message, obstacleToYieldTo);
        this.yieldData = yieldData;
    }

    public YieldData getYieldData() {
        return yieldData;
    }

}
