/*
 * Holds an axis-aligned box's six min and max coordinates as plain doubles, so the box can go to
 * JSON through the @JsonValue fields, to a DataCoder stream, or to NBT, and can be rebuilt as an
 * AxisAlignedBB. The stream and NBT forms both handle the values in min-then-max, X-Y-Z order.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class AxisAlignedBBDataObject implements TSDataObject, NBTDataObject {

    @JsonValue(name = "minX")
    public double minX;
    @JsonValue(name = "minY")
    public double minY;
    @JsonValue(name = "minZ")
    public double minZ;

    @JsonValue(name = "maxX")
    public double maxX;
    @JsonValue(name = "maxY")
    public double maxY;
    @JsonValue(name = "maxZ")
    public double maxZ;

    /**
     * Leaves all six coordinates at 0.0; decode or readFromNBT can fill them afterwards.
     */
    public AxisAlignedBBDataObject() {

    }

    public AxisAlignedBBDataObject(AxisAlignedBB axisAlignedBB) {
        minX = axisAlignedBB.getMinX();
        minY = axisAlignedBB.getMinY();
        minZ = axisAlignedBB.getMinZ();
        maxX = axisAlignedBB.getMaxX();
        maxY = axisAlignedBB.getMaxY();
        maxZ = axisAlignedBB.getMaxZ();
    }

    /**
     * Reads the six doubles straight from the coder, so the stream must be positioned at a box
     * written by encode.
     */
    public AxisAlignedBBDataObject(DataCoder coder) throws IOException {
        decode(coder);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // This order is the wire format: decode reads back in exactly this sequence, so reordering
        // only one side shifts every value into the wrong field.
        dataOut.writeDouble(minX);
        dataOut.writeDouble(minY);
        dataOut.writeDouble(minZ);
        dataOut.writeDouble(maxX);
        dataOut.writeDouble(maxY);
        dataOut.writeDouble(maxZ);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        minX = dataIn.readDouble();
        minY = dataIn.readDouble();
        minZ = dataIn.readDouble();
        maxX = dataIn.readDouble();
        maxY = dataIn.readDouble();
        maxZ = dataIn.readDouble();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        // NBT keys are snake_case, unlike the camelCase JSON names, and readFromNBT must use these
        // same keys.
        nbt.putDouble("min_x", minX);
        nbt.putDouble("min_y", minY);
        nbt.putDouble("min_z", minZ);
        nbt.putDouble("max_x", maxX);
        nbt.putDouble("max_y", maxY);
        nbt.putDouble("max_z", maxZ);
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        minX = nbt.getDouble("min_x");
        minY = nbt.getDouble("min_y");
        minZ = nbt.getDouble("min_z");
        maxX = nbt.getDouble("max_x");
        maxY = nbt.getDouble("max_y");
        maxZ = nbt.getDouble("max_z");
    }

    public AxisAlignedBB toAxisAlignedBB() {
        // Builds a new AxisAlignedBB from the stored values on every call.
        return new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ);
    }

}
