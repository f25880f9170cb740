package com.synotor.cmf.event;

/**
 * Handed to the mod's handlers of one wrapper event; CMFEvents and CMFClientInput read it back
 * after all handlers ran and cancel the game's event when a handler set it. Starts not cancelled.
 */
public class EventState {

    private boolean cancelled = false;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
