package com.synotor.trafficsim.client.screen.base;

import com.synotor.trafficsim.client.screen.EnterTextScreen;

/**
 * Callback run once a text prompt has been exited, receiving its output and a
 * ButtonContextProvider.
 */
public interface TextReceiver {
    /**
     * Called after the text prompt is exited.
     *
     * @param textOutput Details about the prompt output.
     */
    void onTextEntered(EnterTextScreen.TextOutput textOutput, ButtonContextProvider parentProvider);
}
