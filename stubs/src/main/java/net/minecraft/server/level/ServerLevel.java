// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerLevel): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.PlayMessages;

/**
 * The server's level. Block changes sent to clients (setBlock flag 2, sendBlockUpdated) and the entities are
 * copied to the client's level by syncToClient, which the server runs after each tick and each console action:
 * block states, then each changed block entity's update packet (onDataPacket), then new entities (with their
 * spawn data), positions (lerpTo), passengers and removals.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    private final Map<Integer, double[]> sentPositions = new HashMap<>();
    private final Map<Integer, List<Integer>> sentPassengers = new HashMap<>();
    /** The ids of the entities copied to the client (only those are removed there when the server's go). */
    private final Set<Integer> clientCopies = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getEntities() */
    public LevelEntityGetter<Entity> m_142646_() {
        return new LevelEntityGetter<Entity>() {
            @Nullable
            @Override
            public Entity get(int id) {
                return m_6815_(id);
            }

            @Nullable
            @Override
            public Entity get(UUID uuid) {
                for (Entity e : allEntities()) {
                    if (e.m_20148_().equals(uuid)) return e;
                }
                return null;
            }

            @Override
            public Iterable<Entity> m_142273_() {
                return allEntities();
            }
        };
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> l = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof ServerPlayer) l.add((ServerPlayer) e);
        }
        return l;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The game also makes mobs recompute paths that cross a changed collision shape, but this
        // stub only marks the position for syncToClient.
        chunkSource.blockChanged(pos);
    }

    void markChanged(BlockPos pos) {
        changedBlocks.add(pos.immutable());
    }

    /** Scheduled block ticks (one per position and block), in the order they fall due. */
    private final List<ScheduledTick> blockTicks = new ArrayList<>();
    private long tickSubCount;

    @Override
    public void m_186460_(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
        for (ScheduledTick t : blockTicks) {
            if (t.pos.equals(pos) && t.block == block) return;
        }
        blockTicks.add(new ScheduledTick(pos.immutable(), block, m_46467_() + delay, tickSubCount++));
    }

    /** Runs the block ticks that are due (the block must still be there). */
    private void runBlockTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick t : blockTicks) {
            // The game runs at most 65536 block ticks per level tick, and only in ticking chunks,
            // but this stub runs every due tick in any chunk.
            if (t.triggerTick <= m_46467_()) due.add(t);
        }
        blockTicks.removeAll(due);
        due.sort(java.util.Comparator.comparingLong((ScheduledTick t) -> t.triggerTick).thenComparingLong(t -> t.subTick));
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos);
            if (state.m_60713_(t.block)) t.block.m_213897_(state, this, t.pos, random);
        }
    }

    private static final class ScheduledTick {
        final BlockPos pos;
        final net.minecraft.world.level.block.Block block;
        final long triggerTick;
        final long subTick;

        ScheduledTick(BlockPos pos, net.minecraft.world.level.block.Block block, long triggerTick, long subTick) {
            this.pos = pos;
            this.block = block;
            this.triggerTick = triggerTick;
            this.subTick = subTick;
        }
    }

    public boolean addNewPlayer(ServerPlayer player) {
        // The game's addNewPlayer returns nothing, but this stub returns the result of addEntity.
        return addEntity(player);
    }

    /** One server tick of this level: time, scheduled block ticks, entities, then block-entity tickers. */
    public void tick() {
        // Unlike the game's level tick, no fluid ticks, random block ticks, weather or block
        // events run here.
        tickTime();
        runBlockTicks();
        tickEntities();
        tickBlockEntities();
    }

    // ---- sync to the client's copy ----

    /** The first sending of the chunks at login: states, then each block entity's update tag (handleUpdateTag). */
    public void sendInitialChunks(ClientLevel client) {
        for (LevelChunk chunk : loadedChunks()) {
            LevelChunk clientChunk = client.m_6325_(chunk.getPos().x, chunk.getPos().z);
            for (Map.Entry<BlockPos, BlockState> e : chunk.getChangedStates().entrySet()) {
                client.receiveBlockState(e.getKey(), e.getValue());
            }
            for (BlockEntity be : new ArrayList<>(chunk.m_62954_().values())) {
                BlockEntity clientBe = clientChunk.getBlockEntity(be.m_58899_());
                if (clientBe != null) clientBe.handleUpdateTag(be.m_5995_());
            }
        }
        changedBlocks.clear();
    }

    public void syncToClient(@Nullable ClientLevel client) {
        if (client == null) return;
        List<BlockPos> changed = new ArrayList<>(changedBlocks);
        changedBlocks.clear();
        for (BlockPos pos : changed) {
            BlockState state = m_8055_(pos);
            // The game sends the state of each changed position again, but this stub skips a
            // position whose client state is already the same object.
            if (client.m_8055_(pos) != state) client.receiveBlockState(pos, state);
            BlockEntity be = m_7702_(pos);
            if (be != null) {
                Packet<?> packet = be.m_58483_();
                if (packet instanceof ClientboundBlockEntityDataPacket) {
                    ClientboundBlockEntityDataPacket p = (ClientboundBlockEntityDataPacket) packet;
                    BlockEntity clientBe = client.m_7702_(pos);
                    if (clientBe != null && clientBe.getType() == p.getType()) clientBe.onDataPacket(client.connection(), p);
                }
            }
        }
        syncEntities(client);
    }

    private void syncEntities(ClientLevel client) {
        LocalPlayer localPlayer = client.localPlayer();
        Set<Integer> live = new LinkedHashSet<>();
        // Every entity is sent whatever its distance from the client's player, unlike the game,
        // which tracks an entity only within its tracking range.
        for (Entity e : allEntities()) {
            live.add(e.m_19879_());
            if (e instanceof ServerPlayer) {
                if (localPlayer != null && localPlayer.m_19879_() == e.m_19879_()) {
                    syncInventory((ServerPlayer) e, localPlayer);
                    // A move made by the server (teleport, dismount) reaches the client's player, as the game's teleport packet.
                    double[] sent = sentPositions.get(e.m_19879_());
                    double[] now = {e.m_20185_(), e.m_20186_(), e.m_20189_()};
                    if (sent != null && !java.util.Arrays.equals(sent, now)) localPlayer.m_6034_(now[0], now[1], now[2]);
                    sentPositions.put(e.m_19879_(), now);
                }
                continue;
            }
            Entity copy = client.m_6815_(e.m_19879_());
            if (copy == null) {
                copy = spawnCopy(e, client);
                if (copy == null) continue;
                clientCopies.add(e.m_19879_());
            } else {
                double[] sent = sentPositions.get(e.m_19879_());
                double[] now = {e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_()};
                if (sent == null || !java.util.Arrays.equals(sent, now)) {
                    copy.m_6453_(now[0], now[1], now[2], e.m_146908_(), e.m_146909_(), 3, false);
                    copy.m_5616_(e.m_6080_());
                }
            }
            sentPositions.put(e.m_19879_(), new double[]{e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_()});
        }
        for (Entity e : allEntities()) {
            List<Integer> ids = new ArrayList<>();
            for (Entity p : e.m_20197_()) ids.add(p.m_19879_());
            List<Integer> sent = sentPassengers.getOrDefault(e.m_19879_(), List.of());
            if (!ids.equals(sent)) {
                Entity copy = client.m_6815_(e.m_19879_());
                if (copy != null) {
                    copy.ejectPassengers();
                    for (int id : ids) {
                        Entity p = client.m_6815_(id);
                        if (p != null) p.startRiding(copy, true);
                    }
                }
                sentPassengers.put(e.m_19879_(), ids);
            }
        }
        for (Integer id : new ArrayList<>(clientCopies)) {
            if (!live.contains(id)) {
                client.removeEntityById(id, Entity.RemovalReason.DISCARDED);
                clientCopies.remove(id);
                sentPositions.remove(id);
                sentPassengers.remove(id);
            }
        }
    }

    /**
     * The client's copy of a new server entity: same type, id, UUID and place, added to the client level. An entity
     * with spawn data (IEntityAdditionalSpawnData) is sent as its spawn packet (Entity.getAddEntityPacket, Forge's
     * PlayMessages.SpawnEntity, which carries the bytes its writeSpawnData wrote); the copy reads them in
     * readSpawnData after it joined the client level, as Forge does.
     */
    @Nullable
    private Entity spawnCopy(Entity e, ClientLevel client) {
        Packet<?> packet = e instanceof IEntityAdditionalSpawnData ? e.m_5654_() : null;
        if (packet instanceof PlayMessages.SpawnEntity) {
            PlayMessages.SpawnEntity msg = (PlayMessages.SpawnEntity) packet;
            EntityType<?> type = msg.getEntityType();
            Entity copy = type == null ? null : type.create(client);
            if (copy == null) return null;
            copy.setId(msg.getEntityId());
            copy.setUUID(msg.getUuid());
            copy.m_7678_(msg.getPosX(), msg.getPosY(), msg.getPosZ(), msg.getYaw() * 360 / 256.0F, msg.getPitch() * 360 / 256.0F);
            copy.m_5616_(msg.getHeadYaw() * 360 / 256.0F);
            copy.m_20334_(msg.getVelX() / 8000.0D, msg.getVelY() / 8000.0D, msg.getVelZ() / 8000.0D);
            if (!client.addEntityFromServer(copy)) return null;
            if (copy instanceof IEntityAdditionalSpawnData) ((IEntityAdditionalSpawnData) copy).readSpawnData(msg.getAdditionalData());
            return copy;
        }
        Entity copy = e.m_6095_().create(client);
        if (copy == null) return null;
        copy.setId(e.m_19879_());
        copy.setUUID(e.m_20148_());
        copy.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
        copy.m_5616_(e.m_6080_());
        copy.setDeltaMovement(e.m_20184_());
        // Other synched entity data is not copied, unlike the game, which sends it in entity data
        // packets, so only an item entity's stack reaches the copy here.
        if (e instanceof ItemEntity && copy instanceof ItemEntity) {
            ((ItemEntity) copy).setItem(((ItemEntity) e).m_32055_().m_41777_());
        }
        if (!client.addEntityFromServer(copy)) return null;
        if (e instanceof IEntityAdditionalSpawnData && copy instanceof IEntityAdditionalSpawnData) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            ((IEntityAdditionalSpawnData) e).writeSpawnData(buf);
            ((IEntityAdditionalSpawnData) copy).readSpawnData(buf);
        }
        return copy;
    }

    /** The client's inventory shows the server's (as the game's inventory menu sync does). */
    private static void syncInventory(ServerPlayer player, LocalPlayer local) {
        Inventory from = player.m_150109_();
        Inventory to = local.m_150109_();
        for (int i = 0; i < from.m_6643_(); ++i) {
            ItemStack s = from.m_8020_(i);
            if (!ItemStack.matches(s, to.m_8020_(i))) to.m_6836_(i, s.m_41777_());
        }
        // Here the held slot goes from server to client, but in the game the client picks the slot
        // and reports it to the server.
        to.f_35977_ = from.f_35977_;
    }

    // ---- saving ----

    /** The block file of the world folder (gzip-compressed binary NBT). */
    public static Path blockFile(Path worldDir) {
        // The game keeps chunks in region files that each hold many chunks, but this stub writes
        // one file for the whole level.
        return worldDir.resolve("region").resolve("blocks.dat");
    }

    /** Writes the changed blocks and every block entity (saveWithFullMetadata). */
    public void save(Path worldDir) throws IOException {
        // Unlike the game's level save, entities are not written here.
        ListTag chunksTag = new ListTag();
        for (LevelChunk chunk : loadedChunks()) {
            if (chunk.getChangedStates().isEmpty() && chunk.m_62954_().isEmpty()) continue;
            CompoundTag c = new CompoundTag();
            c.m_128405_("xPos", chunk.getPos().x);
            c.m_128405_("zPos", chunk.getPos().z);
            ListTag blocks = new ListTag();
            for (Map.Entry<BlockPos, BlockState> e : chunk.getChangedStates().entrySet()) {
                CompoundTag b = new CompoundTag();
                b.m_128405_("x", e.getKey().getX());
                b.m_128405_("y", e.getKey().getY());
                b.m_128405_("z", e.getKey().getZ());
                b.m_128365_("State", NbtUtils.writeBlockState(e.getValue()));
                blocks.add(b);
            }
            c.m_128365_("Blocks", blocks);
            ListTag bes = new ListTag();
            for (BlockEntity be : chunk.m_62954_().values()) {
                if (!be.isRemoved()) bes.add(be.saveWithFullMetadata());
            }
            c.m_128365_("BlockEntities", bes);
            chunk.setUnsaved(false);
            chunksTag.add(c);
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Chunks", chunksTag);
        File f = blockFile(worldDir).toFile();
        Files.createDirectories(f.toPath().getParent());
        NbtIo.writeCompressed(root, f);
    }

    /** Reads the block file: states go straight into the chunks, block entities through BlockEntity.loadStatic. */
    public void load(Path worldDir) throws IOException {
        File f = blockFile(worldDir).toFile();
        if (!f.isFile()) return;
        CompoundTag root = NbtIo.readCompressed(f);
        ListTag chunksTag = root.m_128437_("Chunks", 10);
        for (int i = 0; i < chunksTag.size(); ++i) {
            CompoundTag c = chunksTag.m_128728_(i);
            LevelChunk chunk = m_6325_(c.m_128451_("xPos"), c.m_128451_("zPos"));
            ListTag blocks = c.m_128437_("Blocks", 10);
            for (int j = 0; j < blocks.size(); ++j) {
                CompoundTag b = blocks.m_128728_(j);
                chunk.putState(new BlockPos(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z")), NbtUtils.readBlockState(b.m_128469_("State")));
            }
            ListTag bes = c.m_128437_("BlockEntities", 10);
            for (int j = 0; j < bes.size(); ++j) {
                CompoundTag t = bes.m_128728_(j);
                BlockPos pos = new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
                BlockEntity be = BlockEntity.loadStatic(pos, chunk.getBlockState(pos), t);
                if (be != null) chunk.addAndRegisterBlockEntity(be);
            }
            chunk.setUnsaved(false);
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[world]";
    }
}
