/*
 * Empty state marking a detector; any two detector states count as the same, and a copy is simply
 * a new instance.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

public class DetectorState extends TLCControllableState {
    @Override
    public boolean isSameAs(TLCControllableState state) {
        return state instanceof DetectorState;
    }

    @Override
    public TLCControllableState copy() {
        return new DetectorState();
    }

    @Override
    public int getId() {
        return TLCControllableState.ID_DETECTOR;
    }
}
