/*
 * Callback interface whose one method takes the world, a renderer and a partial-tick float, so a
 * lambda can implement it.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.world.WrapperWorld;

public interface WrapperRenderWorldLastEvent {
    void event(WrapperWorld world, Renderer renderer, float partialTicks);
}
