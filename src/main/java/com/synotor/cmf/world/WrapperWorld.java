/*
 * Keeps one WrapperWorld per dimension and side in static maps keyed by the dimension's location
 * string, created lazily by get(Level). Each wrapper exposes block, light, weather, time and
 * player queries that delegate to the wrapped Level. Each instance also keeps its own registry of
 * entity wrappers indexed by numeric id and by UUID, with players in a separate UUID map.
 * onEntityAdded fills this registry and onEntityRemoved empties it, while wrapEntity and
 * wrapPlayer register unknown entities on first lookup. After every 50 new registrations,
 * purgeEntities drops wrappers whose entities are gone. Static helpers reach the running server
 * through ServerLifecycleHooks to list worlds and online players.
 */
package com.synotor.cmf.world;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.CustomEntity;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.tileentity.CustomTileEntity;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.EmptyLevelChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public class WrapperWorld {

    /**
     * Fixed constant that does not follow the level, unlike getMaxBuildHeight and
     * getMinBuildHeight, which query the wrapped Level.
     */
    public static final int BUILD_HEIGHT_LIMIT = 384;

    /**
     * True only for an ItemEntity whose held stack answers true to the check. purgeEntities uses
     * it to drop such wrappers on either side, including the client, where no entity id list is
     * built.
     */
    public static boolean isFaultyEntity(Entity entity) {
        return entity instanceof ItemEntity && ((ItemEntity) entity).m_32055_().m_41619_();
    }

    /**
     * Returns the cached wrapper for the level's side and dimension key, first creating and
     * storing one if none is present; null input gives null. The cache is keyed only by the
     * dimension string, so a new Level object for an already cached dimension gets the old wrapper
     * until loadWorld replaces it.
     */
    public static WrapperWorld get(Level world) {
        if (world == null)
            return null;

        WrapperWorld wrapperWorld = getWorld(world);
        if (wrapperWorld == null) {
            loadWorld(world);
        }

        return getWorld(world);
    }

    public static WrapperWorld get(Entity entity) {
        return get(entity.m_9236_());
    }

    public static WrapperWorld get(BlockEntity tileEntity) {
        return get(tileEntity.m_58904_());
    }

    public static WrapperWorld getOverworld() {
        return get(ServerLifecycleHooks.getCurrentServer().m_129783_());
    }

    /**
     * Two separate maps, chosen by the level's client flag, so a client and a server level with
     * the same dimension key never overwrite each other.
     */
    private static HashMap<String, WrapperWorld> clientWorlds = new HashMap<>();
    private static HashMap<String, WrapperWorld> serverWorlds = new HashMap<>();

    /**
     * Both entity maps hold the same wrappers under two keys. onEntityAdded and onEntityRemoved
     * update them together, while getEntities, purgeEntities and getRegisteredEntityCount read
     * only the id map.
     */
    private HashMap<Integer, WrapperEntity> entityByID = new HashMap<>();
    private HashMap<UUID, WrapperEntity> entityByUUID = new HashMap<>();

    /**
     * Holds players only; each one is also present in the two entity maps. wrapPlayer and
     * players() read this map.
     */
    private HashMap<UUID, WrapperPlayer> playerByUUID = new HashMap<>();

    private HashMap<BlockPos, WrapperTileEntity> tileEntityByPos = new HashMap<>();

    /**
     * Counts new registrations since the last purge and is reset to 0 at the start of
     * purgeEntities.
     */
    private int entitiesAddedSinceLastPurge = 0;
    private Level instance;

    public final boolean isClientSide;

    public WrapperWorld(Level world) {
        instance = world;
        isClientSide = world.f_46443_;
    }

    public boolean isOverworld() {
        return instance.m_46472_() == Level.f_46428_;
    }

    public int getRegisteredEntityCount() {
        return entityByID.size();
    }

    /**
     * If a wrapper is already registered under the entity's id, it is re-initialised with the new
     * Entity object and returned, and this does not count toward the purge. Otherwise a
     * CustomEntity supplies its own wrapper, a Player gets a new WrapperPlayer that is also stored
     * by UUID, and any other entity gets a plain WrapperEntity.
     */
    public WrapperEntity onEntityAdded(Entity entity) {
        WrapperEntity addedEntity = entityByID.get(entity.m_19879_());
        if (addedEntity != null) {
            addedEntity.init(entity);
            return addedEntity;
        }

        if (entity instanceof CustomEntity) {
            addedEntity = ((CustomEntity) entity).getWrapperEntity();
        } else {
            if (entity instanceof Player) {
                addedEntity = new WrapperPlayer((Player) entity);
                playerByUUID.put(entity.m_20148_(), (WrapperPlayer) addedEntity);
            } else {
                addedEntity = new WrapperEntity(entity);
            }
        }

        entityByID.put(entity.m_19879_(), addedEntity);
        entityByUUID.put(entity.m_20148_(), addedEntity);

        entitiesAddedSinceLastPurge++;

        // The purge runs during the 50th new registration, so the wrapper just added is checked as
        // well. It is still returned even if the purge has removed it from the maps.
        if (entitiesAddedSinceLastPurge >= 50) {
            purgeEntities();
        }

        return addedEntity;
    }

    /**
     * Removes the entity by id and UUID from all three maps; for a non-player, the player-map
     * removal finds nothing. Registering the same entity again later creates a fresh wrapper
     * unless it is a CustomEntity, which supplies its own.
     */
    public void onEntityRemoved(Entity entity) {
        entityByID.remove(entity.m_19879_());
        entityByUUID.remove(entity.m_20148_());
        playerByUUID.remove(entity.m_20148_());
    }

    /**
     * On a ServerLevel this first takes a snapshot of the ids of every entity the level reports.
     * On a client no such set is built, so only the faulty-item test can remove wrappers there.
     */
    private void purgeEntities() {
        entitiesAddedSinceLastPurge = 0;

        Set<Integer> registeredMCEntityIds = null;

        if (instance instanceof ServerLevel) {
            List<Integer> serverSideRegisteredMCEntities = new LinkedList<>();
            ((ServerLevel) instance).m_142646_().m_142273_().forEach(entity -> {
                if (entity != null) {
                    serverSideRegisteredMCEntities.add(entity.m_19879_());
                }
            });
            registeredMCEntityIds = new HashSet<>(serverSideRegisteredMCEntities);
        }

        int count = 0;

        // Iterates over a copy because onEntityRemoved changes entityByID during the loop;
        // removing entries while iterating the map's own values view would throw
        // ConcurrentModificationException.
        for (WrapperEntity entity : new HashSet<>(entityByID.values())) {
            if ((registeredMCEntityIds != null && !registeredMCEntityIds.contains(entity.getId()))
                    || isFaultyEntity(entity.self())) {
                onEntityRemoved(entity.self());
                count++;
            }
        }
    }

    public boolean addFreshEntity(WrapperEntity wrapperEntity) {
        return instance.m_7967_(wrapperEntity.self());
    }

    public boolean addItemEntity(WrapperItemStack itemStack, double x, double y, double z) {
        // The item entity is spawned one block above the given y.
        ItemEntity itemEntity = new ItemEntity(instance, x, y + 1, z, itemStack.self());
        itemEntity.m_32060_();
        return instance.m_7967_(itemEntity);
    }

    /**
     * The int is passed unchanged to the Level call as its flags argument.
     */
    public void setBlock(BlockPos pos, WrapperBlockState blockState, int i) {
        instance.m_7731_(pos.self(), blockState.self(), i);
    }

    /**
     * The block's tick (WrapperBlock.tick) runs after delay game ticks.
     */
    public void scheduleTick(BlockPos pos, WrapperBlock block, int delay) {
        instance.m_186460_(pos.self(), block.self(), delay);
    }

    /**
     * Expects an id of the form namespace:path, so "a:b" splits into two parts. Any other part
     * count, such as "a:b:c" with three, or a null result from the Forge block registry, prints a
     * stack trace and returns false instead of throwing. On success the block's default state is
     * set with flags -1.
     */
    public boolean setBlock(BlockPos pos, String name) {
        String[] split = name.split(":");
        if (split.length != 2) {
            new IllegalArgumentException("Wrong block name format!").printStackTrace();
            return false;
        }

        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(split[0], split[1]));
        if (block == null) {
            new IllegalArgumentException("Block not found: " + name).printStackTrace();
            return false;
        }

        instance.m_7731_(pos.self(), block.m_49966_(), -1);

        return true;
    }

    /**
     * Casts the level to ServerLevel, so it throws ClassCastException on a client level. The drops
     * are computed from the block state and block entity currently at pos.
     */
    public List<WrapperItemStack> getDefaultBlockDropsServerSide(BlockPos pos) {
        List<WrapperItemStack> drops = new ArrayList<>();

        for (ItemStack itemStack : Block.m_49869_(instance.m_8055_(pos.self()), (ServerLevel) instance, pos.self(),
                instance.m_7702_(pos.self()))) {
            drops.add(new WrapperItemStack(itemStack));
        }

        return drops;
    }

    public boolean isBlock(BlockPos pos, WrapperBlock block) {
        return instance.m_8055_(pos.self()).m_60713_(block.self());
    }

    /**
     * Rebuilds the namespace:path id from the registry key of the block at pos.
     */
    public String getBlockName(BlockPos pos) {
        ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(instance.m_8055_(pos.self()).m_60734_());
        return rl.m_135827_() + ":" + rl.m_135815_();
    }

    public boolean isSnowOrSnowBlock(BlockPos pos) {
        return instance.m_8055_(pos.self()).m_60713_(Blocks.f_50125_)
                || instance.m_8055_(pos.self()).m_60713_(Blocks.f_50127_);
    }

    public void setAirBlock(BlockPos pos) {
        instance.m_7731_(pos.self(), Blocks.f_50016_.m_49966_(), -1);
    }

    public void sendBlockUpdated(BlockPos pPos, WrapperBlockState pOldState, WrapperBlockState pNewState, int pFlags) {
        instance.m_7260_(pPos.self(), pOldState.self(), pNewState.self(), pFlags);
    }

    public void updateNeighborsAt(BlockPos pos, WrapperBlock block) {
        instance.m_46672_(pos.self(), block.self());
    }

    /**
     * Throws IllegalStateException when the chunk source is not a ServerChunkCache, as on a
     * client. The result holds the players that the server's chunk map returns for the chunk
     * containing pos, each wrapped and registered through wrapPlayer.
     */
    public List<WrapperPlayer> getBlockPosTrackingPlayersOnServer(BlockPos pos) throws IllegalStateException {
        ChunkSource chunkProvider = instance.m_7726_();
        if (!(chunkProvider instanceof ServerChunkCache)) {
            throw new IllegalStateException("The chunk provider is not a ServerChunkProvider!");
        }
        ServerChunkCache serverChunkProvider = (ServerChunkCache) chunkProvider;
        ChunkPos chunkPos = new ChunkPos(pos.self());
        List<WrapperPlayer> result = new ArrayList<>();
        for (ServerPlayer pl : serverChunkProvider.f_8325_.m_183262_(chunkPos, false)) {
            result.add(wrapPlayer(pl));
        }

        return result;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return instance.m_276867_(pos.self());
    }

    public int getHighestNeighborSignal(BlockPos pos) {
        return instance.m_277086_(pos.self());
    }

    public WrapperBlockState getBlockState(BlockPos pos) {
        return new WrapperBlockState(instance.m_8055_(pos.self()));
    }

    /**
     * Creates a new wrapper and puts it under the dimension key in the map for the level's side.
     * This replaces any previous wrapper for that key, and with it that wrapper's entity registry.
     */
    public static void loadWorld(Level world) {
        if (world.f_46443_) {
            clientWorlds.put(world.m_46472_().m_135782_().toString(), new WrapperWorld(world));
        } else {
            serverWorlds.put(world.m_46472_().m_135782_().toString(), new WrapperWorld(world));
        }
    }

    private static WrapperWorld getWorld(Level world) {
        return getWorldMap(world).get(world.m_46472_().m_135782_().toString());
    }

    private static HashMap<String, WrapperWorld> getWorldMap(Level world) {
        return world.f_46443_ ? clientWorlds : serverWorlds;
    }

    public WrapperEntity getEntityById(int id) {
        return entityByID.get(id);
    }

    /**
     * Scans every registered wrapper instead of querying the Level, so unregistered entities are
     * never returned. The given entity is excluded by matching id, and the predicate filters
     * before the bounding-box test. The result order is unspecified because results are collected
     * in a HashSet.
     */
    public List<WrapperEntity> getEntities(@Nullable WrapperEntity entity, AxisAlignedBB bb,
            @Nullable Predicate<WrapperEntity> predicate) {
        HashSet<WrapperEntity> entities = new HashSet<>();

        for (WrapperEntity wrapperEntity : new HashSet<WrapperEntity>(entityByID.values())) {
            if ((entity != null && wrapperEntity.getId() == entity.getId())
                    || (predicate != null && !predicate.test(wrapperEntity))) {
                continue;
            }

            if (wrapperEntity.getBoundingBox().intersects(bb)) {
                entities.add(wrapperEntity);
            }
        }

        return new ArrayList<>(entities);
    }

    public List<WrapperPlayer> players() {
        return new ArrayList<>(playerByUUID.values());
    }

    /**
     * Picks one of two EntitySelector predicates according to allowSpectators. The result goes
     * through wrapPlayer, so a null result from the level stays null.
     */
    public WrapperPlayer getNearestPlayer(double x, double y, double z, double d, boolean allowSpectators) {
        Predicate<Entity> predicate = allowSpectators ? EntitySelector.f_20402_ : EntitySelector.f_20408_;
        return wrapPlayer(instance.m_5788_(x, y, z, d, predicate));
    }

    /**
     * Compares squared horizontal distance only and ignores y; a negative maxDistance means no
     * limit. For example, with maxDistance 4, players 3 and 5 blocks away give 9 and 25; only 9
     * passes the test 9 <= 16, so the first player is returned.
     */
    public WrapperPlayer getNearestPlayer2d(double x, double z, double maxDistance, boolean allowSpectators) {
        Player nearest = null;

        // -1 marks that no candidate has been accepted yet, since real squared distances are never
        // negative.
        double closestDistanceSqr = -1;

        for (Player player : instance.m_6907_()) {
            if (!allowSpectators && (player.m_5833_())) {
                continue;
            }

            double playerDistSqr = MathUtil.distanceSqr(player.m_20185_(), player.m_20189_(), x, z);

            if ((maxDistance < 0 || playerDistSqr <= maxDistance * maxDistance)
                    && (closestDistanceSqr == -1 || closestDistanceSqr > playerDistSqr)) {
                nearest = player;
                closestDistanceSqr = playerDistSqr;
            }
        }

        return nearest != null ? wrapPlayer(nearest) : null;
    }

    public WrapperTileEntity getBlockEntity(BlockPos pos) {
        return wrapTileEntity(instance.m_7702_(pos.self()));
    }

    public long getTimeOfDay() {
        return instance.m_6106_().m_6792_();
    }

    public long getGameTime() {
        return instance.m_46467_();
    }

    /**
     * Custom tile entities (instances of CustomTileEntity)
     */
    public HashSet<WrapperTileEntity> getNearbyCustomTileEntities(double x, double y, double z, double radius) {
        return getNearbyCustomTileEntities(x, y, z, radius, null);
    }

    /**
     * Custom tile entities (instances of CustomTileEntity)
     */
    public HashSet<WrapperTileEntity> getNearbyCustomTileEntities(double x, double y, double z, double radius,
            @Nullable Predicate<WrapperTileEntity> tileEntityPredicate) {
        HashSet<WrapperTileEntity> result = new HashSet<>();

        for (BlockEntity tileEntity : getNearbyBlockEntities(x, y, z, radius)) {
            if ((tileEntity instanceof CustomTileEntity)
                    && (tileEntityPredicate == null
                            || tileEntityPredicate.test(((CustomTileEntity) tileEntity).getWrapperTileEntity()))) {
                CustomTileEntity customTileEntity = (CustomTileEntity) tileEntity;
                result.add(customTileEntity.getWrapperTileEntity());
            }
        }

        return result;
    }

    /**
     * Floors the coordinates to a centre block, then walks the chunk columns covering the x/z
     * square of half-width (int) radius, found by shifting right by 4. It keeps the block entities
     * that pass the distance test against centre and radius. Example: x = 33.7 with radius 20
     * gives centre 33, an x range of 13..53 and chunk columns 0..3. The arithmetic shift also
     * floors negatives, so -1 >> 4 is -1. Y is not bounded by the chunk loop, only by the distance
     * test.
     */
    public List<BlockEntity> getNearbyBlockEntities(double x, double y, double z, double radius) {
        List<BlockEntity> result = new ArrayList<>();
        Vec3i center = new Vec3i(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));

        int minX = center.m_123341_() - (int) radius;
        int maxX = center.m_123341_() + (int) radius;

        int minZ = center.m_123343_() - (int) radius;
        int maxZ = center.m_123343_() + (int) radius;

        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                LevelChunk chunk = instance.m_6325_(chunkX, chunkZ);

                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (be.m_58899_().m_123314_(center, radius)) {
                        result.add(be);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the wrapper registered for the entity's id, or registers one through onEntityAdded;
     * null gives null.
     */
    public WrapperEntity wrapEntity(Entity entity) {
        if (entity == null) {
            return null;
        }

        WrapperEntity wrapperEntity = entityByID.get(entity.m_19879_());
        if (wrapperEntity == null) {
            wrapperEntity = onEntityAdded(entity);
        }
        return wrapperEntity;
    }

    /**
     * Looks the player up by UUID rather than by id; otherwise registers it through onEntityAdded,
     * whose result is cast to WrapperPlayer.
     */
    public WrapperPlayer wrapPlayer(Player player) {
        if (player == null) {
            return null;
        }

        WrapperPlayer wrapperPlayer = playerByUUID.get(player.m_20148_());
        if (wrapperPlayer == null) {
            wrapperPlayer = (WrapperPlayer) onEntityAdded(player);
        }

        return wrapperPlayer;
    }

    /**
     * Results are not cached. A CustomTileEntity returns its own wrapper, but any other block
     * entity gets a new WrapperTileEntity on each call, so two calls for the same block yield
     * different objects.
     */
    public WrapperTileEntity wrapTileEntity(BlockEntity tile) {
        if (tile == null) {
            return null;
        }

        WrapperTileEntity wrapperTileEntity = null;

        if (tile instanceof CustomTileEntity) {
            wrapperTileEntity = ((CustomTileEntity) tile).getWrapperTileEntity();
        } else {
            wrapperTileEntity = new WrapperTileEntity(tile);
        }

        return wrapperTileEntity;
    }

    /**
     * The ray runs from start to start + lookVec, so the length of lookVec sets the reach. Every
     * entity inside rangeBB is a candidate because the filter always returns true.
     */
    public WrapperEntity getEntityHitResult(@Nullable WrapperEntity originEntity, Vector3d start, Vector3d lookVec,
            AxisAlignedBB rangeBB) {
        EntityHitResult rayTraceResult = ProjectileUtil.m_37304_(this.self(),
                originEntity != null ? originEntity.self() : null, new Vec3(start.x, start.y, start.z),
                new Vec3(start.x + lookVec.x, start.y + lookVec.y, start.z + lookVec.z), rangeBB.self(), e -> true);
        // The hit is mapped back through getEntityById, which never registers, so a hit on an
        // entity that has no wrapper yet yields null.
        return rayTraceResult != null ? getEntityById(rayTraceResult.m_82443_().m_19879_()) : null;
    }

    public Level self() {
        return instance;
    }

    public int getMaxBuildHeight() {
        return instance.m_151558_();
    }

    public int getMinBuildHeight() {
        return instance.m_141937_();
    }

    public static void executeCommand(String command) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        server.m_129892_().m_230957_(server.m_129893_(), command);
    }

    public static Collection<WrapperWorld> getAllServerSideWorlds() {
        List<WrapperWorld> worlds = new ArrayList<>();
        // Each ServerLevel goes through get, which creates a wrapper for any level not yet cached.
        for (ServerLevel world : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
            worlds.add(WrapperWorld.get(world));
        }

        return worlds;
    }

    public static List<WrapperPlayer> getAllOnlinePlayers() {
        List<WrapperPlayer> onlinePlayers = new ArrayList<>();

        // Each player is wrapped by the WrapperWorld of the level it is in, and is registered
        // there if needed.
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            onlinePlayers.add(WrapperWorld.get(player.m_9236_()).wrapPlayer(player));
        }

        return onlinePlayers;
    }

    /**
     * Compares the name exactly and case-sensitively with String.equals, returning the first match
     * or null.
     */
    public static WrapperPlayer getOnlinePlayer(String name) {
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            if (player.m_7755_().getString().equals(name)) {
                return WrapperWorld.get(player.m_9236_()).wrapPlayer(player);
            }
        }

        return null;
    }

    public static WrapperPlayer getOnlinePlayer(UUID uuid) {
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            if (player.m_20148_().equals(uuid)) {
                return WrapperWorld.get(player.m_9236_()).wrapPlayer(player);
            }
        }

        return null;
    }

    public int getLightValue(BlockPos blockPos) {
        return instance.m_8055_(blockPos.self()).getLightEmission(instance, blockPos.self());
    }

    public boolean canSeeSky(BlockPos blockPos) {
        return instance.m_45527_(blockPos.self());
    }

    /**
     * Reduces the time of day to 0..23999 and tests an inclusive window. For example, 36000
     * becomes 12000, which is below 12542, so it is not night.
     */
    public boolean isNight() {
        int timeOfDay = (int) (getTimeOfDay() % 24000);
        return timeOfDay >= 12542 && timeOfDay <= 23961;
    }

    public boolean isRaining() {
        return instance.m_46471_();
    }

    public boolean isThundering() {
        return instance.m_46470_();
    }

    /**
     * False only when the chunk returned for pos is an EmptyLevelChunk.
     */
    public boolean isChunkLoadedClientSide(BlockPos pos) {
        return !(instance.m_46745_(pos.self()) instanceof EmptyLevelChunk);
    }

    /**
     * Takes the absolute path of the server's world-directory resource and drops its last
     * character.
     */
    public String getCompleteServerWorldFilePath() {
        String worldName = instance.m_7654_().m_129843_(LevelResource.f_78182_).toFile().getAbsolutePath();
        return worldName.substring(0, worldName.length() - 1);
    }

    /**
     * Returns only the path part of the dimension id, without its namespace, unlike getBlockName,
     * which joins both parts.
     */
    public String getDimensionName() {
        return instance.m_46472_().m_135782_().m_135815_();
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
