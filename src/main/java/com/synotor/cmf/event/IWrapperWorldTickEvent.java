/*
 * Listener that receives a wrapped world and the phase of that world's tick.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.world.WrapperWorld;

public interface IWrapperWorldTickEvent {
	public void event(WrapperWorld wrapperWorld, EventPhase phase);
}
