/*
 * Declares a getter and setter so callers can read and replace a block position.
 */
package com.synotor.trafficsim.client.screen.interfaces;

import com.synotor.cmf.util.BlockPos;

public interface EditableBlockPosition {
    BlockPos getBlockPos();
    void setBlockPos(BlockPos position);
}
