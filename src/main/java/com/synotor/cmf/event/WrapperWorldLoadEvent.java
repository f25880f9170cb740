/*
 * Callback interface whose one method takes the single WrapperWorld concerned.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.world.WrapperWorld;

public interface WrapperWorldLoadEvent {
    void event(WrapperWorld world);
}
