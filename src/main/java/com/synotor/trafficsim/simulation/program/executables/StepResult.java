/*
 * Result of an executable that hands control to a Steppable instead of finishing at once. It
 * carries the steppable, its block stack element and the step data, while the inherited result
 * parts stay neutral.
 */
package com.synotor.trafficsim.simulation.program.executables;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.Steppable;

import java.util.ArrayList;
import java.util.List;

public class StepResult extends ExeResult {
    private Steppable steppable;
    private BlockStackElement blockStackElement;
    private List<Object> stepData;

    public static StepResult of(Steppable steppable, BlockStackElement blockStackElement, List<Object> stepData){
        return new StepResult(steppable,blockStackElement,stepData);
    }
    protected StepResult(Steppable steppable, BlockStackElement blockStackElement, List<Object> stepData){
        // ExeResult gets an empty neutral message, null and a fresh empty list, so only the three
        // step fields carry information.
        super(ExeMessage.neutral(""), null, new ArrayList<>());
        this.steppable = steppable;
        this.blockStackElement = blockStackElement;
        // The step data list is stored as given, so later changes to it by the caller show through
        // getStepData.
        this.stepData = stepData;
    }

    public Steppable getSteppable() { return steppable; }
    public BlockStackElement getBlockStackElement(){ return blockStackElement; }
    public List<Object> getStepData() { return stepData; }
}
