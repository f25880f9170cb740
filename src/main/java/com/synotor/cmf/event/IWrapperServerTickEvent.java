/*
 * Listener that server tick handling calls with an EventPhase value.
 */
package com.synotor.cmf.event;

public interface IWrapperServerTickEvent {
	 public void event(EventPhase phase);
}
