/*
 * An integer counter block for the visual program interpreter. The start, minimum, maximum and
 * increment are kept as raw strings and decoded on each execution, and the running count lives in
 * the interpreter's cache rather than in the block. Which input port triggered the run decides
 * what happens: count, set, reset or plain read. The count is then clamped and sent out on the
 * reset, minimum, maximum or plain result port. The same four settings are edited through text
 * fields, then written and read back under the keys start, min, max and increment.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.Port;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PECounter extends PEGetter {

    private Port countPort, setPort, resetPort, readPort, minPort, maxPort, resultPort, clearPort;

    /**
     * These stay as text so that each execution can decode them against the interpreter's context
     * and report a bad value then.
     */
    private String startValue = "0", minimumValue = "0", maximumValue = "10", increment = "1";

    public PECounter(int id) {
        super(id);

        // Element rows 0 to 3 each get one text field, for start, minimum, maximum and increment
        // in that order, and each field writes its edit straight back into the matching setting.
        setupStackedButtonListButtonTextFieldMessageUIGetter(
            "Count integers",
            (elementIndex, elementProvider) -> {

                if (elementIndex == 0) {
                    elementProvider.add(new ExeUIProvider.TextField()
                        .setText(startValue)
                        .setTitle("(Start)")
                        .setPlaceHolder("Start value")
                        .setResponder(s -> startValue = s)
                    );
                }

                if (elementIndex == 1) {
                    elementProvider.add(new ExeUIProvider.TextField()
                        .setText(minimumValue)
                        .setTitle("(Min)")
                        .setPlaceHolder("Min value")
                        .setResponder(s -> minimumValue = s)
                    );
                }

                if (elementIndex == 2) {
                    elementProvider.add(new ExeUIProvider.TextField()
                        .setText(maximumValue)
                        .setTitle("(Max)")
                        .setPlaceHolder("Max value")
                        .setResponder(s -> maximumValue = s)
                    );
                }

                if (elementIndex == 3) {
                    elementProvider.add(new ExeUIProvider.TextField()
                        .setText(increment)
                        .setTitle("(Inc)")
                        .setPlaceHolder("Increment")
                        .setResponder(s -> increment = s)
                    );
                }
            },
            elementIndex -> 0,
            (elementIndex, listIndex) -> {
                // Rows 0 to 3 give null and any later row gives an empty string.
                if (elementIndex <= 3) {
                    return null;
                }
                return "";
            }
        );

        countPort = createPort(3, "Count", Port.COLOR_INPUT);
        setPort = createPort(4, "Set", Port.COLOR_INPUT);
        resetPort = createPort(5, "Reset", Port.COLOR_INPUT);
        readPort = createPort(6, "Read", Port.COLOR_INPUT);

        minPort = createPort(7, "Min", Port.COLOR_NEG_OUTPUT);
        maxPort = createPort(8, "Max", Port.COLOR_POS_OUTPUT);
        resultPort = createPort(9, "Result", Port.COLOR_NEU_OUTPUT);
        clearPort = createPort(10, "Clear", Port.COLOR_NEU_OUTPUT);

    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {

        // The data list goes into every result, including the failure results returned below.
        List<Object> data = getOrCreateData(blockStackElement);

        // Each setting is checked in turn, and the first one that fails to decode ends the run on
        // failOutputPort with a message quoting the raw text.
        BigDecimal defaultStartBD = StringCodes.tryDecodeNumber(startValue, interpreter.getContext());
        if (defaultStartBD == null) {
            return ExeResult.of(
                ExeMessage.exception("The start value '" + startValue + "' is invalid."),
                failOutputPort,
                data
            );
        }

        BigDecimal minimumBD = StringCodes.tryDecodeNumber(minimumValue, interpreter.getContext());
        if (minimumBD == null) {
            return ExeResult.of(
                ExeMessage.exception("The min value '" + minimumValue + "' is invalid."),
                failOutputPort,
                data
            );
        }

        BigDecimal maximumBD = StringCodes.tryDecodeNumber(maximumValue, interpreter.getContext());
        if (maximumBD == null) {
            return ExeResult.of(
                ExeMessage.exception("The max value '" + maximumValue + "' is invalid."),
                failOutputPort,
                data
            );
        }

        BigDecimal incrementBD = StringCodes.tryDecodeNumber(increment, interpreter.getContext());
        if (incrementBD == null) {
            return ExeResult.of(
                ExeMessage.exception("The increment '" + increment + "' is invalid."),
                failOutputPort,
                data
            );
        }

        // longValue drops any fraction, so "2.7" counts as 2. Because this happens before the
        // min/max check, a min of "1.5" and a max of "1.2" both become 1 and pass.
        long start = defaultStartBD.longValue();
        long min = minimumBD.longValue();
        long max = maximumBD.longValue();
        long inc = incrementBD.longValue();

        if(min > max) {
            return ExeResult.of(
                ExeMessage.exception("The minimum value '" + min + "' is greater than the maximum value '" + max + "'."),
                failOutputPort,
                data
            );
        }

        // Cache slot 0 holds the count for this block. When nothing valid is stored there yet, or
        // a reset arrived, counting starts again from the start value.
        Object cacheValue = interpreter.getCacheEntry(this, 0);
        long result;
        if(!(cacheValue instanceof Long) || blockStackElement.getInputPort().equals(resetPort)) {
            result = start;
        } else {
            result = (Long) cacheValue;
        }

        // Count adds the increment, while Set replaces the count with the increment itself. Read,
        // and reset after loading the start value, change nothing here.
        if(blockStackElement.getInputPort().equals(countPort)) {
            result += inc;
        } else if(blockStackElement.getInputPort().equals(setPort)) {
            result = inc;
        }

        // For example, with min 0, max 10 and inc 3, a cached 9 plus 3 gives 12, which is clamped
        // to 10 and then routed to maxPort.
        result = MathUtil.clamp(result, min, max);

        // The clamped value is stored before routing, so the next run continues from it whichever
        // port is chosen.
        interpreter.putCacheEntry(this, 0, result);

        data.add(result);

        // A reset always leaves through clearPort, even when the restarted value equals the
        // minimum or the maximum.
        if(blockStackElement.getInputPort().equals(resetPort)) {
            return ExeResult.of(
                ExeMessage.finalResult("The counter was reset. The counter is now at '" + result + "'."),
                clearPort,
                data
            );
        }

        // The minimum is tested before the maximum, so when min equals max every non-reset run
        // goes to minPort.
        if(result == min) {
            return ExeResult.of(
                ExeMessage.finalResult("The minimum value of '" + min + "' has been reached."),
                minPort,
                data
            );
        }

        if(result == max) {
            return ExeResult.of(
                ExeMessage.finalResult("The maximum value of '" + max + "' has been reached."),
                maxPort,
                data
            );
        }

        return ExeResult.of(
            ExeMessage.finalResult("The counter is now at '" + result + "'."),
            resultPort,
            data
        );
    }

    /**
     * Any key that is missing leaves that setting at its current value, which for a new block is
     * start 0, min 0, max 10 and increment 1.
     */
    @Override
    public void readData(Map<String, String> data) throws Exception {

        super.readData(data);

        if (data.containsKey("start")) {
            startValue = data.get("start");
        }

        if (data.containsKey("min")) {
            minimumValue = data.get("min");
        }

        if (data.containsKey("max")) {
            maximumValue = data.get("max");
        }

        if (data.containsKey("increment")) {
            increment = data.get("increment");
        }

    }

    @Override
    public void writeData(Map<String, String> data) {

        super.writeData(data);

        data.put("start", startValue);
        data.put("min", minimumValue);
        data.put("max", maximumValue);
        data.put("increment", increment);

    }

    @Override
    public Map<Port.PortLocation, List<Port>> getPorts() {

        Map<Port.PortLocation, List<Port>> map = new HashMap<>();

        // Count, Set and Read sit on top and Reset sits alone on the left. All four outputs share
        // the bottom edge with the inherited failure port.
        map.put(Port.PortLocation.UP, Arrays.asList(countPort, setPort, readPort));
        map.put(Port.PortLocation.LEFT, Arrays.asList(resetPort));
        map.put(Port.PortLocation.DOWN, Arrays.asList(minPort, maxPort, resultPort, clearPort, failOutputPort));

        return map;

    }

    @Override
    protected boolean canFail() {
        // This matches the failOutputPort routes that execute takes on invalid settings.
        return true;
    }

    @Override
    public int getWidth(PresentationType presentationType) {
        // The width is fixed at 120 for every presentation type.
        return 120;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.COUNTER;
    }
}
