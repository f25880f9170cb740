/*
 * Callback for a player's right-click, given the player, the clicked block position and the face.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperDirection;

public interface IWrapperPlayerInteractRightEvent {

    void event(WrapperPlayer player, BlockPos clickedPos, WrapperDirection face);

}
