/*
 * Contract for animation blocks: it names what the instance text identifies and turns that text,
 * within a context, into the animation providers it matches.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.simulation.program.ContextProvider;

import java.util.List;

public interface PEAnimTask {

    String getInstanceName();
    List<AnimationProvider> findAnimationProviders(ContextProvider contextProvider, String instanceText);

}
