/*
 * Getter block that appends the number of elements on the incoming data stack and sends the stack
 * on through the result port. It keeps no settings, and its UI builder adds no input elements.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEGetter;

import java.util.List;

public class PECountData extends PEGetter {

    public PECountData(int id) {
        super(id);

        setupStackedButtonListButtonTextFieldMessageUIGetter("Count data", (i, list) -> {
        }, i -> 0, (i, k) -> null);
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // The size is read before anything is appended to the list from getOrCreateData, so the
        // appended count reflects the stack as it arrived.
        final int dataSize = blockStackElement.getData().size();
        final List<Object> data = getOrCreateData(blockStackElement);
        data.add(dataSize);
        // Singular only for exactly one: 1 gives element, while 0 or 3 give elements.
        return ExeResult.of(ExeMessage.finalResult("Counted " + dataSize + " element" + (dataSize == 1 ? "":"s") + " on the data stack."), resultOutputPort, data);
    }

    @Override
    public int getHeight() {
        return super.getHeight() - 6;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.COUNT_DATA;
    }
}
