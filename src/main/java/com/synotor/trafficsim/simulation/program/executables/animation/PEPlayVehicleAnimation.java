/*
 * Vehicle variant of the play-animation task; it supplies its own type and resolves providers
 * through the vehicle overload.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;

import java.util.List;

public class PEPlayVehicleAnimation extends PEPlayAnimation implements PEAnimateVehicle {

    public PEPlayVehicleAnimation(int id) {
        super(id);
    }

    @Override
    public List<AnimationProvider> findAnimationProviders(ContextProvider context, String instanceTxt) {
        // Delegates to the three-argument overload, passing this block along with the context and
        // the instance text typed into the editor.
        return findAnimationProviders(this, context, instanceTxt);
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.PLAY_VEHICLE_ANIMATION;
    }

}
