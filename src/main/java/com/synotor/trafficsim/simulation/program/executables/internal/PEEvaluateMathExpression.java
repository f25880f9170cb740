/*
 * Getter block that turns a user-entered expression into a number. The text field writes the
 * expression field, which is saved under expression. At run time, placeholders in the expression
 * are decoded against the interpreter context and the text is evaluated; the resulting Double is
 * appended to the data stack and sent out through the result port. Text that does not evaluate
 * routes the unchanged stack to the fail port.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEGetter;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.List;
import java.util.Map;

public class PEEvaluateMathExpression extends PEGetter {

    private String expression = "";

    public PEEvaluateMathExpression(int id) {
        super(id);

        setupStackedButtonListButtonTextFieldMessageUIGetter("Evaluate Math Expression:", (i, list) -> {
            if(i == 0) {
                list.add(new ExeUIProvider.TextField().setResponder((s) -> {
                    expression = s;
                }).setPlaceHolder("3.0*360.0 - 5.0/2.5"));
            }
        }, i -> 0, (i, k) -> {
            if(i == 0) {
                return expression;
            }
            return "";
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // Decoding happens on every run, so the same expression can give different values as the
        // context changes.
        final String decodedExpression = StringCodes.decode(expression, interpreter.getContext());
        final Double result = StringCodes.evaluateMathExpression(decodedExpression);
        // A null from evaluateMathExpression marks an invalid expression; the message shows the
        // decoded text, not the raw input.
        if(result == null) {
            return ExeResult.of(ExeMessage.exception("'" + decodedExpression + "' is not a valid Math expression."),
                    failOutputPort, blockStackElement.getData());
        }
        final List<Object> data = getOrCreateData(blockStackElement);
        data.add(result);
        return ExeResult.of(ExeMessage.finalResult("'" + decodedExpression + "' was evaluated to '" + result + "'."),
                resultOutputPort, data);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        // A missing key keeps the current expression, which starts empty.
        if(data.containsKey("expression")) {
            expression = data.get("expression");
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        data.put("expression", expression);
    }

    @Override
    protected boolean canFail() {
        return true;
    }

    @Override
    public int getHeight() {
        return super.getHeight() + 10;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.EVALUATE_MATH_EXPRESSION;
    }
}
