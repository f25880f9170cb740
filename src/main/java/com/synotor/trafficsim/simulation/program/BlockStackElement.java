package com.synotor.trafficsim.simulation.program;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a program's execution stack: the block being run, the port through which it was
 * entered, its own data list and its delay in ticks.
 */
public class BlockStackElement {

    /**
     * The current block.
     */
    private final ProgramBlock block;

    /**
     * The port that has led to this block.
     */
    private final Port inputPort;

    /**
     * This stack element's data.
     */
    private List<Object> data;

    /**
     * The current delay of the execution of this block, in ticks.
     */
    private int currentExecutionDelayTicks;

    public BlockStackElement(ProgramBlock block, Port inputPort) {
        // Starts with an empty list and no delay. setData swaps the list reference, so a list
        // obtained earlier from getData is no longer the one stored here.
        data = new ArrayList<>();
        currentExecutionDelayTicks = 0;
        this.block = block;
        this.inputPort = inputPort;
    }

    public ProgramBlock getBlock() {
        return block;
    }

    public Port getInputPort() {
        return inputPort;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    public int getCurrentExecutionDelayTicks() {
        return currentExecutionDelayTicks;
    }

    public void setCurrentExecutionDelayTicks(int currentExecutionDelayTicks) {
        this.currentExecutionDelayTicks = currentExecutionDelayTicks;
    }
}
