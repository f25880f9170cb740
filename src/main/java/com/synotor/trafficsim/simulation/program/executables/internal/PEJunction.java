/*
 * Small routing block with one input port above and one output port below that forwards the data
 * stack unchanged. It carries no settings, so writeData and readData do nothing, and its UI
 * provider is a bare ExeUIProvider with no elements added.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PEJunction extends ProgramExe {

    protected Port inputPort;
    protected Port outputPort;

    public PEJunction(int id) {
        super(id);
        inputPort = new Port(createPortId(0), getId(), "Input", Port.COLOR_INPUT);
        outputPort = new Port(createPortId(1), getId(), "Output", Port.COLOR_POS_OUTPUT);
        // A plain provider with nothing added, so the block shows no controls.
        ui = new ExeUIProvider();
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // The same data list goes straight to outputPort with an empty message.
        return ExeResult.of(ExeMessage.finalResult(""), outputPort, blockStackElement.getData());
    }

    @Override
    public void writeData(Map<String, String> data) {

    }

    @Override
    public void readData(Map<String, String> data) throws Exception {

    }

    @Override
    public int getWidth() {
        // Fixed 20 by 20 size, ignoring the base class dimensions.
        return 20;
    }

    @Override
    public int getHeight() {
        return 20;
    }

    @Override
    public Map<Port.PortLocation, List<Port>> getPorts() {
        Map<Port.PortLocation, List<Port>> map = new HashMap<>();
        // Input on top and output at the bottom; a junction has no fail or alternative outputs.
        map.put(Port.PortLocation.UP, Arrays.asList(inputPort));
        map.put(Port.PortLocation.DOWN, Arrays.asList(outputPort));
        return map;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.JUNCTION;
    }
}
