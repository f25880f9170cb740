/*
 * Holds a mutable speed limit in km/h together with the fixed position of its owner; Node stores
 * one as its generated fallback limit.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.cmf.util.Vector3i;

public class SpeedLimitContainer {
    private final Vector3i owner;
    private double speedLimitKMH;
    public SpeedLimitContainer(Vector3i owner, double speedLimitKMH) {
        this.owner = owner;
        this.speedLimitKMH = speedLimitKMH;
    }

    public double getSpeedLimitKMH() {
        return speedLimitKMH;
    }

    public void setSpeedLimitKMH(double speedLimitKMH) {
        this.speedLimitKMH = speedLimitKMH;
    }

    public Vector3i getOwner() {
        return owner;
    }
}
