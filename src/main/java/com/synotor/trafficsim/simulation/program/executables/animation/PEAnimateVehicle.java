/*
 * Supplies the vehicle lookup for vehicle animation blocks: the instance text is resolved through
 * the executable's getVehicleInstance, and any vehicle found becomes the only animation provider.
 */
package com.synotor.trafficsim.simulation.program.executables.animation;

import com.synotor.trafficsim.client.animation.AnimationProvider;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.ArrayList;
import java.util.List;

public interface PEAnimateVehicle extends PEAnimTask {

    @Override
    default String getInstanceName() {
        return "vehicle instance";
    }

    default List<AnimationProvider> findAnimationProviders(ProgramExe ex, ContextProvider context, String instanceText) {
        List<AnimationProvider> result = new ArrayList<>();

        // Attempt to find the vehicle instance:
        Vehicle vehicle = ex.getVehicleInstance(instanceText, context);
        // No vehicle means an empty list, which makes PEAnimatePositions.execute return its
        // neutral message.
        if (vehicle != null) {
            result.add(vehicle);
        }

        return result;
    }
}
