/*
 * Callback given the raw key code of each keyboard input event on the client.
 */
package com.synotor.cmf.event;

public interface WrapperKeyInputEvent {
    void event(int keyCode);
}
