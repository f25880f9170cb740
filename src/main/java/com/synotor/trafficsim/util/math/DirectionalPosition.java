/*
 * Adds an integer rotation to a position, given directly or copied from a node, and turns it into
 * a yaw value.
 */
package com.synotor.trafficsim.util.math;

import com.synotor.trafficsim.simulation.pathing.nodes.Node;

public class DirectionalPosition extends Position {
    protected int rotation;

    public DirectionalPosition(int x, int y, int z, int rotation) {
        super(x, y, z);
        this.rotation = rotation;
    }

    public DirectionalPosition(Node n) {
        super(n.getX(), n.getY(), n.getZ());
        this.rotation = n.getRotationInt();
    }

    public int getRotationInt() {
        return this.rotation;
    }

    public double getYaw() {
        // Each rotation step adds 22.5, so rotation 4 gives 90.0.
        return 22.5 * rotation;
    }
}
