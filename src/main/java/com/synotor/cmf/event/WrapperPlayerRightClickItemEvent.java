/*
 * Callback for right-clicking with an item. It gets no EventState, so it cannot cancel the use.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;

public interface WrapperPlayerRightClickItemEvent {
    void event(WrapperPlayer player, WrapperItemStack itemStack, boolean mainHand);
}
