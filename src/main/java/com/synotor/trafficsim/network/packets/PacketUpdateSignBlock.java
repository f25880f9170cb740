/*
 * Syncs the transform offset of a sign block. The server accepts it only from players allowed to
 * edit. It sets the offset on the sign block entity at the position and sends a block update. The
 * client opens the sign block edit screen for the entity at that position and does not apply the
 * received offset itself.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;

import javax.annotation.Nullable;

public class PacketUpdateSignBlock implements IPacket {
    /**
     * The position is written before the offset, and decode reads them in the same order.
     */
    public BlockPos position;
    public SMTransform offset;

    public PacketUpdateSignBlock() {}

    public PacketUpdateSignBlock(SignTileEntity signTileEntity) {
        this.position = signTileEntity.getPosition();
        this.offset = signTileEntity.getOffset();
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeBlockPos(this.position);
        this.offset.encode(buffer);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        this.position = buffer.readBlockPos();
        this.offset = SMTransform.decode(buffer);
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (toServer && !ItemEditor.canEdit(sender)) return;
        WrapperWorld world = toServer ? sender.getWorld() : ClientHelper.getWorld();
        // Without a world there is nothing to update.
        if (world == null) return;

        WrapperTileEntity tileEntity = world.getBlockEntity(this.position);
        // Nothing happens if the position does not hold a sign block entity.
        if (tileEntity != null && tileEntity instanceof SignTileEntity) {
            SignTileEntity signTileEntity = (SignTileEntity) tileEntity;
            if (toServer) {
                signTileEntity.setOffset(offset);
                // The same block state is passed as old and new because only the entity's data
                // changed.
                world.sendBlockUpdated(this.position, signTileEntity.getBlockState(), signTileEntity.getBlockState(), 2);
            } else {
                ClientData.SCREEN_MANAGER.openEditSignBlockScreen(signTileEntity);
            }
        }
    }
}
