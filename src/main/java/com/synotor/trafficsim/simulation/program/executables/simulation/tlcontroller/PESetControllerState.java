/*
 * Program step that sets or clears switch states on wrapper traffic light controllers. Execution
 * first gathers the target controllers through the inherited findControllables. It then decodes
 * the two text inputs against the interpreter context and checks the regex before any state is
 * touched. For every controller it takes the live state held by the connected controller, falling
 * back to the controller's own state, and writes each switch whose identifier matches the regex.
 * Both inputs are edited through UI text fields and persisted by readData and writeData under
 * matching keys.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller;

import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.PresentationType;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.ControllerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PESetControllerState extends PESetControllableState<WrapperController> {

    /**
     * Raw regex text, decoded by StringCodes with the interpreter context on each execute, so the
     * stored text can differ from the pattern actually used.
     */
    public String switchIdRegex;
    /**
     * Raw switch state id, decoded the same way; once decoded, an empty value means the matching
     * switch states are removed instead of set.
     */
    public String switchStateId;

    public PESetControllerState(int id) {
        super(id, WrapperController.class);

        switchIdRegex = "";
        switchStateId = "";

        setupStackedButtonListButtonTextFieldMessageUISetControllable("Set Controller Switch State", (index, provider) -> {
            // The minimal presentation adds no text fields, so only the full presentation shows
            // the regex and state id inputs.
            if (provider.getPresentationType() == PresentationType.MINIMAL) return;
            if (index == 0)
                provider.addTextfield(switchIdRegex, s -> switchIdRegex = s, "Switch id (regex)");
            if (index == 1)
                provider.addTextfield(switchStateId, s -> switchStateId = s, "Switch state id");
        }, index -> 0, (index, listIndex) -> null);
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // The lookup keeps only controllables found at a position that are WrapperController
        // instances and returns null for anything else; the predicate passed with it tests for a
        // controller type.
        PESetControllableState<WrapperController>.UncertainSetControllableResult ur = findControllables(interpreter, vector -> {
            TLCControllable c = TrafficLightController.findControllableAt(interpreter.getContext().getSimulation().getWorld(), new BlockPos(vector), true);
            return (c instanceof WrapperController) ? (WrapperController) c : null;
        }, t -> t.getControllerType() != null);
        // A null value means no controllers could be resolved, and the lookup's own message is
        // forwarded on the fail port.
        if (ur.getValue() == null) return ExeResult.of(ur.getMessage(), failOutputPort, blockStackElement.getData());
        String decodedSwitchIdRegex = StringCodes.decodeInputToString(switchIdRegex, interpreter.getContext());
        String decodedSwitchStateId = StringCodes.decodeInputToString(switchStateId, interpreter.getContext());
        try {
            // Compiled only to validate; the result is discarded because String.matches below
            // compiles the pattern again for each switch.
            Pattern.compile(decodedSwitchIdRegex);
        } catch (PatternSyntaxException e) {
            return ExeResult.of(ExeMessage.exception("The switch id regex '" + decodedSwitchIdRegex + "' is invalid: " + e.getDescription()), failOutputPort, blockStackElement.getData());
        }
        // Counts matched switches across all controllers, removals included even when the switch
        // had no state; e.g. regex "left.*" over switches left1, left2 and right on two
        // controllers gives 4.
        int changedSwitchesCount = 0;
        for (WrapperController controller : ur.getValue()) {
            if (controller.getControllerType() == null)
                return ExeResult.of(ExeMessage.exception("The controller at '" + controller.getBlockPosition() + "' doesn't have a type."), failOutputPort, blockStackElement.getData());
            // The connected controller's current state takes precedence over the state stored on
            // the controller itself.
            TLCControllableState state = ur.connectedController.getCurrentState(controller.getControllableId());
            if (state == null)
                state = controller.getState();
            // Also rejects a null state, since instanceof is false for null.
            if (!(state instanceof ControllerState controllerState))
                return ExeResult.of(ExeMessage.exception("No controller state was found for controller at: " + controller.getBlockPosition()), failOutputPort, blockStackElement.getData());
            for (Display switchDisplay : controller.getControllerType().getSwitches()) {
                // String.matches needs the whole identifier to match, so regex "a" does not match
                // "ab", and an empty regex matches only an empty identifier. An invalid pattern
                // is rejected before any controller is changed.
                if (!switchDisplay.getIdentifier().matches(decodedSwitchIdRegex)) continue;
                if (!decodedSwitchStateId.isEmpty()) {
                    // The state id must be defined for this particular switch by the controller,
                    // which is checked per switch rather than once per controller.
                    if (controller.getSwitchState(switchDisplay.getIdentifier(), decodedSwitchStateId) == null)
                        return ExeResult.of(ExeMessage.exception("The controller at '" + controller.getBlockPosition() + "' doesn't have a state '" + decodedSwitchStateId + "' for switch '" + switchDisplay.getIdentifier() + "'."), failOutputPort, blockStackElement.getData());
                    controllerState.getSwitchStates().put(switchDisplay.getIdentifier(), decodedSwitchStateId);
                } else {
                    // An empty state id clears the switch state
                    controllerState.getSwitchStates().remove(switchDisplay.getIdentifier());
                }
                changedSwitchesCount++;
            }
            // Sent once per controller, after all of its matching switches have been updated.
            ur.connectedController.sendBlockUpdateIfNecessary(controller.getBlockPosition());
        }
        return ExeResult.of(ExeMessage.finalResult("The state of " + changedSwitchesCount + " switch(es) has been " + (decodedSwitchStateId.isEmpty() ? "removed" : "set to '" + decodedSwitchStateId + "'") + "."), completionOutputPort, blockStackElement.getData());
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        super.readData(data);
        // Missing keys leave the current values, which start as empty strings from the
        // constructor.
        if (data.containsKey("switch_id")) switchIdRegex = data.get("switch_id");
        if (data.containsKey("switch_state_id")) switchStateId = data.get("switch_state_id");
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);
        // These keys must match the ones readData looks for so written data loads back into the
        // same fields.
        data.put("switch_id", switchIdRegex);
        data.put("switch_state_id", switchStateId);
    }

    @Override
    protected boolean findControllablesUsingChunkLoad() {
        return true;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.SET_CONTROLLER_STATE;
    }
}
