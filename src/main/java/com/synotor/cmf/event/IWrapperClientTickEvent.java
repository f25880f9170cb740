/*
 * Listener that client tick handling calls with an EventPhase value.
 */
package com.synotor.cmf.event;

public interface IWrapperClientTickEvent {
	 public void event(EventPhase phase);
}
