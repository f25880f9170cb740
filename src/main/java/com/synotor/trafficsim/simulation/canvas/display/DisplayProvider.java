/*
 * Gives access to a provider's canvases keyed by display name, and accepts the set of display
 * names that should be sent to clients.
 */
package com.synotor.trafficsim.simulation.canvas.display;

import com.synotor.trafficsim.simulation.canvas.TSCanvas;

import java.util.Map;
import java.util.Set;

public interface DisplayProvider {

    void setDisplaysShouldUpdateToClient(Set<String> displays);

    Map<String, TSCanvas> getCanvasMap();

    void setCanvasMap(Map<String, TSCanvas> canvasMap);
}
