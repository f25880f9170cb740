/*
 * A program step that sets the power sequence of one bulb on a traffic light. Execution decodes
 * the position, requires a traffic light that has a type and a connected controller, and takes the
 * controller's current state for the light's controllable id, creating a default one if none
 * exists. It then resolves the bulb either as a numeric index or as a display identifier, and
 * parses the comma-separated sequence into integers. It writes the sequence into the state and
 * asks the controller to send a block update. The position is persisted under the key "node".
 */
package com.synotor.trafficsim.simulation.program.executables.simulation;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PESetTrafficLightBulbState extends PETask
{

    private Vector3s trafficLightPos = new Vector3s("0", "0", "0");
    /**
     * This is either a math expression giving a bulb index or the identifier of one of the type's
     * displays. It is decoded at run time.
     */
    private String bulb = "";
    /**
     * Comma-separated expressions, each evaluated to one integer power value, as in the
     * placeholder "-20,20".
     */
    private String bulbSequence = "";

    public PESetTrafficLightBulbState(int id)
    {
        super(id);
        setupStackedButtonListButtonTextFieldMessageUI((elementIndex, elementProvider) ->
        {
            if (elementIndex == 0)
                elementProvider.add(new ExeUIProvider.Message("Set Bulb State", true));
            if (elementIndex == 1)
                elementProvider.add(new ExeUIProvider.Button().setPressable(() -> ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(), trafficLightPos, pos -> trafficLightPos = pos).setAllowMapPick(true).setRoundMapPickToBlockPos(true))));
            if (elementIndex == 2)
                elementProvider.add(new ExeUIProvider.TextField().setText(bulb).setResponder(text -> bulb = text).setPlaceHolder("bulb index or id"));
            if (elementIndex == 3)
                elementProvider.add(new ExeUIProvider.TextField().setText(bulbSequence).setResponder(text -> bulbSequence = text).setPlaceHolder("-20,20"));
        }, elementIndex -> 0, (elementIndex, listIndex) ->
        {
            if (elementIndex == 1)
                return "Pos: " + applyValueColor(trafficLightPos.toString());
            return null;
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter)
    {
        // The local copy shadows the field, so decoding leaves the configured template unchanged.
        Vector3s trafficLightPos = this.trafficLightPos.decode(interpreter.getContext());
        if (!trafficLightPos.isVector3i())
            return ExeResult.of(ExeMessage.exception("The position '" + trafficLightPos + "' is not a valid block position."), failOutputPort, blockStackElement.getData());
        TrafficLight trafficLight = interpreter.getContext().getSimulation().getTrafficLight(trafficLightPos.toVector3i());
        if (trafficLight == null || trafficLight.getType() == null)
            return ExeResult.of(ExeMessage.exception("There exists no traffic light at '" + trafficLightPos.toString() + "' or the traffic light doesn't have a type."), failOutputPort, blockStackElement.getData());
        // The stored state stays in use only if the controller's state is not a TrafficLightState.
        TrafficLightState trafficLightState = trafficLight.getStoredState();
        // This passes null where PEGetControllerSwitchState passes the context's controller.
        TrafficLightController connectedController = interpreter.getContext().getSimulation().findTrafficLightControllerConnectedTo(null, trafficLight.getPosition());
        if (connectedController == null)
            return ExeResult.of(ExeMessage.exception("The traffic light is not connected to a traffic light controller."), failOutputPort, blockStackElement.getData());
        if (connectedController != null)
        {
            // The light's default state is supplied so that a light with no entry on the
            // controller yet still gets a state to modify.
            TLCControllableState state = connectedController.getOrCreateCurrentState(trafficLight.getControllableId(), trafficLight.createDefaultState());
            if (state instanceof TrafficLightState)
                trafficLightState = (TrafficLightState) state;
        }
        int bulbIndex = -1;
        String decodedBulb = StringCodes.decode(bulb, interpreter.getContext());
        // The numeric reading is tried first. An identifier that evaluates as a number, such as
        // "2", is therefore taken as index 2 and never matched by name.
        Double possibleIndex = StringCodes.evaluateMathExpression(decodedBulb);
        if (possibleIndex == null)
        {
            // A linear scan over the type's displays. The first identifier match wins, and no
            // match leaves bulbIndex at -1.
            for (int i = 0; i < trafficLight.getType().getNumberBulbs(); i++)
            {
                if (trafficLight.getType().getDisplay(i).getIdentifier().equals(decodedBulb))
                {
                    bulbIndex = i;
                    break;
                }
            }
        }
        else
        {
            // The clamp and cast truncate the value to 0..50. For example, 2.7 becomes 2 and -3
            // becomes 0, so the numeric branch never yields -1.
            bulbIndex = (int) MathUtil.clamp(possibleIndex, 0, 50);
        }
        if (bulbIndex == -1)
            return ExeResult.of(ExeMessage.exception("The bulb '" + decodedBulb + "' is not a valid bulb."), failOutputPort, blockStackElement.getData());
        String decodedSequence = StringCodes.decode(bulbSequence, interpreter.getContext());
        List<Integer> sequence = new ArrayList<>();
        // Parts that do not evaluate are dropped. For example, "-20,20" gives [-20, 20]. The rest
        // are clamped to ±100000 and truncated to int.
        for (String s : decodedSequence.split(","))
        {
            Double d = StringCodes.evaluateMathExpression(s);
            if (d != null)
                sequence.add((int) MathUtil.clamp(d, -100000, 100000));
        }
        DisplayPowerSequence displayPowerSequence = new DisplayPowerSequence(sequence);
        // This changes the state object obtained from the controller, or the stored state as a
        // fallback. The block update follows only afterwards.
        trafficLightState.setBulbState(bulbIndex, displayPowerSequence);
        if (connectedController != null)
            connectedController.sendBlockUpdateIfNecessary(trafficLight.getPosition());
        return ExeResult.of(ExeMessage.finalResult("Set the state of bulb '" + decodedBulb + "' for traffic light '" + trafficLight.getPosition().toString() + "."), completionOutputPort, blockStackElement.getData());
    }

    @Override
    public void readData(Map<String, String> data) throws Exception
    {
        // The traffic light position shares the key "node" with PESetNodeSpeedLimit. Missing keys
        // keep the current values.
        if (data.containsKey("node"))
            trafficLightPos = readVector3s("node", data);
        if (data.containsKey("bulb"))
            bulb = data.get("bulb");
        if (data.containsKey("bulb_sequence"))
            bulbSequence = data.get("bulb_sequence");
    }

    @Override
    public void writeData(Map<String, String> data)
    {
        writeVector3s("node", trafficLightPos, data);
        data.put("bulb", bulb);
        data.put("bulb_sequence", bulbSequence);
    }

    @Override
    protected boolean hasFailedOutputPort()
    {
        return true;
    }

    @Override
    public int getHeight()
    {
        return super.getHeight();
    }

    @Override
    public ProgramExeType getType()
    {
        return ProgramExeType.SET_TRAFFIC_LIGHT_BULB_STATE;
    }

}
