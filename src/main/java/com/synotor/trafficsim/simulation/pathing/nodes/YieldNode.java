/*
 * Pairs a position with the YieldData governing yielding to it; both references are final, but the
 * YieldData object is stored as given and stays mutable.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.cmf.util.Vector3i;

public class YieldNode {

    private final Vector3i position;
    private final YieldData yieldData;

    public YieldNode(Vector3i position, YieldData yieldData) {
        this.position = position;
        this.yieldData = yieldData;
    }

    public Vector3i getPosition() {
        return position;
    }

    public YieldData getYieldData() {
        return yieldData;
    }
}
