/*
 * Holds one vehicle part's configuration as a part id plus an optional canvas, and converts it
 * between the simulation's VehiclePartConfiguration, a DataCoder byte stream and an NBT compound.
 * encode/decode and createNBT/readFromNBT are mirror pairs, and a missing canvas travels through
 * each form as an absent value rather than an empty one.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class VehiclePartConfigurationDataObject implements TSDataObject, NBTDataObject {


    public String partId;

    public TSCanvasDataObject canvas;


    public VehiclePartConfigurationDataObject() {
    }

    /**
     * The part id comes in separately because only the canvas is read from the configuration; the
     * id is the key under which VehicleSpawnDataDataObject files this entry.
     */
    public VehiclePartConfigurationDataObject(String partId, VehiclePartConfiguration data) {
        this.partId = partId;
        this.canvas = new TSCanvasDataObject(data.getCanvas());
    }

    public VehiclePartConfigurationDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public VehiclePartConfigurationDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }


    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(partId);

        // A presence flag comes before the canvas, and decode reads the boolean first and only
        // then the canvas bytes; if the two orders differ, every later field in the stream is read
        // from the wrong place.
        dataOut.writeBoolean(canvas != null);
        if (canvas != null) {
            canvas.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        partId = dataIn.readUTF();
        if (dataIn.readBoolean()) {
            canvas = new TSCanvasDataObject(dataIn);
        }
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putString("part_id", partId);
        // No canvas key is written when the canvas is null; readFromNBT tests for the key, so a
        // round trip keeps the canvas null.
        if (canvas != null) {
            nbt.put("canvas", canvas.createNBT());
        }
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.partId = nbt.getString("part_id");
        if (nbt.contains("canvas")) {
            this.canvas = new TSCanvasDataObject(nbt.getCompound("canvas"));
        }
    }

    /**
     * partId is not carried into the result; VehicleSpawnDataDataObject.toVehicleSpawnData uses it
     * as the map key when it stores this configuration.
     */
    public VehiclePartConfiguration toVehiclePartConfiguration() {
        VehiclePartConfiguration configuration = new VehiclePartConfiguration();
        if (canvas != null) {
            configuration.setCanvas(canvas.toCanvas());
        }
        return configuration;
    }
}
