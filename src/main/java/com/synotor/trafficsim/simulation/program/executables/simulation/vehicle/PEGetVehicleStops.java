/*
 * Program block that looks up a vehicle from the reference typed into its text field and appends
 * the name of each of that vehicle's stops to the block's data list. The result goes out the
 * result port. The reference is kept as raw text and is saved and loaded under "vehicle" by
 * writeData and readData. It is resolved only inside execute, and a reference that matches no
 * vehicle sends an exception message to the fail port instead.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.EUIElementHelper;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEGetter;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class PEGetVehicleStops extends PEGetter {

    /**
     * Holds the reference text as typed, set by the row 0 text field and shown back by the value
     * callback at row 0. It is not checked when set, only when execute passes it to
     * getVehicleInstance.
     */
    private String vehicleInstance = "";

    public PEGetVehicleStops(int id) {
        super(id);

        setupStackedButtonListButtonTextFieldMessageUIGetter(
                "Get vehicle stop names",
                (elementIndex, elementProvider) -> {
                    if (elementIndex == 0)
                        elementProvider.add(EUIElementHelper.vehicleInstanceTextField(t -> vehicleInstance = t));
                },
                elementIndex -> 0,
                (elementIndex, listIndex) -> {
                    if (elementIndex == 0)
                        return vehicleInstance;
                    return null;
                }
        );
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        Vehicle vehicle = getVehicleInstance(vehicleInstance, interpreter.getContext());

        if (vehicle == null)
            return ExeResult.of(ExeMessage.exception("No vehicle instance was found."), failOutputPort, getOrCreateData(blockStackElement));

        // A stop with no node becomes an empty string rather than being dropped, so each entry
        // keeps its position from the returned list. For example, stops [A, empty, C] produce
        // ["A", "", "C"].
        List<Optional<Node>> stops = vehicle.getVehicleStopNodes();

        List<Object> curData = getOrCreateData(blockStackElement);

        for (Optional<Node> stop : stops)
            curData.add(stop.isPresent() ? stop.get().getName() : "");

        // The reported count is the size of the stop list, so stops without a node are counted
        // too.
        return ExeResult.of(ExeMessage.finalResult("Found " + stops.size() + " stops on the vehicles route."), resultOutputPort, curData);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        super.readData(data);

        if (data.containsKey("vehicle"))
            vehicleInstance = data.get("vehicle");
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);

        data.put("vehicle", vehicleInstance);
    }

    @Override
    protected boolean canFail() {
        return true;
    }

    @Override
    public int getHeight() {
        return super.getHeight() + 10;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.GET_VEHICLE_STOPS;
    }
}
