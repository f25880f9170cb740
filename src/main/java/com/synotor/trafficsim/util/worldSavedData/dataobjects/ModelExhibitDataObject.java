/*
 * Carries the spawning group and transform offset of a ModelExhibitTileEntity in two forms. In NBT
 * it uses the keys "spawning_group" and "offset", with the offset as a nested compound. Over a
 * DataCoder it sends the group first and then the offset. applyToTileEntity writes both values
 * back onto a tile entity.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class ModelExhibitDataObject implements TSDataObject, NBTDataObject {

    public String spawningGroup;

    public SMTransformDataObject offset;

    public ModelExhibitDataObject() {

    }

    public ModelExhibitDataObject(ModelExhibitTileEntity tileEntity) {
        this.spawningGroup = tileEntity.getSpawningGroup();
        this.offset = new SMTransformDataObject(tileEntity.getOffset());
    }

    public ModelExhibitDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putString("spawning_group", this.spawningGroup);
        // The offset is stored as its own compound, and readFromNBT reads it back from the same
        // key.
        nbt.put("offset", this.offset.createNBT());
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.spawningGroup = nbt.getString("spawning_group");
        
        // Starts from an empty transform object and fills it from the nested compound.
        this.offset = new SMTransformDataObject();
        this.offset.readFromNBT(nbt.getCompound("offset"));
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The group string goes before the offset. decode reads them in the same order.
        dataOut.writeUTF(this.spawningGroup);
        this.offset.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.spawningGroup = dataIn.readUTF();
        this.offset = new SMTransformDataObject(dataIn);
    }

    public void applyToTileEntity(ModelExhibitTileEntity tileEntity) {
        tileEntity.setSpawningGroup(this.spawningGroup);
        // Converts the stored offset data back into a Transform before setting it.
        tileEntity.setOffset(this.offset.toTransform());
    }

}
