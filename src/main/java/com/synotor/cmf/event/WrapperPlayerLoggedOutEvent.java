/*
 * Callback given the wrapped player at logout, called only when WrapperWorld resolves a world.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.entity.WrapperPlayer;

public interface WrapperPlayerLoggedOutEvent {
    void event(WrapperPlayer player);
}
