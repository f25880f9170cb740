/*
 * Default target lookup for animations aimed at a display canvas. The instance text is decoded
 * against the context and then used as the key into the display provider's canvas map.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface PEAnimateDisplay extends PEAnimTask {
    @Override
    default String getInstanceName() {
        return "display id";
    }

    @Override
    default List<AnimationProvider> findAnimationProviders(ContextProvider contextProvider, String instanceText) {
        List<AnimationProvider> result = new ArrayList<>();
        // Decoding happens before the lookup, so any codes in the text are resolved with the same
        // context before the name is matched.
        String instance = StringCodes.decode(instanceText,contextProvider);
        Map<String, TSCanvas> canvasMap = contextProvider.getDisplayProvider().getCanvasMap();
        // An unknown name yields an empty list rather than null, and a match yields exactly one
        // provider, the canvas itself.
        if(canvasMap.containsKey(instance)) result.add(canvasMap.get(instance));
        return result;
    }
}
