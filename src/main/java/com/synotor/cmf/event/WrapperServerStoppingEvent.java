/*
 * Callback interface whose one method takes the list of worlds.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.world.WrapperWorld;

import java.util.List;

public interface WrapperServerStoppingEvent {
    void event(List<WrapperWorld> worlds);
}
