/*
 * Cancels every player placement of a TrafficNodeBlock, whatever the position or player, so such
 * blocks are never placed through this event.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.EventState;
import com.synotor.cmf.event.WrapperPlayerPlaceBlockEvent;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.block.TrafficNodeBlock;

public class OnPlayerPlaceBlock implements WrapperPlayerPlaceBlockEvent {
    @Override
    public void event(WrapperPlayer player, WrapperBlockState blockState, BlockPos blockPos, EventState eventState) {
        if (blockState.getBlock() instanceof TrafficNodeBlock) {
            eventState.setCancelled(true);
        }
    }
}
