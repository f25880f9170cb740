/*
 * Holds one inspection entry as a type and a list of data values whose binary layout is left to
 * that type. encode writes the type's string form, the value count, and then passes each value to
 * type.encodeData. decode reads the type first and uses it to decode every value, so the type
 * leads the record.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.inspection;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InspectionEntryDataObject implements TSDataObject {

    public InspectionEntryType type;
    public List<Object> data = new ArrayList<>();

    public InspectionEntryDataObject() {
    }

    public InspectionEntryDataObject(InspectionEntry entry) {
        this.type = entry.getType();
        this.data = entry.getData();
    }

    public InspectionEntryDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.type.toString());
        dataOut.writeInt(this.data.size());
        for (Object o : this.data) {
            this.type.encodeData(dataOut, o);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // The type is parsed with valueOf, so the string written by encode must match a constant
        // name of InspectionEntryType.
        this.type = InspectionEntryType.valueOf(dataIn.readUTF());
        int dataSize = dataIn.readInt();
        for (int i = 0; i < dataSize; i++) {
            // Each value is decoded by the type just read, which is why the type has to be decoded
            // before the count loop.
            this.data.add(this.type.decodeData(dataIn));
        }
    }

    public InspectionEntry toInspectionEntry() {
        return new InspectionEntry(this.type, this.data);
    }
}
