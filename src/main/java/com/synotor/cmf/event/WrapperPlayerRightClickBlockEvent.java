/*
 * Right-click callback. The face may be null, and setting the shared EventState cancels the click
 * when the event allows it.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperDirection;

public interface WrapperPlayerRightClickBlockEvent {
    void event(WrapperPlayer player, BlockPos pos, WrapperDirection face, EventState state, boolean mainHand);
}
