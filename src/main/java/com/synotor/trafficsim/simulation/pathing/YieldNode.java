/*
 * Pairs a yield type with the block position it applies to; both are fixed at construction and
 * only read afterwards.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.BlockPos;

public class YieldNode {

    private final YieldType yieldType;
    private final BlockPos position;

    public YieldNode(YieldType yieldType, BlockPos position) {
        this.yieldType = yieldType;
        this.position = position;
    }

    public YieldType getYieldType() {
        return yieldType;
    }

    public BlockPos getPosition() {
        return position;
    }

}
