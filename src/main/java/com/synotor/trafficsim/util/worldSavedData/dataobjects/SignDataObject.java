/*
 * Holds the saved state of a sign tile entity: its offset as a scaled, mirrorable transform, plus
 * an optional canvas for the sign itself. The binary form writes a boolean before the canvas to
 * mark whether it is present, while NBT simply leaves out the "sign" key when there is none.
 * applyToTileEntity writes the offset and any canvas back onto a tile entity.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;

import java.io.IOException;

public class SignDataObject implements TSDataObject, NBTDataObject {
    public SMTransformDataObject offset;
    /**
     * Null means the tile entity had no sign, and every method below checks for that case.
     */
    public TSCanvasDataObject canvas;

    public SignDataObject() {

    }

    public SignDataObject(SignTileEntity tileEntity) {
        // The offset is always copied, while the canvas is copied only when the tile entity has a
        // sign.
        this.offset = new SMTransformDataObject(tileEntity.getOffset());
        if (tileEntity.getSign() != null)
            this.canvas = new TSCanvasDataObject(tileEntity.getSign());
    }

    public SignDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    public SignDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        this.offset.encode(dataOut);
        // The presence flag lets decode know whether canvas bytes follow.
        dataOut.writeBoolean(this.canvas != null);
        if (this.canvas != null)
            this.canvas.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.offset = new SMTransformDataObject(dataIn);
        // When the flag is false, canvas stays null.
        if (dataIn.readBoolean())
            this.canvas = new TSCanvasDataObject(dataIn);
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.put("offset", this.offset.createNBT());
        // The canvas is stored under the key "sign", which readFromNBT checks with contains before
        // reading.
        if (this.canvas != null)
            nbt.put("sign", this.canvas.createNBT());
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.offset = new SMTransformDataObject(nbt.getCompound("offset"));
        if (nbt.contains("sign"))
            this.canvas = new TSCanvasDataObject(nbt.getCompound("sign"));
    }

    /**
     * When canvas is null, the tile entity's current sign is left unchanged rather than cleared.
     */
    public void applyToTileEntity(SignTileEntity tileEntity) {
        tileEntity.setOffset(this.offset.toTransform());
        if (this.canvas != null)
            tileEntity.setSign(this.canvas.toCanvas());
    }
}
