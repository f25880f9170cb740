/*
 * Listener that receives the placing player, the state of the block placed against, and the
 * position passed as worldIn.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.BlockPos;

public interface IWrapperPlayerPlaceBlockEvent {

	public void event(WrapperPlayer wrapperPlayer, WrapperBlockState placedAgainst, BlockPos worldIn);
}
