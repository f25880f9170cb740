// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A block entity's data for the client's copy (the tag of getUpdateTag). */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    @Nullable
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag.isEmpty() ? null : tag;
    }

    /** create(BlockEntity): takes the block entity's getUpdateTag() */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), be.getType(), be.m_5995_());
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    /** getTag() */
    @Nullable
    public CompoundTag m_131708_() {
        return tag;
    }
}
