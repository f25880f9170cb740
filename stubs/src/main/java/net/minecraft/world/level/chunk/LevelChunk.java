// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.LevelChunk): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One 16x16 column of a level: the block states that differ from the flat ground (stone up to y=63, air above)
 * and the block entities in it.
 */
public class LevelChunk {
    protected final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> changed = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = changed.get(pos);
        return s != null ? s : level.generatedState(pos);
    }

    /** The positions whose state differs from the generated ground. */
    public Map<BlockPos, BlockState> getChangedStates() {
        return Collections.unmodifiableMap(changed);
    }

    /** Stores a state without any game logic (chunk loading and syncing). */
    public void putState(BlockPos pos, BlockState state) {
        if (state == level.generatedState(pos)) changed.remove(pos);
        else changed.put(pos.immutable(), state);
    }

    /**
     * setBlockState: the game's chunk logic. Returns the old state, or null when nothing changed. The old block is
     * told of its removal (server), the new block of its placement (server, unless placements are being captured),
     * and the block entity is created through EntityBlock.newBlockEntity.
     */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        Block block = state.m_60734_();
        putState(pos, state);
        boolean hadBlockEntity = old.hasBlockEntity();
        if (!level.f_46443_) {
            old.onRemove(level, pos, state, isMoving);
        } else if ((!old.m_60713_(block) || !state.hasBlockEntity()) && hadBlockEntity) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).m_60713_(block)) return null;
        if (!level.f_46443_ && !level.captureBlockSnapshots) {
            state.onPlace(level, pos, old, isMoving);
        }
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = ((EntityBlock) block).m_142194_(pos, state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
                level.updateBlockEntityTicker(be);
            }
        }
        unsaved = true;
        return old;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be != null && be.isRemoved() ? null : be;
    }

    /** getBlockEntities() */
    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }

    public void addAndRegisterBlockEntity(BlockEntity be) {
        setBlockEntity(be);
        be.onLoad();
        level.updateBlockEntityTicker(be);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos p = be.m_58899_();
        if (getBlockState(p).hasBlockEntity()) {
            be.setLevel(level);
            be.clearRemoved();
            BlockEntity old = blockEntities.put(p.immutable(), be);
            if (old != null && old != be) {
                old.m_7651_();
                level.removeBlockEntityTicker(old);
            }
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.m_7651_();
            level.removeBlockEntityTicker(be);
        }
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** A block entity with the ticker its block gave it. */
    public static final class TickingBlockEntity<T extends BlockEntity> {
        public final T blockEntity;
        public final BlockEntityTicker<T> ticker;

        public TickingBlockEntity(T blockEntity, BlockEntityTicker<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        public void tick() {
            if (blockEntity.isRemoved() || !blockEntity.hasLevel()) return;
            BlockPos p = blockEntity.m_58899_();
            BlockState state = blockEntity.m_58904_().m_8055_(p);
            if (blockEntity.getType().isValid(state)) {
                ticker.tick(blockEntity.m_58904_(), p, state, blockEntity);
            }
        }
    }
}
