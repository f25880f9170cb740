/*
 * Stores what an inspection is about, a vehicle id and an optional block position, written as a
 * long, then a boolean presence flag, then the block position only when the flag is true.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.inspection;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.simulation.inspection.InspectionSubject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class InspectionSubjectDataObject implements TSDataObject {

    public long vehicleId;
    public BlockPos blockPos;

    public InspectionSubjectDataObject() {
    }

    public InspectionSubjectDataObject(InspectionSubject subject) {
        this.vehicleId = subject.getVehicleId();
        this.blockPos = subject.getBlockPos();
    }

    public InspectionSubjectDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeLong(this.vehicleId);
        // The flag lets a null blockPos survive the round trip, because decode reads it and skips
        // the position when it is false.
        dataOut.writeBoolean(this.blockPos != null);
        if (this.blockPos != null) {
            dataOut.writeBlockPos(this.blockPos);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.vehicleId = dataIn.readLong();
        // When the flag is false, blockPos is not assigned and keeps its current value, which is
        // null on a freshly constructed object.
        if (dataIn.readBoolean()) {
            this.blockPos = dataIn.readBlockPos();
        }
    }

    public InspectionSubject toInspectionSubject() {
        return new InspectionSubject(this.vehicleId, this.blockPos);
    }
}
