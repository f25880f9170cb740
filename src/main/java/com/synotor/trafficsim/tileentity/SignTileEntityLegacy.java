/*
 * Stores a sign pole attachment together with a scale and an offset transform as flat NBT keys.
 * The same NBT is used for saving and for client updates. Each setter marks the tile entity
 * changed, and loading replaces the attachment with one read from the "sign" compound.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.tileentity.pole.SignPoleAttachment;
import com.synotor.trafficsim.util.math.Transform;

public class SignTileEntityLegacy extends WrapperTileEntity {
    private Transform offset = new Transform();
    /**
     * Written and read as a plain float under "scale".
     */
    private float scale = 1F;
    private SignPoleAttachment sign = new SignPoleAttachment();

    public SignTileEntityLegacy() {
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
        nbt.putFloat("scale", scale);

        nbt.putFloat("xOffset", offset.xOffset);
        nbt.putFloat("yOffset", offset.yOffset);
        nbt.putFloat("zOffset", offset.zOffset);
        // Rotations are cast to short, so only values within the short range come back unchanged;
        // the offsets keep full float precision.
        nbt.putShort("xRotation", (short) offset.xRotation);
        nbt.putShort("yRotation", (short) offset.yRotation);
        nbt.putShort("zRotation", (short) offset.zRotation);

        nbt.put("sign", sign.createPoleAttachmentNBT());
    }

    @Override
    public void loadFromSaveNBT(WrapperCompountNBT nbt) {
        scale = nbt.getFloat("scale");

        // The fields of the existing offset are overwritten in place rather than a new Transform
        // being assigned.
        offset.xOffset = nbt.getFloat("xOffset");
        offset.yOffset = nbt.getFloat("yOffset");
        offset.zOffset = nbt.getFloat("zOffset");
        offset.xRotation = nbt.getShort("xRotation");
        offset.yRotation = nbt.getShort("yRotation");
        offset.zRotation = nbt.getShort("zRotation");

        // poleAttachmentFromNBT is called on a fresh instance and its result cast, replacing the
        // previous attachment.
        sign = (SignPoleAttachment) new SignPoleAttachment().poleAttachmentFromNBT(nbt.getCompound("sign"));
    }

    public Transform getOffset() {
        return offset;
    }

    public void setOffset(Transform offset) {
        this.offset = offset;
        // setChanged marks the tile entity as modified so the new offset is saved.
        setChanged();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        setChanged();
    }

    public SignPoleAttachment getSign() {
        return sign;
    }

    public void setSign(SignPoleAttachment sign) {
        this.sign = sign;
        setChanged();
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        BlockPos pos = getPosition();
        // Same box as the newer sign: from 4 below to 5 above the block position on each axis.
        return new AxisAlignedBB(pos.add(-4, -4, -4), pos.add(5, 5, 5));
    }

    @Override
    public String getName() {
        return "sign";
    }


    @Override
    public Double getViewDistance() {
        return TrafficSimulator.getClientConfig().TILE_ENTITY_VIEW_DISTANCE_DECORATIONAL.get();
    }
}
