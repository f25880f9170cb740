/*
 * Records whether a crossing gate is open. Two states match only when both are gate states with
 * the same open flag, and a copy is independent of the original.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

public class CrossingGateState extends TLCControllableState {

    private boolean open;

    public CrossingGateState(boolean isOpen) {
        this.open = isOpen;
    }

    @Override
    public boolean isSameAs(TLCControllableState state) {
        if (!(state instanceof CrossingGateState)) return false;

        CrossingGateState otherState = (CrossingGateState) state;

        return open == otherState.open;
    }

    @Override
    public CrossingGateState copy(){
        // A boolean is copied by value, so the new state is fully detached.
        return new CrossingGateState(open);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public int getId() {
        return TLCControllableState.ID_CROSSING_GATE;
    }
}
