/*
 * Callback interface whose one method takes only the EventPhase of the tick.
 */
package com.synotor.cmf.event;

public interface WrapperServerTickEvent {
    void event(final EventPhase phase);
}
