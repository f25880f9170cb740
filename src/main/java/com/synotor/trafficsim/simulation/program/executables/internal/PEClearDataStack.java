/*
 * Task block that empties the data stack: executing it sends a new empty list out through the
 * completion port, so blocks after it see no data. It has no settings, so readData and writeData
 * store nothing.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PEClearDataStack extends PETask {

    public PEClearDataStack(int id) {
        super(id);

        setupMessageUI(Arrays.asList("Clear Data Stack"));
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // The incoming data is left out of the result; only the fresh empty list travels on.
        return ExeResult.of(ExeMessage.finalResult("The data stack was cleared."), completionOutputPort, new ArrayList<>());
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {

    }

    @Override
    public int getHeight() {
        // Fixed height, independent of the base class height.
        return 12;
    }

    @Override
    public void writeData(Map<String, String> data) {

    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.CLEAR_DATA_STACK;
    }
}
