/*
 * Listener that receives the list of wrapped worlds when the server stops.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.world.WrapperWorld;

import java.util.List;

public interface IWrapperServerStoppingEvent {
	public void event(List<WrapperWorld> worlds);
}
