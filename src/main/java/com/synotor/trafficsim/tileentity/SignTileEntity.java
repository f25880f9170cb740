/*
 * Holds a sign canvas and its placement offset. Saving and client updates both use the same NBT,
 * produced and read by SignDataObject under the key "data".
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SignDataObject;

public class SignTileEntity extends WrapperTileEntity {
    private SMTransform offset = new SMTransform();
    /**
     * Null until setSign is called.
     */
    private TSCanvas sign;

    public SignTileEntity() {
        super(null);
    }

    @Override
    public void writeToUpdateNBT(WrapperCompountNBT nbt) {
        writeToSaveNBT(nbt);
    }

    @Override
    public void loadFromUpdateNBT(WrapperCompountNBT nbt) {
        loadFromSaveNBT(nbt);
    }

    @Override
    public void writeToSaveNBT(WrapperCompountNBT nbt) {
        nbt.put("data", new SignDataObject(this).createNBT());
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbt) {
        // A top-level "offset" key means the sign fields lie directly in the compound, so the
        // whole compound is read. Otherwise they are read from under "data", where writeToSaveNBT
        // puts them.
        if (nbt.contains("offset")) {
            SignDataObject dO = new SignDataObject(nbt);
            dO.applyToTileEntity(this);
        } else {
            SignDataObject dO = new SignDataObject(nbt.getCompound("data"));
            dO.applyToTileEntity(this);
        }
    }

    public SMTransform getOffset() {
        return offset;
    }

    public void setOffset(SMTransform offset) {
        this.offset = offset;
    }

    public TSCanvas getSign() {
        return sign;
    }

    public void setSign(TSCanvas sign) {
        this.sign = sign;
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        BlockPos pos = getPosition();
        // The corners are 4 below and 5 above the block position on each axis, e.g. block (0, 0,
        // 0) gives (-4, -4, -4) to (5, 5, 5), which reaches 4 blocks past the block on every side.
        return new AxisAlignedBB(pos.add(-4, -4, -4), pos.add(5, 5, 5));
    }

    @Override
    public String getName() {
        return "sign_new";
    }


    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }
}
