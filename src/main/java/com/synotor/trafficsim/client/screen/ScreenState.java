/*
 * Enumerates screen states, each pairing a flag for whether it blocks interaction with the label
 * text shown for it; NORMAL blocks nothing and has empty text.
 */
package com.synotor.trafficsim.client.screen;

public enum ScreenState {
    NORMAL(false, ""),
    WAITING(true, "Waiting..."),
    LOCKED(true, "Locked");

    private final boolean blocksInteraction;
    private final String text;

    ScreenState(boolean blocksInteraction, String text) {
        this.blocksInteraction = blocksInteraction;
        this.text = text;
    }

    public boolean isBlocksInteraction() {
        return blocksInteraction;
    }

    public String getText() {
        return text;
    }
}
