/*
 * Scroll callback; marking the given EventState cancelled cancels the underlying scroll event.
 */
package com.synotor.cmf.event;

public interface WrapperMouseScrollEvent {
    void event(MouseEventData data, EventState state);
}
