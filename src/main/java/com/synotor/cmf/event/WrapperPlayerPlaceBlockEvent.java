/*
 * Called when a server player places a block. Marking the shared EventState cancelled cancels the
 * placement.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.BlockPos;

public interface WrapperPlayerPlaceBlockEvent {
    void event(WrapperPlayer player, WrapperBlockState blockState, BlockPos placePos, EventState eventState);
}
