/*
 * Task that pauses the program for a number of ticks computed from a text expression. The text is
 * decoded against the interpreter context, stripped of all whitespace and evaluated as a math
 * expression. The result is truncated to an int and set as the delay on the completion result.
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

import java.util.Arrays;
import java.util.Map;

public class PEWait extends PETask {

    /**
     * Held as text so it can contain codes and arithmetic, not only a plain number.
     */
    private String waitTicks = "20";

    public PEWait(int id) {
        super(id);

        this.setupOneTextFieldUI(Arrays.asList("Wait ticks"), new ExeUIProvider.TextField().setResponder(text -> this.waitTicks = text).setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER), () -> this.waitTicks);
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        int resultTicks = 0;

        // Whitespace is removed before evaluation; for example, "2 * 10" becomes "2*10".
        String decodedWaitTicks = StringCodes.decode(this.waitTicks, interpreter.getContext()).replaceAll("\\s", "");
        Double ticks = StringCodes.evaluateMathExpression(decodedWaitTicks);

        // If the expression cannot be evaluated, the delay stays 0. intValue truncates toward
        // zero, so 2.9 gives 2 and -1.5 gives -1.
        if (ticks != null) {
            resultTicks = ticks.intValue();
        }

        return ExeResult.of(ExeMessage.finalResult("The program is set to wait " + resultTicks + " ticks."), this.completionOutputPort, blockStackElement.getData()).setDelay(resultTicks);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        // A missing key keeps the default of "20".
        if (data.containsKey("wait_ticks")) {
            this.waitTicks = data.get("wait_ticks");
        }
    }

    @Override
    public int getHeight() {
        return super.getHeight() - 30;
    }

    @Override
    public void writeData(Map<String, String> data) {
        data.put("wait_ticks", this.waitTicks);
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.WAIT;
    }

}
