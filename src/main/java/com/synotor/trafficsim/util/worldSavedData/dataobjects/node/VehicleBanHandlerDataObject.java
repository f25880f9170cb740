/*
 * Stores the ban entries of a VehicleBanHandler as a list of entry data objects, converting to and
 * from the live handler, and to and from a binary stream as a count followed by each entry.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.node;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.nodes.VehicleBanHandler;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class VehicleBanHandlerDataObject implements TSDataObject {

    @JsonValue(name = "entries")
    public List<VehicleBanHandlerEntryDataObject> entries;

    public VehicleBanHandlerDataObject() {
        entries = new ArrayList<>();
    }

    public VehicleBanHandlerDataObject(VehicleBanHandler vehicleBanHandler) {
        entries = new ArrayList<>();
        for (VehicleBanHandler.Entry entry : vehicleBanHandler.getEntries()) {
            entries.add(new VehicleBanHandlerEntryDataObject(entry));
        }
    }

    /**
     * The list is created first because decode only appends to it.
     */
    public VehicleBanHandlerDataObject(DataCoder dataIn) throws IOException {
        entries = new ArrayList<>();
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeInt(entries.size());
        for (VehicleBanHandlerEntryDataObject dO : entries) {
            dO.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // Appends after any entries already present rather than replacing the list.
        int entriesSize = dataIn.readInt();
        for (int i = 0; i < entriesSize; i++) {
            entries.add(new VehicleBanHandlerEntryDataObject(dataIn));
        }
    }

    public VehicleBanHandler toVehicleBanHandler() {
        VehicleBanHandler vehicleBanHandler = new VehicleBanHandler();
        for (VehicleBanHandlerEntryDataObject dO : entries) {
            // Entries without a lane range, such as JSON lacking the range key, are dropped,
            // because building a live entry needs the range.
            if (dO.laneRange == null) {
                continue;
            }
            vehicleBanHandler.addEntry(dO.toNodeVehicleBanHandlerEntry());
        }
        return vehicleBanHandler;
    }
}
