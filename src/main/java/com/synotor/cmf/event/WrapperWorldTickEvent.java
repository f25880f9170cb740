/*
 * Callback interface whose one method takes a WrapperWorld and the EventPhase of its tick.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.world.WrapperWorld;

public interface WrapperWorldTickEvent {
    void event(WrapperWorld world, final EventPhase phase);
}
