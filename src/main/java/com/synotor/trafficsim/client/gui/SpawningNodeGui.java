/*
 * Spawning node screen drawn entirely through SlotGui's background rendering.
 */
package com.synotor.trafficsim.client.gui;

public class SpawningNodeGui extends SlotGui {
    
    public SpawningNodeGui() {
        super();
    }

}
