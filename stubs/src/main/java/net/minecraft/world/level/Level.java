// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Level): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * A level: block states by position over a flat ground (stone from y=-64 up to y=63, air above), block entities
 * in 16x16 chunks, entities, game and day time. ServerLevel and ClientLevel add their side's behaviour.
 */
public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));

    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    /** The top layer of the flat stone ground. */
    public static final int GROUND_TOP = 63;

    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    public final RandomSource random = RandomSource.create();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<LevelChunk.TickingBlockEntity<?>> blockEntityTickers = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    /** Forge: while true, setBlock records what it replaced and defers the follow-up updates (item placement). */
    public boolean captureBlockSnapshots;
    public final List<BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();
    private final LevelData levelData = new LevelData() {
        @Override public long m_6792_() { return dayTime; }
        @Override public boolean isRaining() { return raining; }
        @Override public boolean isThundering() { return thundering; }
    };

    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    /** damageSources() */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** dimension() */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getServer() */
    @Nullable
    public abstract MinecraftServer m_7654_();

    /** getChunkSource() */
    public abstract ChunkSource m_7726_();

    // ---- blocks ----

    /** The flat world's generated ground. */
    public BlockState generatedState(BlockPos pos) {
        int y = pos.getY();
        return y >= MIN_BUILD_HEIGHT && y <= GROUND_TOP ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    /** getMinBuildHeight() */
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    /** getMaxBuildHeight() */
    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT;
    }

    /** getChunk(int, int) */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    /** getChunkAt(BlockPos) */
    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public List<LevelChunk> loadedChunks() {
        return new ArrayList<>(chunks.values());
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.f_50016_.m_49966_();
        return m_46745_(pos).getBlockState(pos);
    }

    /** setBlock(pos, state, flags): 1 = update neighbours, 2 = send to clients, 64 = moved; -1 sets every flag */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = m_46745_(pos);
        BlockSnapshot snapshot = null;
        if (captureBlockSnapshots && !f_46443_) {
            BlockEntity oldBe = chunk.getBlockEntity(pos);
            snapshot = new BlockSnapshot(pos, m_8055_(pos), oldBe == null ? null : oldBe.saveWithFullMetadata(), flags);
            capturedBlockSnapshots.add(snapshot);
        }
        BlockState old = chunk.setBlockState(pos, state, (flags & 64) != 0);
        if (old == null) {
            if (snapshot != null) capturedBlockSnapshots.remove(snapshot);
            return false;
        }
        if (snapshot == null) markAndNotifyBlock(pos, chunk, old, state, flags);
        return true;
    }

    public void markAndNotifyBlock(BlockPos pos, @Nullable LevelChunk chunk, BlockState old, BlockState state, int flags) {
        if (m_8055_(pos) == state) {
            if ((flags & 2) != 0 && (!f_46443_ || (flags & 4) == 0)) {
                m_7260_(pos, old, state, flags);
            }
            if ((flags & 1) != 0) {
                m_46672_(pos, old.m_60734_());
            }
        }
    }

    /** sendBlockUpdated(pos, old, new, flags) */
    public abstract void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    /** updateNeighborsAt(pos, block): each neighbour's neighborChanged (server only) */
    public void m_46672_(BlockPos pos, Block block) {
        for (Direction d : new Direction[]{Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH}) {
            neighborChanged(pos.relative(d), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block sourceBlock, BlockPos sourcePos) {
        if (!f_46443_) {
            m_8055_(pos).neighborChanged(this, pos, sourceBlock, sourcePos, false);
        }
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return m_46745_(pos).getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) m_46745_(pos).removeBlockEntity(pos);
    }

    public void blockEntityChanged(BlockPos pos) {
        m_46745_(pos).setUnsaved(true);
    }

    /** Gives the block entity the ticker its block returns (EntityBlock.getTicker), replacing any earlier one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateBlockEntityTicker(BlockEntity be) {
        removeBlockEntityTicker(be);
        BlockEntityTicker ticker = be.m_58900_().getTicker(this, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
        if (ticker != null) blockEntityTickers.add(new LevelChunk.TickingBlockEntity(be, ticker));
    }

    public void removeBlockEntityTicker(BlockEntity be) {
        blockEntityTickers.removeIf(t -> t.blockEntity == be);
    }

    /** Runs every loaded block entity's ticker once. */
    public void tickBlockEntities() {
        for (LevelChunk.TickingBlockEntity<?> t : new ArrayList<>(blockEntityTickers)) {
            if (t.blockEntity.isRemoved()) {
                blockEntityTickers.remove(t);
            } else {
                t.tick();
            }
        }
    }

    /** scheduleTick(pos, block, delay): the block's tick after delay game ticks (server levels; the client ignores it) */
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }

    // ---- redstone ----

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return m_8055_(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int i = 0;
        for (Direction d : Direction.values()) {
            i = Math.max(i, getDirectSignal(pos.relative(d), d));
            if (i >= 15) return i;
        }
        return i;
    }

    /** getSignal(pos, direction): the block's signal; a conductor also passes strong signals from around it */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = m_8055_(pos);
        int i = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(i, getDirectSignalTo(pos)) : i;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    /** hasNeighborSignal(BlockPos) */
    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (hasSignal(pos.relative(d), d)) return true;
        }
        return false;
    }

    /** getBestNeighborSignal(BlockPos) */
    public int m_277086_(BlockPos pos) {
        int i = 0;
        for (Direction d : Direction.values()) {
            int j = getSignal(pos.relative(d), d);
            if (j >= 15) return 15;
            if (j > i) i = j;
        }
        return i;
    }

    // ---- light and sky ----

    /** canSeeSky(BlockPos): no block above, up to the build limit */
    public boolean m_45527_(BlockPos pos) {
        for (int y = pos.getY() + 1; y < MAX_BUILD_HEIGHT; ++y) {
            if (!m_8055_(new BlockPos(pos.getX(), y, pos.getZ())).m_60795_()) return false;
        }
        return true;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        return m_8055_(pos).getLightEmission(this, pos);
    }

    // ---- time and weather ----

    /** getLevelData() */
    public LevelData m_6106_() {
        return levelData;
    }

    /** getGameTime() */
    public long m_46467_() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setGameAndDayTime(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** isRaining() */
    public boolean m_46471_() {
        return raining;
    }

    /** isThundering() */
    public boolean m_46470_() {
        return thundering;
    }

    protected void tickTime() {
        ++gameTime;
        ++dayTime;
    }

    // ---- entities ----

    /** addFreshEntity(Entity): adds a new entity (EntityJoinLevelEvent may veto) */
    public boolean m_7967_(Entity entity) {
        return addEntity(entity);
    }

    /** Adds the entity and posts EntityJoinLevelEvent (cancelling it keeps the entity out). */
    protected boolean addEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.m_19879_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Called by Entity.remove: drops the entity and posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        if (entities.remove(entity.m_19879_()) == entity) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** getEntity(int) */
    @Nullable
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    /** getEntities(except, box, filter): entities whose box meets the given box; a null filter accepts all */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, @Nullable Predicate<? super Entity> filter) {
        List<Entity> l = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && e.m_20191_().intersects(box) && (filter == null || filter.test(e))) l.add(e);
        }
        return l;
    }

    /** players() */
    public abstract List<? extends Player> m_6907_();

    /** getNearestPlayer(x, y, z, maxDistance, filter): a negative distance means no limit */
    @Nullable
    public Player m_5788_(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> filter) {
        double best = -1.0D;
        Player nearest = null;
        for (Player p : m_6907_()) {
            if (filter == null || filter.test(p)) {
                double d = p.m_20275_(x, y, z);
                if ((maxDistance < 0.0D || d < maxDistance * maxDistance) && (best == -1.0D || d < best)) {
                    best = d;
                    nearest = p;
                }
            }
        }
        return nearest;
    }

    /** Ticks the entities that ride nothing; each ticks its passengers after itself. */
    public void tickEntities() {
        for (Entity e : allEntities()) {
            // on the server each entity first checks whether it despawns (checkDespawn)
            if (!f_46443_ && !e.isRemoved()) e.m_6043_();
            if (!e.isRemoved() && !e.isPassenger()) tickNonPassenger(e);
        }
    }

    protected void tickNonPassenger(Entity e) {
        e.m_146867_();
        ++e.f_19797_;
        e.m_8119_();
        for (Entity p : e.m_20197_()) tickPassenger(e, p);
    }

    protected void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.m_20202_() != vehicle) {
            passenger.stopRiding();
        } else {
            passenger.m_146867_();
            ++passenger.f_19797_;
            passenger.rideTick();
            for (Entity p : passenger.m_20197_()) tickPassenger(passenger, p);
        }
    }

    /** playSound(except, x, y, z, sound, source, volume, pitch): the stand-in plays no sounds from levels */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** What setBlock replaced while captureBlockSnapshots was on (Forge's BlockSnapshot). */
    public static final class BlockSnapshot {
        public final BlockPos pos;
        public final BlockState replaced;
        @Nullable
        public final CompoundTag replacedBlockEntity;
        public final int flags;

        BlockSnapshot(BlockPos pos, BlockState replaced, @Nullable CompoundTag replacedBlockEntity, int flags) {
            this.pos = pos;
            this.replaced = replaced;
            this.replacedBlockEntity = replacedBlockEntity;
            this.flags = flags;
        }

        /** Puts the replaced state (and block entity data) back. */
        public void restore(Level level) {
            level.m_7731_(pos, replaced, 2);
            if (replacedBlockEntity != null) {
                BlockEntity be = level.m_7702_(pos);
                if (be != null) be.m_142466_(replacedBlockEntity);
            }
        }
    }

    @Override
    public String toString() {
        return (f_46443_ ? "ClientLevel" : "ServerLevel") + "[" + dimension.m_135782_() + "]";
    }
}
