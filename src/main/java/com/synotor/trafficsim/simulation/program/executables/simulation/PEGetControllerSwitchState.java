/*
 * A program step that reads one named switch state from a traffic light controller's current
 * controllable state and sends it out of the result port. The state is found in one of two ways.
 * When the controllable id is empty, it is found by block position on the controller that the
 * simulation reports as connected at that position. Otherwise it is found by the decoded id on the
 * context's own controller. Both text fields write straight into the id fields, and
 * writeData/readData persist them next to the base class data. Failures return an exception
 * message on the fail port.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation;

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

public class PEGetControllerSwitchState extends PEPosGetter
{

    /**
     * An empty value selects the position branch in execute. Both ids may contain codes that
     * StringCodes.decode resolves when the step runs, not when the text is typed.
     */
    private String controllableId = "";
    private String switchId = "";

    public PEGetControllerSwitchState(int id)
    {
        super(id);
        // The responders assign the fields directly, so the instance always holds the last typed
        // text. The third lambda reports the current field for elements 0 and 1, and "" for any
        // other index.
        setupStackedButtonListButtonTextFieldMessageUIPosGetter("Get Switch State", (elementIndex, elementProvider) ->
        {
            if (elementIndex == 0)
            {
                elementProvider.add(new ExeUIProvider.TextField().setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER).setPlaceHolder("controllable id")
                        .setResponder(text -> controllableId = text));
            }
            if (elementIndex == 1)
            {
                elementProvider.add(new ExeUIProvider.TextField().setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER).setPlaceHolder("switch id")
                        .setResponder(text -> switchId = text));
            }
        }, elementIndex -> 0, (elementIndex, listIndex) ->
        {
            if (elementIndex == 0)
                return controllableId;
            if (elementIndex == 1)
                return switchId;
            return "";
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter)
    {
        // Every return, including the failure paths, passes this same list back. On success the
        // switch state is appended to it.
        List<Object> data = getOrCreateData(blockStackElement);
        TLCControllableState state = null;
        if (controllableId.isEmpty())
        {
            Vector3s vector = getPosition(interpreter.getContext());
            // Coordinates that are not whole block coordinates cannot become a BlockPos, so
            // execution stops here before any lookup.
            if (!vector.isVector3i())
                return ExeResult.of(ExeMessage.exception("The position '" + vector.toString() + "' is not a valid block position."), failOutputPort, data);
            BlockPos pos = new BlockPos(vector.toVector3i());
            // The lookup combines the context's own controller with the target position. A null
            // result means nothing is connected there.
            TrafficLightController connectedTLController = interpreter.getContext().getSimulation().findTrafficLightControllerConnectedTo(interpreter.getContext().getTrafficLightController(), pos);
            if (connectedTLController == null)
                return ExeResult.of(ExeMessage.exception("The controller is not connected to a traffic light controller."), failOutputPort, data);
            // The state may still be null here. The instanceof test below turns null into "".
            state = connectedTLController.findCurrentStateAt(pos);
        }
        else
        {
            // The id branch reads from the context's controller itself, so that controller must
            // exist.
            if (interpreter.getContext().getTrafficLightController() == null)
                return ExeResult.of(ExeMessage.exception("The controller is not connected to a traffic light controller."), failOutputPort, data);
            String controllableIdDecoded = StringCodes.decode(controllableId, interpreter.getContext());
            state = interpreter.getContext().getTrafficLightController().getCurrentState(controllableIdDecoded);
        }
        String switchIdDecoded = StringCodes.decode(switchId, interpreter.getContext());
        // Only a ControllerState carries switch states. Any other state type, or null, gives "".
        // For example, switch states {"a" -> "green"} with switch id "a" give "green", while id
        // "b" gets null from the map, which becomes "" below.
        String controllerStateId = state instanceof ControllerState ? ((ControllerState) state).getSwitchStates().get(switchIdDecoded) : "";
        if (controllerStateId == null)
            controllerStateId = "";
        // A missing switch still ends on the result port with "", not on the fail port.
        data.add(controllerStateId);
        return ExeResult.of(ExeMessage.finalResult("The state of the controller was set to '" + controllerStateId + "'."), resultOutputPort, data);
    }

    @Override
    public void writeData(Map<String, String> data)
    {
        super.writeData(data);
        data.put("switch_id", switchId);
        data.put("controllable_id", controllableId);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception
    {
        super.readData(data);
        if (data.containsKey("switch_id"))
            switchId = data.get("switch_id");
        if (data.containsKey("controllable_id"))
            controllableId = data.get("controllable_id");
    }

    @Override
    public int getHeight()
    {
        return super.getHeight() + 26;
    }

    @Override
    protected boolean requiresBlockPos()
    {
        return true;
    }

    @Override
    protected boolean allowMapPick()
    {
        return true;
    }

    @Override
    protected boolean canFail()
    {
        return true;
    }

    @Override
    public ProgramExeType getType()
    {
        return ProgramExeType.GET_CONTROLLER_SWITCH_STATE;
    }

}
