/*
 * Callback through which a screen hands a chosen block position back.
 */
package com.synotor.trafficsim.client.screen.interfaces;

import com.synotor.cmf.util.BlockPos;

public interface BlockPosReceiver {

    void setBlockPos(BlockPos pos);
}
