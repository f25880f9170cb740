package com.synotor.trafficsim.simulation.pathing.decisionmaking.states;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * The DecisionBlockState class is used to describe the state of a decision block.
 * At any point the state will be running, success, or failure. Depending in which state, the DecisionBlockState
 * has a list of state reasons, which can be used say explain the reason why the state is running, failure, or success.
 */

public class DecisionBlockState {


    public enum Status {
        RUNNING, FAILURE, SUCCESS
    }

    private Status status;
    private List<StateReason> stateReasons = new ArrayList<>();

    /**
     * The first reason is a separate parameter, so the list is never empty. Status stays null, and
     * every isX returns false, until a setter runs.
     */
    public DecisionBlockState(StateReason reason, StateReason... reasons) {
        this.stateReasons.add(reason);
        for(StateReason sr : reasons) {
            this.stateReasons.add(sr);
        }
    }

    /**
     * An empty collection throws the unchecked ArrayIndexOutOfBoundsException.
     */
    public DecisionBlockState(Collection<StateReason> reasons) {
        if(reasons.isEmpty()) {
            throw new ArrayIndexOutOfBoundsException("No state reasons provided!");
        }

        for(StateReason sr : reasons) {
            this.stateReasons.add(sr);
        }
    }

    /**
     * Returns the first reason the predicate accepts, or null if none does; testing stops at the
     * first match.
     */
    public StateReason forEachStateReason(Predicate<StateReason> predicate) {
        for(StateReason stateReason : this.stateReasons) {
            if(predicate.test(stateReason)) {
                return stateReason;
            }
        }
        return null;
    }

    /**
     * This is the internal list, so changes made by callers alter this state.
     */
    public List<StateReason> getStateReasons() {
        return stateReasons;
    }

    public boolean isRunning() {
        return this.status == Status.RUNNING;
    }

    public boolean isFailure() {
        return this.status == Status.FAILURE;
    }

    public boolean isSuccess() {
        return this.status == Status.SUCCESS;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Status may be set only once.
     */
    private void checkInitiated() throws Exception {
        if(this.status != null) {
            throw new Exception("Decision Block State Already initiated");
        }
    }


    /**
     * A second setter call leaves the first status in place; the exception is printed, not thrown,
     * and this is still returned for chaining.
     */
    public DecisionBlockState setRunning() {
        try {
            this.checkInitiated();
            this.status = Status.RUNNING;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public DecisionBlockState setFailure() {
        try {
            this.checkInitiated();
            this.status = Status.FAILURE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public DecisionBlockState setSuccess() {
        try {
            this.checkInitiated();
            this.status = Status.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

}
