/*
 * Base for blocks that produce a result list, with one input, a result output and an optional fail
 * output. It also keeps a keepPreviousData toggle, stored under keep_previous_data.
 * getOrCreateData gives subclasses the list to fill: empty, or seeded with the incoming stack data
 * when the toggle is on. The three setup helpers wrap ProgramExe's UI builders so the toggle row
 * sits at a fixed place and the caller's own row indices are shifted to match.
 */
package com.synotor.trafficsim.simulation.program.executables.base;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class PEGetter extends ProgramExe {

    protected Port inputPort;
    protected Port resultOutputPort;
    protected Port failOutputPort;
    private boolean keepPreviousData;

    public PEGetter(int id) {
        super(id);

        this.keepPreviousData = false;

        this.inputPort = new Port(createPortId(0), getId(), "Input", Port.COLOR_INPUT);
        this.resultOutputPort = new Port(createPortId(1), getId(), "Result", Port.COLOR_POS_OUTPUT);
        this.failOutputPort = new Port(createPortId(2), getId(), "Fail", Port.COLOR_NEG_OUTPUT);
    }

    /**
     * Always returns a new list, so adding results never alters the incoming element's data. A
     * null element gives an empty list even when keeping data is on.
     */
    protected final List<Object> getOrCreateData(BlockStackElement blockStackElement){
        if(this.keepPreviousData && blockStackElement != null) {
            return new ArrayList<>(blockStackElement.getData());
        }
        return new ArrayList<>();
    }

    protected void setupOneButtonUIGetter(List<String> infoMessages){
        // Single-row layout whose only button is the carry toggle.
        setupStackedButtonUI(infoMessages, 1, i -> "Carry Previous Data: " + applyValueColor("" + this.keepPreviousData), i -> this.keepPreviousData = !this.keepPreviousData);
    }

    protected void setupStackedButtonUIGetter(List<String> infoMessages, int buttons, Function<Integer, String> buttonMessages, Consumer<Integer> onPress){
        // The toggle is appended after the caller's rows: with buttons = 2, indices 0 and 1 go to
        // the caller's functions and index 2 is the toggle.
        setupStackedButtonUI(infoMessages, buttons + 1, i -> {
            if(i == buttons){
                return "Carry Previous Data: " + applyValueColor("" + this.keepPreviousData);
            }
            return buttonMessages.apply(i);
        }, i -> {
            if(i == buttons){
                this.keepPreviousData = !this.keepPreviousData;
            } else{
                onPress.accept(i);
            }
        });
    }

    protected void setupStackedButtonListButtonTextFieldMessageUIGetter(String infoMessage,
                                                                        BiConsumer<Integer, UIElementProvider> list,
                                                                        Function<Integer, Integer> listAmount,
                                                                        BiFunction<Integer, Integer, String> buttonMessage){

        // The row layout is fixed: 0 is the info message, 1 is the carry toggle, and every later
        // row reaches the caller as bi - 2, so the caller's row 0 is outer row 2.
        setupStackedButtonListButtonTextFieldMessageUI((bi, elements) -> {
            if(bi == 0){
                elements.add(new ExeUIProvider.Message("", true));
            }

            if(bi == 1){
                elements.add(new ExeUIProvider.Button().setPressable(() -> this.keepPreviousData = !this.keepPreviousData));
            }

            // Rows 0 and 1 are fully handled here, so the caller's list consumer is only invoked
            // from row 2 onward.
            if(bi > 1){
                list.accept(bi - 2, elements);
            }

        }, listAmount, (bi, li) -> {
            if(bi == 0){
                return infoMessage;

            } else if(bi == 1){
                return "Carry Previous Data: " + applyValueColor("" + this.keepPreviousData);
            }

            return buttonMessage.apply(bi - 2, li);
        });
    }

    @Override
    public Map<Port.PortLocation, List<Port>> getPorts() {
        Map<Port.PortLocation, List<Port>> map = new HashMap<>();
        map.put(Port.PortLocation.UP, Arrays.asList(inputPort));

        // The result port comes first; the fail port is appended only when canFail is overridden
        // to return true.
        List<Port> downPorts = new ArrayList<>();
        downPorts.add(resultOutputPort);

        if(canFail()){
            downPorts.add(failOutputPort);
        }

        map.put(Port.PortLocation.DOWN, downPorts);

        return map;
    }

    @Override
    public void readData(Map<String, String> map) throws Exception {
        if(map.containsKey("keep_previous_data")){
            this.keepPreviousData = Boolean.parseBoolean(map.get("keep_previous_data"));
        }
    }

    @Override
    public void writeData(Map<String, String> map) {
        map.put("keep_previous_data", "" + this.keepPreviousData);
    }

    @Override
    public int getHeight() {
        return 30;
    }

    /**
     * Defaults to false, so plain getters expose only the result output.
     */
    protected boolean canFail(){
        return false;
    }

    // ----
	// Getters
	// ----

    protected boolean isKeepPreviousData() {
        return keepPreviousData;
    }
}
