package com.synotor.trafficsim.block;

import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;

import java.util.List;

/**
 * Implementations may return an empty list when there is nothing to report.
 */
public interface InspectableBlock {
    /**
     * Builds inspection info for the block at the given position
     * @return The message lines
     */
    List<String> getInspectMessage(WrapperWorld world, BlockPos blockPos);
}
