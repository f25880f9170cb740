/*
 * Tasks bound to a block position that a vehicle may need to reach.
 */
package com.synotor.trafficsim.simulation.pathing.tasks;

import com.synotor.cmf.util.BlockPos;

public interface StationaryTask {

    BlockPos getNodePosition();
    boolean mustPathToNode();
}
