/*
 * Condition block that branches at random: each run evaluates the chance text to a percentage and
 * sends the unchanged data stack to the true port when a random draw falls at or below it,
 * otherwise to the false port. The chance text is decoded against the interpreter context, so it
 * may change between runs, and it is saved under chance_percent.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.ComparingType;
import com.synotor.trafficsim.simulation.program.executables.base.PEBiCondition;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.Arrays;
import java.util.Map;

public class PERandomPercentageChance extends PEBiCondition {

    /**
     * Kept as text so it can hold an expression; it must evaluate to 0 through 100 at run time.
     */
    public String chancePercent = "50.0";

    public PERandomPercentageChance(int id) {
        super(id, ComparingType.NONE);

        setupOneTextFieldUI(Arrays.asList("Random chance (0 -> 100%)"),
                new ExeUIProvider.TextField().setResponder((s) -> {chancePercent = s;}),
                () -> applyValueColor(chancePercent));
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        final String decodedChance = StringCodes.decode(chancePercent, interpreter.getContext());
        final Double chanceAsDouble = StringCodes.evaluateMathExpression(decodedChance);
        // Values outside 0 to 100, such as 150 or -5, and text that does not evaluate go to the
        // fail port rather than being clamped.
        if(chanceAsDouble == null || chanceAsDouble < 0.0 || chanceAsDouble > 100.0) {
            return ExeResult.of(ExeMessage.exception("The decoded chance " + decodedChance + " is not a valid input."),
                    failOutputPort, blockStackElement.getData());
        }
        // With a chance of 25.0, a draw of 12.3 takes the true port and a draw of 80.0 the false
        // port.
        final double random = MathUtil.randomDouble(100.0, 0.0);
        if(random <= chanceAsDouble) {
            return ExeResult.of(ExeMessage.finalResult("The chance occurred."), trueOutputPort, blockStackElement.getData());
        } else {
            return ExeResult.of(ExeMessage.finalResult("The chance didn't occur."), falseOutputPort, blockStackElement.getData());
        }
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        super.readData(data);
        if(data.containsKey("chance_percent")) {
            chancePercent = data.get("chance_percent");
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);
        data.put("chance_percent", chancePercent);
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.RANDOM_PERCENTAGE_CHANCE;
    }
}
