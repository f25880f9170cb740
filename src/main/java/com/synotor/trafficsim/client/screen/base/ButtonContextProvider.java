package com.synotor.trafficsim.client.screen.base;

import com.synotor.cmf.client.screen.widget.WrapperButton;

/**
 * Every method has an empty default, so a subclass overrides only the callbacks it needs; the
 * default title is empty.
 */
public class ButtonContextProvider {
    /**
     * Called when a button that has this provider as its click listener is pressed.
     *
     * @param index The index of the gui element
     */
    public void onPress(int index) {
    }

    /**
     * Provides the title for a GUI element.
     *
     * @param index The index of the gui element
     * @return The title for a GUI element
     */
    public String getTitle(int index) {
        return "";
    }

    /**
     * Adds tooltip data to a button.
     *
     * @param button The button to add tooltip data to.
     */
    public void provideToolTip(WrapperButton button) {
    }
}
