/*
 * Condition block that compares the number on top of the data stack with a user-entered comparand
 * and branches to the true or false port. The comparand text is decoded against the interpreter
 * context and evaluated as a math expression. The comparison itself is done by the numerical
 * equality held in the base class, optionally negated. An empty stack, an unreadable comparand or
 * a non-numeric top element goes to the fail port, and the data stack is passed on unchanged on
 * every path.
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
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.Arrays;
import java.util.Map;

public class PENumberComparator extends PEBiCondition {

    /**
     * Kept as text rather than a number, so it may hold an expression or codes that are only
     * resolved at run time; saved under number.
     */
    private String otherNumber = "0";

    public PENumberComparator(int id) {
        super(id, ComparingType.NUMERICAL);

        setupOneCompareButtonOneTextFieldUI(Arrays.asList("Is number"),
                new ExeUIProvider.TextField().setResponder((s) -> {
                    otherNumber = s;
                }),
                () -> otherNumber);
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        if(blockStackElement.getData().isEmpty()) {
            return ExeResult.of(ExeMessage.exception("The data stack is empty. There is nothing to compare to."), failOutputPort, blockStackElement.getData());
        }

        // The top of the stack is the last list element.
        final Object data = blockStackElement.getData().get(blockStackElement.getData().size() - 1);
        final String decodedNumber = StringCodes.decode(otherNumber, interpreter.getContext());
        final Double evaluatedNumber = StringCodes.evaluateMathExpression(decodedNumber);

        if(evaluatedNumber == null) {
            return ExeResult.of(ExeMessage.exception("The comparand '" + decodedNumber + "' is not a valid number."), failOutputPort, blockStackElement.getData());
        }

        Boolean isConditionMet = null;

        // Only Integer, Double, Long and Float are handled; a String such as "5" leaves
        // isConditionMet null and fails below. For example, a top value of 7 with comparand "2*3"
        // is compared against 6.0.
        if(data instanceof Integer) {
            isConditionMet = getNumericalEquality().compare((Integer) data, evaluatedNumber);
        }
        if(data instanceof Double) {
            isConditionMet = getNumericalEquality().compare((Double) data, evaluatedNumber);
        }
        if(data instanceof Long) {
            isConditionMet = getNumericalEquality().compare((Long) data, evaluatedNumber);
        }
        if(data instanceof Float) {
            isConditionMet = getNumericalEquality().compare((Float) data, evaluatedNumber);
        }

        if(isConditionMet == null) {
            return ExeResult.of(ExeMessage.exception("The input number '" + data + "' can not be compared with."), failOutputPort, blockStackElement.getData());
        }

        // Negation is applied after the comparison, so a true result goes out the false port when
        // negated.
        if(isNegated()) {
            isConditionMet = !isConditionMet;
        }

        if(isConditionMet) {
            return ExeResult.of(ExeMessage.finalResult("The number comparison is true."), trueOutputPort, blockStackElement.getData());
        } else {
            return ExeResult.of(ExeMessage.finalResult("The number comparison is false."), falseOutputPort, blockStackElement.getData());
        }
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        // The base class restores its own settings first.
        super.readData(data);
        if(data.containsKey("number")) {
            otherNumber = data.get("number");
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);
        data.put("number", "" + otherNumber);
    }

    @Override
    public int getHeight() {
        return super.getHeight() - 30;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.NUMBER_COMPARATOR;
    }
}
