/*
 * Listener for a player's right click with an item; it receives the stack and a block position.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.BlockPos;

public interface IWrapperPlayerRightClickItemEvent {
	 public void event(WrapperPlayer wrapperPlayer, WrapperItemStack wis, BlockPos blockPos);
}
