/*
 * Callback run by the client tick bridge twice per client tick, once for each EventPhase.
 */
package com.synotor.cmf.event;

public interface WrapperClientTickEvent {
    void event(EventPhase phase);
}
