/*
 * Left-click callback. The face may be null, and for block clicks, setting the EventState cancels
 * the click.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperDirection;

public interface WrapperPlayerLeftClickBlockEvent {
    void event(WrapperPlayer player, BlockPos pos, WrapperDirection face, boolean mainHand, EventState state);
}
