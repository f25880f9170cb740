/*
 * Listener that receives the wrapped world, a renderer whose pose stack it draws with, and the
 * partial tick value.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.client.render.ISimpleRenderer;
import com.synotor.cmf.world.WrapperWorld;

public interface IWrapperRenderWorldLastEvent {
	 public void event(WrapperWorld wrapperWorld, ISimpleRenderer matrixStack,  float partialTicks);
}
