package com.synotor.cmf.event;

import com.synotor.cmf.world.WrapperWorld;

/**
 * Listener that receives each wrapped world that is loaded.
 */
public interface IWrapperWorldLoadEvent {
	public void event(WrapperWorld wrapperWorld);
}
