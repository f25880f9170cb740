/*
 * Stores a connection between two program ports as their two ids, written and read as two UTF
 * strings in A-then-B order, and rebuilt as a PortConnection with the ids in the same positions.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.PortConnection;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class PortConnectionDataObject implements TSDataObject {

    @JsonValue(name = "portAId")
    public String portAId;
    @JsonValue(name = "portBId")
    public String portBId;

    public PortConnectionDataObject() {
    }

    public PortConnectionDataObject(PortConnection connection) {
        this.portAId = connection.getPortAId();
        this.portBId = connection.getPortBId();
    }

    public PortConnectionDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Port A must be written first because decode assigns the first string read to portAId.
        // Swapping the two writes would reverse the connection's ends.
        dataOut.writeUTF(this.portAId);
        dataOut.writeUTF(this.portBId);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.portAId = dataIn.readUTF();
        this.portBId = dataIn.readUTF();
    }

    public PortConnection toPortConnection() {
        return new PortConnection(this.portAId, this.portBId);
    }
}
