/*
 * Getter block that rounds the number on top of the data stack and appends the rounded value. A
 * button cycles the rounding mode, and the number of decimal places comes from a text field whose
 * text is decoded and evaluated on each run; both are saved, under rounding_mode and
 * decimal_places. Double and Float inputs are rounded with the chosen mode, while Integer and Long
 * inputs pass through as whole numbers. An empty stack, a fractional place count or any other
 * element type goes to the fail port.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

public class PERoundNumber extends PEGetter {

    private String decimalPlaces = "0";
    private RoundingMode roundingMode = RoundingMode.HALF_UP;

    public PERoundNumber(int id) {
        super(id);

        setupStackedButtonListButtonTextFieldMessageUIGetter("Round number", (i, elements) -> {
            if(i == 0) {
                elements.add(new ExeUIProvider.Button().setPressable(() -> {
                    roundingMode = nextRoundingMode();
                }));
            }
            if(i == 1) {
                elements.add(new ExeUIProvider.TextField().setText(decimalPlaces).setResponder((s) -> {
                    decimalPlaces = s;
                }).setTitle("decimal places"));
            }
        }, i -> 0, (i, k) -> {
            if(i == 0) {
                // The button label is the mode name in lower case with spaces, so HALF_UP shows as
                // half up.
                return roundingMode.toString().toLowerCase().replaceAll("_", " ");
            }
            if(i == 1) {
                return null; // decimal place text field
            }
            return "";
        });
    }

    /**
     * HALF_UP gives HALF_DOWN, while HALF_EVEN and UNNECESSARY both give UP, since the loop only
     * checks the first six constants.
     */
    private RoundingMode nextRoundingMode() {
        for(int i = 0; i < RoundingMode.values().length - 2/*skip UNNECESSARY, wrap around after HALF_EVEN*/; i++) {
            if(RoundingMode.values()[i] == roundingMode) {
                return RoundingMode.values()[i+1];
            }
        }
        return RoundingMode.values()[0];
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        final List<Object> data = getOrCreateData(blockStackElement);
        if(blockStackElement.getData().isEmpty()) {
            return ExeResult.of(ExeMessage.exception("The data stack is empty."), failOutputPort, data);
        }
        final Object dataElement = blockStackElement.getData().get(blockStackElement.getData().size() - 1);
        final String decimalPlacesDecoded = StringCodes.decode(decimalPlaces, interpreter.getContext());
        final Double decimalPlacesEvaluatedDouble = StringCodes.evaluateMathExpression(decimalPlacesDecoded);
        // Rejects non-integral counts by comparing each with its truncation: "1.5" gives 1 - 1.5 =
        // -0.5 and fails, while "2" or "-1" passes.
        if(decimalPlacesEvaluatedDouble == null || (((int) decimalPlacesEvaluatedDouble.doubleValue()) - decimalPlacesEvaluatedDouble != 0.0)) {
            return ExeResult.of(ExeMessage.exception("'" + decimalPlacesDecoded + "' is not a valid number of decimal places."), failOutputPort, data);
        }
        final int decimalPlacesEvaluated = (int) decimalPlacesEvaluatedDouble.doubleValue();

        // Round based on data type
        BigDecimal result = null;
        boolean hasDecimalPlaces = false;
        // Integer and Long are wrapped without setScale, so the decimal places and rounding mode
        // do not affect them.
        if(dataElement instanceof Integer) {
            result = new BigDecimal((Integer) dataElement);
        }
        if(dataElement instanceof Double) {
            hasDecimalPlaces = true;
            // new BigDecimal(double) holds the exact binary value of the Double, then setScale
            // rounds it: 3.14159 with 2 places and HALF_UP becomes 3.14.
            result = new BigDecimal((Double) dataElement).setScale(decimalPlacesEvaluated, roundingMode);
        }
        if(dataElement instanceof Long) {
            result = new BigDecimal((Long) dataElement);
        }
        if(dataElement instanceof Float) {
            hasDecimalPlaces = true;
            result = new BigDecimal((Float) dataElement).setScale(decimalPlacesEvaluated, roundingMode);
        }

        if(result == null) {
            return ExeResult.of(ExeMessage.exception("'" + dataElement + "' is not a valid number."), failOutputPort, data);
        }

        // A positive place count on a Double or Float pushes a Double; otherwise a Long is pushed.
        // So 3.7 with 0 places becomes 4L, and 1234.5 with -1 places is scaled to 1.23E+3 and
        // pushed as 1230L.
        if(hasDecimalPlaces && decimalPlacesEvaluated > 0) {
            data.add(result.doubleValue());
        } else {
            data.add(result.longValue());
        }

        // The message uses BigDecimal.toString, which prints scientific notation for negative
        // scales.
        return ExeResult.of(ExeMessage.finalResult("The input number was rounded to '" + result.toString() + "'."),
                resultOutputPort, data);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        if(data.containsKey("decimal_places")) {
            decimalPlaces = data.get("decimal_places");
        }
        if(data.containsKey("rounding_mode")) {
            // An unknown mode name leaves the current mode in place after printing the stack
            // trace; writeData stores the enum name so valueOf can read it back.
            try {
                roundingMode = RoundingMode.valueOf(data.get("rounding_mode"));
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        data.put("decimal_places", "" + decimalPlaces);
        data.put("rounding_mode", roundingMode.toString());
    }

    @Override
    protected boolean canFail() {
        return true;
    }

    @Override
    public int getHeight() {
        return super.getHeight() + 24;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.ROUND_NUMBER;
    }
}
