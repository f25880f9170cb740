/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.synotor.cmf.event;

public interface WrapperServerAboutToStartEvent {
    void event();
}
