/*
 * Program block that uses the same radius, tag and position inputs, UI and persistence as
 * PEGetVehicles, but removes each matching vehicle instead of outputting it. Invalid inputs take
 * the same fail path through matchingVehiclesNotFoundResult.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.List;

public class PERemoveVehicles extends PEGetVehicles {

    public PERemoveVehicles(int id) {
        super(id);
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        List<Object> data = getOrCreateData(blockStackElement);

        List<Vehicle> vehicleList = getMatchingVehicles(interpreter);
        if (vehicleList == null)
            return matchingVehiclesNotFoundResult(data);

        // Removal starts only after getMatchingVehicles has returned a complete list, so a failed
        // lookup removes nothing.
        for (Vehicle vehicle : vehicleList)
            vehicle.remove();

        // The data list is passed through unchanged, and removed vehicles are not added to it.
        return ExeResult.of(ExeMessage.finalResult("Removed " + vehicleList.size() + " vehicles."), resultOutputPort, data);
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.REMOVE_VEHICLES;
    }
}
