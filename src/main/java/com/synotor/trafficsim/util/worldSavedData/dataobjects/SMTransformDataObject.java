/*
 * Adds a scale and a vertical-mirror flag to the transform data object. Each format method runs
 * the superclass version first and then handles these two fields, so in the binary stream they
 * come after the base transform's data, and in NBT they sit in the same compound. toTransform
 * returns an SMTransform carrying both extras.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.math.SMTransform;

import java.io.IOException;

public class SMTransformDataObject extends TransformDataObject {
    /**
     * Defaults to 1, meaning unscaled. readFromNBT keeps this default when the key is absent.
     */
    @JsonValue(name = "scale")
    public float scale = 1;
    @JsonValue(name = "mirrored vertically")
    public boolean mirroredVertically;

    public SMTransformDataObject() {

    }

    public SMTransformDataObject(SMTransform transform) {
        super(transform);

        this.scale = transform.scale;
        this.mirroredVertically = transform.mirroredVertically;
    }

    /**
     * decode is overridden here, so this call reads the base transform and then the two extra
     * fields.
     */
    public SMTransformDataObject(DataCoder coder) throws IOException {
        decode(coder);
    }

    public SMTransformDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        super.encode(dataOut);

        dataOut.writeFloat(this.scale);
        dataOut.writeBoolean(this.mirroredVertically);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        super.decode(dataIn);

        this.scale = dataIn.readFloat();
        this.mirroredVertically = dataIn.readBoolean();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = super.createNBT();

        nbt.putFloat("scale", this.scale);
        nbt.putBoolean("mirroredVertically", this.mirroredVertically);

        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        super.readFromNBT(nbt);

        // Reading scale only when the key is present keeps the default of 1 for compounds that
        // lack it.
        if (nbt.contains("scale"))
            this.scale = nbt.getFloat("scale");

        this.mirroredVertically = nbt.getBoolean("mirroredVertically");
    }

    @Override
    public SMTransform toTransform() {
        // Wraps the base Transform into an SMTransform, then copies scale and mirroring onto it.
        SMTransform transform = new SMTransform(super.toTransform());

        transform.scale = this.scale;
        transform.mirroredVertically = this.mirroredVertically;

        return transform;
    }
}
