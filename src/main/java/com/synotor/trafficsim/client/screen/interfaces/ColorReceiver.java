/*
 * Callback for code that accepts a color entered by the user.
 */
package com.synotor.trafficsim.client.screen.interfaces;

import com.synotor.cmf.util.Color4f;

public interface ColorReceiver {

    void onColorEntered(Color4f color);

}
