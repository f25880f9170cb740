/*
 * A program step that reads the current state of one named switch on a traffic light controllable
 * and outputs it as a string. When the controllable id is empty, the inherited position getter
 * supplies a block position, which is resolved to a connected controller and the state found at
 * that position. Otherwise the id is decoded against the interpreter context and looked up on the
 * program's own controller. The switch id is decoded the same way, and the switch's state string
 * is appended to the step's data and sent to the result port, while each lookup failure goes to
 * the fail port with an exception message.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEPosGetter;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.ControllerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.List;
import java.util.Map;

public class PEGetControllerSwitchState extends PEPosGetter {

    /**
     * An empty id selects the position-based lookup in execute; the first editor text field sets
     * it and it is persisted under "controllable_id".
     */
    private String controllableId = "";
    private String switchId = "";

    public PEGetControllerSwitchState(int id) {
        super(id);
        // Elements 0 and 1 each add one text field whose responder writes the typed text straight
        // into the matching field, the list length is 0 for every element, and the text supplier
        // returns the current values so the editor shows saved ids.
        setupStackedButtonListButtonTextFieldMessageUIPosGetter("Get Switch State",
                (elementIndex, elementProvider) -> {
                    if (elementIndex == 0) elementProvider.add(new ExeUIProvider.TextField().setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER).setPlaceHolder("controllable id").setResponder(text -> this.controllableId = text));
                    if (elementIndex == 1) elementProvider.add(new ExeUIProvider.TextField().setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER).setPlaceHolder("switch id").setResponder(text -> this.switchId = text));
                }, elementIndex -> 0, (elementIndex, listIndex) -> {
                    if (elementIndex == 0) return controllableId;
                    if (elementIndex == 1) return switchId;
                    return "";
                });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        List<Object> data = getOrCreateData(blockStackElement);
        TLCControllableState state = null;
        if (this.controllableId.isEmpty()) {
            Vector3s vector = getPosition(interpreter.getContext());
            // Non-integer coordinates are rejected here, before the vector is turned into a
            // BlockPos.
            if (!vector.isVector3i()) return ExeResult.of(ExeMessage.exception("The position '" + vector.toString() + "' is not a valid block position."), failOutputPort, data);
            BlockPos pos = new BlockPos(vector.toVector3i());
            // The program's own controller is passed along with the position, so the search starts
            // from the controller this program runs on.
            TrafficLightController connectedTLController = interpreter.getContext().getSimulation().findTrafficLightControllerConnectedTo(interpreter.getContext().getTrafficLightController(), pos);
            if (connectedTLController == null) return ExeResult.of(ExeMessage.exception("The controller is not connected to a traffic light controller."), failOutputPort, data);
            state = connectedTLController.findCurrentStateAt(pos);
        } else {
            // The id path needs the program to run on a controller and does no position check at
            // all.
            if (interpreter.getContext().getTrafficLightController() == null) return ExeResult.of(ExeMessage.exception("The controller is not connected to a traffic light controller."), failOutputPort, data);
            String controllableIdDecoded = StringCodes.decodeInputToString(this.controllableId, interpreter.getContext());
            state = interpreter.getContext().getTrafficLightController().getCurrentState(controllableIdDecoded);
        }
        String switchIdDecoded = StringCodes.decodeInputToString(this.switchId, interpreter.getContext());
        // Only a ControllerState carries switch states; any other state type, and a null state
        // (instanceof is false for null), yields an empty string instead of failing.
        String controllerStateId = state instanceof ControllerState ? ((ControllerState) state).getSwitchStates().get(switchIdDecoded) : "";
        // A switch id with no entry in the map comes back as null and is normalised to an empty
        // string, so the output is never null.
        if (controllerStateId == null) controllerStateId = "";
        // The state string is appended to the step's data list, which is handed on with the result
        // port as the step's output.
        data.add(controllerStateId);
        return ExeResult.of(ExeMessage.finalResult("The state of the switch '" + switchIdDecoded + "' is now '" + controllerStateId + "'."), resultOutputPort, data);
    }

    @Override
    public void writeData(Map<String, String> data) {
        // The superclass writes first, so the inherited position entries are saved in the same map
        // as these two ids.
        super.writeData(data);
        data.put("switch_id", switchId);
        data.put("controllable_id", controllableId);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        super.readData(data);
        // Missing keys leave the current values untouched, so data saved without these entries
        // loads with empty ids.
        if (data.containsKey("switch_id")) switchId = data.get("switch_id");
        if (data.containsKey("controllable_id")) controllableId = data.get("controllable_id");
    }

    @Override
    protected boolean requiresBlockPos() {
        return true;
    }
    @Override
    protected boolean allowMapPick() {
        return true;
    }
    @Override
    protected boolean canFail() {
        // Matches the failOutputPort returns in execute.
        return true;
    }
    @Override
    public ProgramExeType getType() {
        return ProgramExeType.GET_CONTROLLER_SWITCH_STATE;
    }
}
