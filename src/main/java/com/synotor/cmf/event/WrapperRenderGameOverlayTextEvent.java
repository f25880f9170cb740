/*
 * Draws HUD text after the debug text overlay, using the given renderer, window size and partial
 * tick.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.client.render.Renderer;

public interface WrapperRenderGameOverlayTextEvent {
    void event(Renderer r, int windowWidth, int windowHeight, float partialTicks);
}
