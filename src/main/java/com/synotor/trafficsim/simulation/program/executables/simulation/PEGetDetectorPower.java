/*
 * A program step that reads detector signal strengths and outputs the highest one found. With an
 * empty controllable id, it looks up exactly one detector in the simulation's detector map at the
 * configured block position. With an id, it collects every position the context's controller
 * reports for the decoded id and keeps those that hold a detector. The maximum, starting from 0,
 * is appended to the block's data and sent out of the result port. A bad position, a missing
 * detector or a missing controller goes to the fail port.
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
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PEGetDetectorPower extends PEPosGetter
{

    /**
     * An empty value means the detector is located by position. Otherwise it is decoded through
     * StringCodes at run time.
     */
    private String controllableId = "";

    public PEGetDetectorPower(int id)
    {
        super(id);
        setupStackedButtonListButtonTextFieldMessageUIPosGetter("Get Detector Power", (elementIndex, elementProvider) ->
        {
            if (elementIndex == 0)
            {
                elementProvider.add(new ExeUIProvider.TextField().setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER).setPlaceHolder("controllable id")
                        .setResponder(text -> controllableId = text));
            }
        }, elementIndex -> 0, (elementIndex, listIndex) ->
        {
            if (elementIndex == 0)
                return controllableId;
            return "";
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter)
    {
        // The same list is returned on failure and on success. Only success appends the power
        // value.
        List<Object> data = getOrCreateData(blockStackElement);
        List<Detector> allDetectors = new ArrayList<>();
        if (controllableId.isEmpty())
        {
            Vector3s vector = getPosition(interpreter.getContext());
            if (!vector.isVector3i())
                return ExeResult.of(ExeMessage.exception("The position '" + vector.toString() + "' is not a valid block position."), failOutputPort, data);
            // This branch reads the simulation's detector map directly and needs no traffic light
            // controller, unlike the id branch.
            Detector detector = interpreter.getContext().getSimulation().getData().getDetectors().get(vector.toVector3i());
            if (detector == null)
                return ExeResult.of(ExeMessage.exception("There exists no detector at the position '" + vector.toString() + "'."), failOutputPort, data);
            allDetectors.add(detector);
        }
        else
        {
            if (interpreter.getContext().getTrafficLightController() == null)
                return ExeResult.of(ExeMessage.exception("The detector is not connected to a traffic light controller."), failOutputPort, data);
            String controllableIdDecoded = StringCodes.decode(controllableId, interpreter.getContext());
            // The returned positions can include controllables that are not detectors. The loop
            // below skips those through the null check on the detector map.
            Set<BlockPos> controllablesWithIds = interpreter.getContext().getTrafficLightController().findControllablePos(controllableIdDecoded, false);
            for (BlockPos pos : controllablesWithIds)
            {
                Detector detector = interpreter.getContext().getSimulation().getData().getDetectors().get(pos);
                if (detector == null)
                    continue;
                allDetectors.add(detector);
            }
            // This is reached both when the set is empty and when none of its positions held a
            // detector.
            if (allDetectors.isEmpty())
                return ExeResult.of(ExeMessage.exception("No detector of id '" + controllableIdDecoded + "' was found on the traffic light controller."), failOutputPort, data);
        }
        // Because the maximum starts at 0, the result is never below 0. For example, detectors at
        // strengths 3, 0 and 12 give 12.
        int highestSignal = 0;
        for (Detector detector : allDetectors)
            highestSignal = Math.max(highestSignal, detector.getSignalStrength());
        data.add(highestSignal);
        return ExeResult.of(ExeMessage.finalResult("The highest redstone power found is '" + highestSignal + "'."), resultOutputPort, data);
    }

    @Override
    public void writeData(Map<String, String> data)
    {
        super.writeData(data);
        data.put("controllable_id", controllableId);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception
    {
        super.readData(data);
        // If the key is absent, the current value stays, which is "" by default and selects the
        // position branch.
        if (data.containsKey("controllable_id"))
            controllableId = data.get("controllable_id");
    }

    @Override
    public int getHeight()
    {
        return super.getHeight() + 16;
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
        return ProgramExeType.GET_DETECTOR_POWER;
    }
}
