/*
 * Condition block that turns the top entry of the data stack into text and compares it with a
 * configured string. The configured string is decoded against the interpreter context first. The
 * comparison mode comes from the inherited TextEquality; in regex mode the pattern is compiled
 * first, so an invalid pattern reports an exception on the false port instead of being compared.
 * Negation inverts the outcome, and the data stack is passed on unchanged on every path.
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
import com.synotor.trafficsim.simulation.program.executables.base.TextEquality;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PEStringComparator extends PEBiCondition {

    /**
     * Kept undecoded, so codes are resolved against the context at each execution.
     */
    private String otherString = "";

    public PEStringComparator(int id) {
        super(id, ComparingType.TEXT);

        this.setupOneCompareButtonOneTextFieldUI(Arrays.asList("Is text"), new ExeUIProvider.TextField().setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER).setResponder(text -> this.otherString = text), () -> this.otherString);
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // An empty stack has nothing to compare, so it is reported as an exception on the false
        // port.
        if (blockStackElement.getData().isEmpty()) {
            return ExeResult.of(ExeMessage.exception("The data stack is empty."), this.falseOutputPort, blockStackElement.getData());
        }

        // The last element is the top of the stack; toString makes non-text values compare by
        // their text form.
        String data = blockStackElement.getData().get(blockStackElement.getData().size() - 1).toString();
        String otherStringDecoded = StringCodes.decode(this.otherString, interpreter.getContext());
        if (this.getTextEquality() == TextEquality.REGEX) {
            try {
                // Compiled only to validate the pattern; the compiled result is discarded and
                // compare receives the plain string.
                Pattern.compile(otherStringDecoded);
            } catch (PatternSyntaxException e) {
                return ExeResult.of(ExeMessage.exception("The regex '" + otherStringDecoded + "' is invalid: " + e.getDescription()), this.falseOutputPort, blockStackElement.getData());
            }
        }
        boolean isConditionMet = this.getTextEquality().compare(data, otherStringDecoded);

        // Negation is applied after comparing; for example, two equal strings with negation on go
        // to the false port.
        if (this.isNegated()) {
            isConditionMet = !isConditionMet;
        }

        if (isConditionMet) {
            return ExeResult.of(ExeMessage.finalResult("The comparison between '" + data + "' and '" + otherStringDecoded + "' results in true."), this.trueOutputPort, blockStackElement.getData());
        } else {
            return ExeResult.of(ExeMessage.finalResult("The comparison between '" + data + "' and '" + otherStringDecoded + "' results in false."), this.falseOutputPort, blockStackElement.getData());
        }
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        // The inherited comparison settings are read first; a missing "string" key keeps the
        // current text.
        super.readData(data);

        if (data.containsKey("string")) {
            this.otherString = data.get("string");
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);
        data.put("string", this.otherString);
    }

    @Override
    public int getHeight() {
        return super.getHeight() - 30;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.STRING_COMPARATOR;
    }
}
