/*
 * Captures a vehicle's path planner state for inspection: the ticks until path recalculation and,
 * for each previous decision, the decision block's name, its status and its reason messages. One
 * constructor reads this from a live vehicle, the other reads it back from a DataCoder in the
 * order encode writes it.
 */
package com.synotor.trafficsim.simulation.inspection;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.DecisionBlockResult;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.StateReason;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VehicleInspectionData {

    /**
     * One past decision, reduced to the block name, the status and the reason texts.
     */
    public static class Decision {
        private String name;
        private DecisionBlockState.Status status;
        private List<String> reasons;

        private Decision(DecisionBlockResult result) {
            this.name = result.getDecisionBlock().getName();
            this.status = result.getState().getStatus();
            this.reasons = new ArrayList<>();
            for (StateReason sr : result.getState().getStateReasons()) {
                this.reasons.add(sr.getMessage());
            }
        }

        private Decision(DataCoder dataIn) throws IOException {
            decode(dataIn);
        }

        private void encode(DataCoder dataOut) throws IOException {
            dataOut.writeUTF(name);
            // The status goes as its ordinal and decode indexes values(), so reordering the Status
            // constants changes what sent data means. An index out of range throws
            // ArrayIndexOutOfBoundsException.
            dataOut.writeInt(status.ordinal());
            dataOut.writeStringCollection(reasons);
        }

        private void decode(DataCoder dataIn) throws IOException {
            name = dataIn.readUTF();
            status = DecisionBlockState.Status.values()[dataIn.readInt()];
            reasons = dataIn.readStringCollection();
        }

        public String getName() {
            return name;
        }

        public DecisionBlockState.Status getStatus() {
            return status;
        }

        public List<String> getReasons() {
            return reasons;
        }
    }

    private int ticksToPathRecalculation;

    private List<Decision> decisions = new ArrayList<>();

    public VehicleInspectionData(Vehicle vehicle) {
        ticksToPathRecalculation = vehicle.getPathPlanner().ticksToPathRecalculation();

        for (DecisionBlockResult dbr : vehicle.getPathPlanner().getAllPreviousDecisions()) {
            decisions.add(new Decision(dbr));
        }
    }

    public VehicleInspectionData(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeInt(ticksToPathRecalculation);
        // The count goes first so decode knows how many Decision entries to read.
        dataOut.writeInt(decisions.size());
        for (Decision d : decisions) {
            d.encode(dataOut);
        }
    }

    /**
     * New decisions are added to the existing list, so calling decode on an object that already
     * holds decisions adds to them instead of replacing them.
     */
    public void decode(DataCoder dataIn) throws IOException {
        ticksToPathRecalculation = dataIn.readInt();
        int decisionSize = dataIn.readInt();
        for (int i = 0; i < decisionSize; i++) {
            decisions.add(new Decision(dataIn));
        }
    }

    public int getTicksToPathRecalculation() {
        return ticksToPathRecalculation;
    }

    public List<Decision> getDecisions() {
        return decisions;
    }
}
