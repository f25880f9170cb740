/*
 * Implements a program block that decodes a user-entered data string into a list of values and
 * either inserts them into the block's data stack at a chosen index or overwrites elements
 * starting there. The constructor builds the editor UI, whose text fields and toggle write
 * straight into the three fields. execute reads those fields at run time, validates the index,
 * decodes the values and goes to the result port, or on any error to the fail port with the stack
 * unchanged. readData and writeData persist the same three fields under the keys data, index and
 * replace.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.PresentationType;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEGetter;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringCodes;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class PEInsertDataToStack extends PEGetter {

    /**
     * Raw input text, decoded only when execute runs, against the interpreter's context at that
     * time.
     */
    private String dataToInsert = "";
    /**
     * Empty means use the default position chosen in execute; otherwise it is decoded as a number
     * at run time.
     */
    private String index = "";

    /**
     * Toggled by the third button; when true, the values overwrite existing elements instead of
     * being inserted.
     */
    private boolean replace = false;

    public PEInsertDataToStack(int id) {
        super(id);

        setupStackedButtonListButtonTextFieldMessageUIGetter("Add data to stack", (buttonIndex, consumer) -> {
            if (buttonIndex == 0)
                consumer.add(new ExeUIProvider.TextField().setText(dataToInsert).setPlaceHolder("Data").setResponder(s -> dataToInsert = s));
            // In minimal presentation only the data field is shown, and the index and replace
            // controls are left out.
            if (consumer.getPresentationType() == PresentationType.MINIMAL)
                return;

            if (buttonIndex == 1)
                consumer.add(new ExeUIProvider.TextField().setText(index).setTitle("(Index)").setPlaceHolder("Index").setResponder(s -> index = s));
            if (buttonIndex == 2)
                consumer.add(new ExeUIProvider.Button().setPressable(() -> replace = !replace));
        }, i -> 0, (i, p) -> {
            // Only the replace button carries a status text, which shows the current flag value.
            if (i <= 1)
                return null;

            return "Replace: " + applyValueColor(replace + "");
        });
    }

    @Override
    public ExeResult execute(BlockStackElement stackElement, ProgramInterpreter interpreter) {
        List<Object> data = getOrCreateData(stackElement);

        // Index to insert at, or to start replacing from
        int sri = replace ? data.size() - 1 : data.size();

        if (!index.isEmpty()) {
            final BigDecimal decoded = StringCodes.tryDecodeNumber(index, interpreter.getContext());

            if (decoded == null)
                return ExeResult.of(ExeMessage.exception("The index '" + index + "' is not a valid integer."), failOutputPort, data);

            // intValue drops any fraction, so an index of 2.7 becomes 2.
            sri = decoded.intValue();
        }

        // Insertion may target size, which appends, but replacement must start at an existing
        // element, so size is excluded when replace is on; e.g. with three elements, insert
        // accepts 0..3 and replace accepts 0..2.
        if (sri < 0 || sri > data.size() || (replace && sri == data.size())) // if the index is out of bounds
            return ExeResult.of(ExeMessage.exception("The index '" + sri + "' is not a valid index. Data stack size: " + data.size()), failOutputPort, data);

        if (replace && data.isEmpty())
            return ExeResult.of(ExeMessage.exception("Replace is enabled, but data stack was empty."), failOutputPort, data);

        final List<Object> newData;

        try {
            // Each decoded piece becomes an Integer if it is a whole number, a Double if it has a
            // fraction, or otherwise a string decoded against the context; a whole number outside
            // int range makes intValueExact throw ArithmeticException.
            newData = StringCodes.decodeInput(dataToInsert, patternFlagString -> {
                final BigDecimal nd = StringCodes.tryDecodeNumber(patternFlagString, interpreter.getContext());

                final Object decoded;
                if (nd != null) {
                    if (MathUtil.isFloating(nd)) {
                        decoded = nd.doubleValue();
                    } else {
                        decoded = nd.toBigInteger().intValueExact();
                    }
                } else {
                    decoded = StringCodes.decodeInputToString(patternFlagString, interpreter.getContext());
                }
                return decoded;
            });
        } catch (IllegalArgumentException | ArithmeticException iae) {
            return ExeResult.of(ExeMessage.exception("The given data '" + dataToInsert + "' could not be decoded. Reason: " + iae.getMessage()), failOutputPort, data);
        }

        if (replace) {
            int i = sri;
            // Overwrites from sri onward and appends once past the end; e.g. [a,b,c] with sri 1
            // and values [x,y,z] gives [a,x,y,z].
            for (Object nd : newData) {
                if (i >= data.size())
                    data.add(nd);
                else
                    data.set(i, nd);
                i ++;
            }
            return ExeResult.of(ExeMessage.finalResult("Replaced current data with '" + newData + "' starting at index '" + sri + "'."), resultOutputPort, data);
        } else {
            // Existing elements at and after sri shift right; e.g. [a,b] with sri 1 and values [x]
            // gives [a,x,b].
            data.addAll(sri, newData);
        }

        return ExeResult.of(ExeMessage.finalResult("Added '" + newData + "' to the data stack at index '" + sri + "'."), resultOutputPort, data);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        super.readData(data);

        if (data.containsKey("data"))
            dataToInsert = data.get("data");
        if (data.containsKey("index"))
            index = data.get("index");
        if (data.containsKey("replace"))
            replace = Boolean.parseBoolean(data.get("replace"));
    }

    @Override
    public void writeData(Map<String, String> data) {
        super.writeData(data);

        // Uses the same keys that readData looks up, so a saved block restores all three settings.
        data.put("data", dataToInsert);
        data.put("index", index);
        data.put("replace", replace + "");
    }

    @Override
    protected boolean canFail() {
        return true;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.INSERT_DATA_TO_STACK;
    }
}
