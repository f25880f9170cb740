// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.BlockEntity): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/** Extra data and behaviour at one block position. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    /** worldPosition */
    protected final BlockPos f_58858_;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.immutable();
        this.blockState = state;
    }

    /** Reads a saved block entity ("id", "x", "y", "z" plus its own data); null when the id is unknown. */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag) {
        BlockEntityType<?> type = ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
        if (type == null) return null;
        BlockEntity be = type.m_155264_(pos, state);
        if (be != null) be.m_142466_(tag);
        return be;
    }

    /** getLevel() */
    @Nullable
    public Level m_58904_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    /** load(CompoundTag): reads the saved data (nothing at this level) */
    public void m_142466_(CompoundTag tag) {
    }

    /** saveAdditional(CompoundTag): writes the data to save (nothing at this level) */
    protected void m_183515_(CompoundTag tag) {
    }

    public final CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public final CompoundTag saveWithFullMetadata() {
        CompoundTag tag = saveWithoutMetadata();
        ResourceLocation id = BlockEntityType.getKey(type);
        if (id == null) throw new RuntimeException("The type of " + getClass() + " has no registry id");
        tag.m_128359_("id", id.toString());
        tag.m_128405_("x", f_58858_.getX());
        tag.m_128405_("y", f_58858_.getY());
        tag.m_128405_("z", f_58858_.getZ());
        return tag;
    }

    /** setChanged(): marks the level's chunk as needing a save */
    public void m_6596_() {
        if (level != null) level.blockEntityChanged(f_58858_);
    }

    /** getBlockPos() */
    public BlockPos m_58899_() {
        return f_58858_;
    }

    /** getBlockState() */
    public BlockState m_58900_() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    /** getUpdatePacket(): none by default */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    /** getUpdateTag(): what the client gets when the chunk is sent (empty by default) */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** Forge: onDataPacket: the client's copy reads the packet's tag */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) m_142466_(tag);
    }

    /** Forge: handleUpdateTag: the client's copy reads the chunk's update tag */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    /** Forge: onLoad: called when added to a level */
    public void onLoad() {
    }

    /** Forge: getRenderBoundingBox: the block's own cube */
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_);
    }

    public boolean isRemoved() {
        return remove;
    }

    /** setRemoved() */
    public void m_7651_() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + type + " at " + f_58858_ + "}";
    }
}
