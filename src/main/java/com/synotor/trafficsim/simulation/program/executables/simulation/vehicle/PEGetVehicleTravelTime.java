/*
 * Program block that estimates how many ticks a vehicle needs to reach the node at a chosen
 * position. Execute checks three things in order: that the vehicle reference resolves, that the
 * position from the PEPosGetter base is integer-valued, and that the simulation has a node at that
 * integer position. The first check that fails sends an exception message to the fail port. On
 * success the vehicle's own tick estimate is appended to the data list and sent out the result
 * port. The vehicle reference is saved and loaded under "vehicle".
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.vehicle;

import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.EUIElementHelper;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEPosGetter;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.Vector3s;

import java.util.List;
import java.util.Map;

public class PEGetVehicleTravelTime extends PEPosGetter {

    /**
     * Holds the raw reference text from the row 0 field and is resolved again on each execute. A
     * reference that resolves to no vehicle stops the run at the first check.
     */
    private String vehicleInstance = "";

    public PEGetVehicleTravelTime(int id) {
        super(id);

        setupStackedButtonListButtonTextFieldMessageUIPosGetter(
                "Get vehicle travel time (ticks)",
                (elementIndex, elementProvider) -> {
                    if (elementIndex == 0)
                        elementProvider.add(EUIElementHelper.vehicleInstanceTextField(t -> vehicleInstance = t));
                },
                elementIndex -> 0,
                (elementIndex, listIndex) -> {
                    if (elementIndex == 0)
                        return vehicleInstance;
                    return "";
                }
        );
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        Vehicle vehicle = getVehicleInstance(vehicleInstance, interpreter.getContext());
        if (vehicle == null)
            return ExeResult.of(ExeMessage.exception("No vehicle was found."), failOutputPort, getOrCreateData(blockStackElement));

        Vector3s vector3s = getPosition(interpreter.getContext());
        // This guard must come before toVector3i, because the node lookup needs an exact integer
        // key. A position such as 1.5, 2, 3 fails here and never reaches the map.
        if (!vector3s.isVector3i())
            return ExeResult.of(ExeMessage.exception("The target node position '" + vector3s.toString() + "' is invalid."), failOutputPort, getOrCreateData(blockStackElement));

        // The entry found at that exact integer position is the node. A null means no node
        // sits there.
        Node nodeAtPos = interpreter.getContext().getSimulation().getData().getAllNodes().get(vector3s.toVector3i());
        if (nodeAtPos == null)
            return ExeResult.of(ExeMessage.exception("No node was found at '" + vector3s.toString() + "'."), failOutputPort, getOrCreateData(blockStackElement));

        // The data list is only taken here after all three checks have passed. Each failure path
        // fetches it separately and adds nothing to it.
        List<Object> curData = getOrCreateData(blockStackElement);
        // The estimate comes entirely from the vehicle. This block only stores the int and repeats
        // it in the result message.
        int travelTime = vehicle.estimateTravelTimeTicks(nodeAtPos);
        curData.add(travelTime);

        return ExeResult.of(ExeMessage.finalResult("The travel time of the vehicle is estimated to be '" + travelTime + "' ticks."), resultOutputPort, curData);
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
    protected boolean allowMapPick() {
        return true;
    }

    @Override
    protected boolean canFail() {
        return true;
    }

    @Override
    protected boolean requiresBlockPos() {
        return true;
    }

    @Override
    public int getHeight() {
        return super.getHeight() + 10;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.GET_VEHICLE_TRAVEL_TIME_TICKS;
    }
}
