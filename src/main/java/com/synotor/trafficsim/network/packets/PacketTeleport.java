/*
 * Asks the server to teleport the sending player, and does nothing unless the packet reaches the
 * server from an operator. With findY set, the server scans the column at the floored x and z from
 * the maximum build height down to the minimum and places the player 1.25 above the first non-air
 * block. Without findY, the given coordinates are used as they are.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.world.WrapperWorld;

import javax.annotation.Nullable;

public class PacketTeleport implements IPacket {
    public double x;
    public double y;
    public double z;
    public boolean findY = false;

    public PacketTeleport() { }

    /**
     * Sets findY, so the y of 0 passed here is ignored by the handler.
     */
    public PacketTeleport(double x, double z) {
        this(x, 0, z, true);
    }

    public PacketTeleport(double x, double y, double z, boolean findY) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.findY = findY;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);

        buffer.writeBoolean(findY);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        x = buffer.readDouble();
        y = buffer.readDouble();
        z = buffer.readDouble();

        findY = buffer.readBoolean();
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (!toServer || !sender.isOperator())
            return;

        if (findY) {
            WrapperWorld world = sender.getWorld();

            // Fallback height used when every block in the column is air.
            double newY = world.getMaxBuildHeight();

            // Flooring maps negative coordinates to the correct block, for example x = -0.5 gives
            // block -1 rather than 0.
            int blockX = MathHelper.floor(x); int blockZ = MathHelper.floor(z);
            for (int i = world.getMaxBuildHeight(); i >= world.getMinBuildHeight(); i--) {
                WrapperBlockState blockState = world.getBlockState(new BlockPos(blockX, i, blockZ));

                if (!blockState.isAir()) {
                    // For example, if the highest solid block is at y 64, the player lands at
                    // 65.25.
                    newY = i + 1.25;
                    break;
                }
            }

            sender.teleportTo(x, newY, z);
        }
        else
            sender.teleportTo(x, y, z);
    }
}
