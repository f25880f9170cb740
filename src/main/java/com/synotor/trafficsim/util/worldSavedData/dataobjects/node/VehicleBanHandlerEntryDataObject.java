/*
 * Holds one vehicle ban entry, a lane range plus an optional program matcher group, and converts
 * it to and from the live VehicleBanHandler.Entry and a binary stream. VehicleBanHandlerDataObject
 * skips entries whose range is null before it calls the conversion method here.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.node;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.nodes.VehicleBanHandler;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.IntRangeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramMatcherGroupDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class VehicleBanHandlerEntryDataObject implements TSDataObject {

    @JsonValue(name = "range")
    public IntRangeDataObject laneRange;

    @JsonValue(name = "program_matcher_group")
    public ProgramMatcherGroupDataObject programMatcherGroup;

    /**
     * Leaves both fields null for the JSON reader to fill; if the range is still missing
     * afterwards, the owning handler data object skips this entry.
     */
    public VehicleBanHandlerEntryDataObject() {

    }

    public VehicleBanHandlerEntryDataObject(VehicleBanHandler.Entry entry) {
        laneRange = new IntRangeDataObject(entry.getLaneRange());
        programMatcherGroup = new ProgramMatcherGroupDataObject(entry.getProgramMatcherGroup());
    }

    public VehicleBanHandlerEntryDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The range is written before the group, and decode reads them in the same order. The
        // range must be non-null here; the optional group goes behind a presence flag.
        laneRange.encode(dataOut);
        encodeOrNull(dataOut, programMatcherGroup);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        laneRange = new IntRangeDataObject(dataIn);
        programMatcherGroup = decodeOrNull(dataIn, () -> new ProgramMatcherGroupDataObject(dataIn));
    }

    public VehicleBanHandler.Entry toNodeVehicleBanHandlerEntry() {
        // The range must be non-null here; with no group, setProgramMatcherGroup is not called, so
        // the entry keeps whatever group its constructor gives it.
        VehicleBanHandler.Entry entry = new VehicleBanHandler.Entry(laneRange.toIntRange());
        if (programMatcherGroup != null) {
            entry.setProgramMatcherGroup(programMatcherGroup.toProgramMatcherGroup());
        }
        return entry;
    }
}
