/*
 * A program step that sets the speed limit of the node at a configured position. In the editor, a
 * button opens a location screen whose map pick is rounded to a block position and written back
 * into nodePos. A text field shows and accepts the limit in the user's chosen speed unit but
 * stores it in km/h. Execution decodes the position, looks up the node and sets its limit. It also
 * updates the generated speed limit when that node owns it, then queues the node for an update.
 * Failures go to the fail port.
 */
package com.synotor.trafficsim.simulation.program.executables.simulation;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Vector3s;

import java.util.Map;

public class PESetNodeSpeedLimit extends PETask
{
    /**
     * This holds the undecoded template. execute decodes a local copy on each run.
     */
    private Vector3s nodePos = new Vector3s("0", "0", "0");
    /**
     * Always kept in km/h, whatever unit the editor displays. The editor clamps typed values to
     * the range -1.0 to CommonConfigValues.maxSpeedLimit.
     */
    private double speedLimitKMH = 50;

    public PESetNodeSpeedLimit(int id)
    {
        super(id);
        setupStackedButtonListButtonTextFieldMessageUI((elementIndex, elementProvider) ->
        {
            if (elementIndex == 0)
                elementProvider.add(new ExeUIProvider.Message("Set node speed limit", true));
            if (elementIndex == 1)
                elementProvider.add(new ExeUIProvider.Button().setPressable(() -> ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(), nodePos, pos -> nodePos = pos).setAllowMapPick(true).setRoundMapPickToBlockPos(true))));
            // The value is shown in the user's unit, rounded to 4 decimals. Typed text is
            // converted back with toKMH before the clamp, so the stored field stays in km/h.
            if (elementIndex == 2)
                elementProvider.add(new ExeUIProvider.TextField().setMaxTextLength(8).setText("" + MathUtil.round(ClientData.getUsedSpeedType().fromKMH(speedLimitKMH), 4)).setResponder(text -> speedLimitKMH = MathUtil.clamp(ClientData.getUsedSpeedType().toKMH(ExeUIProvider.TextField.doubleFromText(text, speedLimitKMH)), -1.0, CommonConfigValues.maxSpeedLimit)).setTitle(ClientData.getUsedSpeedType().getPrettyString()));
        }, elementIndex -> 0, (elementIndex, listIndex) ->
        {
            // Only the position button gets a label. Every other element gets null.
            if (elementIndex == 1)
                return "Pos: " + applyValueColor(nodePos.toString());
            return null;
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter)
    {
        // The decoded value lives in a local variable that shadows the field, so the configured
        // template is kept for the next run.
        Vector3s nodePos = this.nodePos.decode(interpreter.getContext());
        if (!nodePos.isVector3i())
            return ExeResult.of(ExeMessage.exception("The position '" + nodePos.toString() + "' is not a valid block position."), failOutputPort, blockStackElement.getData());
        // The node map is keyed by the integer vector, so a non-integer position never reaches it.
        Node node = interpreter.getContext().getSimulation().getData().getAllNodes().get(nodePos.toVector3i());
        if (node == null)
            return ExeResult.of(ExeMessage.exception("There exists no node at the position '" + nodePos.toString() + "'."), failOutputPort, blockStackElement.getData());
        node.setSpeedLimitKMH(speedLimitKMH);
        // The generated speed limit is changed only when this node is its owner. One owned by
        // another node is left untouched.
        if (node.getGeneratedSpeedLimitKMH() != null && node.getGeneratedSpeedLimitKMH().getOwner().equals(node))
            node.getGeneratedSpeedLimitKMH().setSpeedLimitKMH(speedLimitKMH);
        // The node is queued only after both values are set, so the update sees the new limit.
        interpreter.getContext().getSimulation().addToUpdateQueue(node);
        return ExeResult.of(ExeMessage.finalResult("The speed limit was applied to the node."), completionOutputPort, blockStackElement.getData());
    }

    @Override
    public void readData(Map<String, String> data) throws Exception
    {
        // A missing key leaves the defaults, position (0,0,0) and 50 km/h.
        if (data.containsKey("node"))
            nodePos = readVector3s("node", data);
        if (data.containsKey("speed_limit"))
            speedLimitKMH = Double.parseDouble(data.get("speed_limit"));
    }

    @Override
    public void writeData(Map<String, String> data)
    {
        writeVector3s("node", nodePos, data);
        data.put("speed_limit", "" + speedLimitKMH);
    }

    @Override
    protected boolean hasFailedOutputPort()
    {
        return true;
    }

    @Override
    public int getHeight()
    {
        return super.getHeight() - 20;
    }

    @Override
    public ProgramExeType getType()
    {
        return ProgramExeType.SET_NODE_SPEED_LIMIT;
    }

}
