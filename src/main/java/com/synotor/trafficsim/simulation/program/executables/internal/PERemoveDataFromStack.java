/*
 * Implements a program block that removes one element from the block's data stack: by default the
 * last one, or the element at a user-given index. The constructor's text field writes the index
 * string, and execute decodes it against the interpreter context and validates it. It then either
 * removes the element and continues on the completion port, or leaves the stack unchanged and
 * takes the fail port. readData and writeData persist only the index, under the key index.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.util.text.StringCodes;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class PERemoveDataFromStack extends PETask {

    private String index = "";

    public PERemoveDataFromStack(int id) {
        super(id);

        setupStackedButtonListButtonTextFieldMessageUI((buttonIndex, consumer) -> {
            if (buttonIndex == 0)
                consumer.add(new ExeUIProvider.Message("Remove data from stack", true));
            if (buttonIndex == 1)
                consumer.add(new ExeUIProvider.TextField().setText(index).setTitle("(Index)").setPlaceHolder("Index").setResponder(s -> index = s));
        }, i -> 0, (i, p) -> null);
    }

    @Override
    public ExeResult execute(BlockStackElement stackElement, ProgramInterpreter interpreter) {
        final List<Object> data = stackElement.getData();

        // The default targets the top element; on an empty stack this is -1, which the bounds
        // check sends to the fail port.
        int sri = data.size() - 1;

        if (!index.isEmpty()) {
            final BigDecimal decoded = StringCodes.tryDecodeNumber(index, interpreter.getContext());

            if (decoded == null)
                return ExeResult.of(ExeMessage.finalResult("The index '" + index + "' is not a valid integer."), failOutputPort, data);

            // intValue discards any fraction, e.g. 1.9 removes index 1.
            sri = decoded.intValue();
        }

        if (sri < 0 || sri >= data.size()) // if the index is out of bounds
            return ExeResult.of(ExeMessage.finalResult("The index '" + sri + "' is not a valid index. Data stack size: " + data.size()), failOutputPort, data);

        // sri is a primitive int, so List.remove(int) removes by position and shifts later
        // elements one step left.
        data.remove(sri);

        return ExeResult.of(ExeMessage.finalResult("Removed data at index '" + sri + "'."), completionOutputPort, data);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        if (data.containsKey("index"))
            index = data.get("index");
    }

    @Override
    public void writeData(Map<String, String> data) {
        data.put("index", index);
    }

    @Override
    protected boolean hasFailedOutputPort() {
        return true;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.REMOVE_DATA_FROM_STACK;
    }
}
