package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

import com.synotor.trafficsim.simulation.collision.Obstacle;

/**
 * Also carries the obstacle found on the path, which is fixed at construction and exposed by
 * getObstacle.
 */
public class ObstacleOnPathStateReason extends StateReason {

    private final Obstacle obstacle;

    public ObstacleOnPathStateReason(String message, Obstacle obstacle) {
        super(message);
        this.obstacle = obstacle;
    }

    public Obstacle getObstacle() {
        return obstacle;
    }

}
