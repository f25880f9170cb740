/*
 * Listener for a player's right click on a block; it receives the block position and the face
 * direction.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperDirection;

public interface IWrapperPlayerRightClickBlockEvent {

	public void event(WrapperPlayer wrapperPlayer, BlockPos blockPos, WrapperDirection wrapperDirection);
}
