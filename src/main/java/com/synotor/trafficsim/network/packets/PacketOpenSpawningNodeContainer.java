/*
 * A client asks the server to open the container of the spawning node tile entity at a block
 * position. The position is sent as a single block position and is resolved in the sender's world.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.tileentity.SpawningNodeTileEntity;

public class PacketOpenSpawningNodeContainer implements IPacket {
    public BlockPos blockPos;

    public PacketOpenSpawningNodeContainer() {

    }

    public PacketOpenSpawningNodeContainer(BlockPos blockPos) {
        this.blockPos = blockPos;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeBlockPos(blockPos);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        blockPos = buffer.readBlockPos();
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        // Copies sent to the client do nothing. On the server, a position with no tile entity, or
        // with a tile entity of another type, is ignored.
        if (toServer) {
            WrapperTileEntity tileEntity = sender.getWorld().getBlockEntity(blockPos);

            if (tileEntity != null && tileEntity instanceof SpawningNodeTileEntity)
                ((SpawningNodeTileEntity) tileEntity).openContainer(sender);
        }
    }
}
