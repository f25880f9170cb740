/*
 * A plain node whose only addition to Node is reporting NodeType.MERGING as its type.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.trafficsim.simulation.pathing.NodeType;

public class MergingNode extends Node {

    public MergingNode(int blockX, int blockY, int blockZ, int rotation, double offsetX, double offsetY, double offsetZ) {
        super(blockX, blockY, blockZ, rotation, offsetX, offsetY, offsetZ);
    }

    @Override
    public NodeType getType() {
        return NodeType.MERGING;
    }
}
