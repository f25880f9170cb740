/*
 * Vehicle form of the position animation block: PEAnimatePositions supplies the UI, storage and
 * execution, and PEAnimateVehicle supplies the instance label and the lookup.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;

import java.util.List;

public class PEAnimateVehiclePositions extends PEAnimatePositions implements PEAnimateVehicle {

    public PEAnimateVehiclePositions(int id) {
        super(id);
    }

    @Override
    public List<AnimationProvider> findAnimationProviders(ContextProvider context, String instanceText) {
        // Passes itself as the ProgramExe that the interface default uses to resolve the vehicle.
        return findAnimationProviders(this, context, instanceText);
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.ANIMATE_VEHICLE_POSITIONS;
    }
}
