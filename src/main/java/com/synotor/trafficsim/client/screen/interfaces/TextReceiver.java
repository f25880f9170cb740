/*
 * Callback that receives the text output of an EnterTextScreen.
 */
package com.synotor.trafficsim.client.screen.interfaces;

import com.synotor.trafficsim.client.screen.EnterTextScreen;

public interface TextReceiver {

    void onTextEntered(EnterTextScreen.TextOutput textOutput);

}
