package com.synotor.trafficsim.simulation.player;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.render.worldrenderers.WorldRenderer;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.network.packets.PacketSaveChunk;
import com.synotor.trafficsim.network.packets.PacketSharedSimulationData;
import com.synotor.trafficsim.simulation.data.TSChunk;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataEssentials;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.districts.SharedSimulationData;
import com.synotor.trafficsim.simulation.inspection.InspectionHandler;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Per-player server state, kept in the static data map by UUID. get() creates entries lazily, and
 * tick() drops an entry once its player is offline.
 */
public class ServerPlayerData {

    /**
     * Calls get() for every online player, creating entries for any player that has none.
     */
    public static void forEach(Consumer<ServerPlayerData> consumer) {
        for(WrapperPlayer player : WrapperWorld.getAllOnlinePlayers())
            consumer.accept(get(player));
    }

    public static void forEach(WrapperWorld world, Consumer<ServerPlayerData> consumer) {
        for(WrapperPlayer player : world.players())
            consumer.accept(get(player));
    }

    /**
     * This Map stores player data for players by their UUID.
     *
     * An entry is removed on the next tick once the player is no longer online.
     */
    public static HashMap<UUID, ServerPlayerData> data = new HashMap<>();

    private final UUID playerUuid;

    /**
     * Returns the ServerPlayerData instance for the player. If none exists yet, a new instance is created and added
     * to the {@code data} Map before being returned.
     * @param player the player for which the data instance should be retrieved for.
     * @return the ServerPlayerData instance for the player passed to this method.
     */
    public static ServerPlayerData get(WrapperPlayer player) {
        return get(player.getUUID());
    }

    /**
     * Returns the ServerPlayerData instance for the player. If none exists yet, a new instance is created and added
     * to the {@code data} Map before being returned.
     * @param uuid the UUID of the player for which the data instance should be retrieved for.
     * @return the ServerPlayerData instance for the player passed to this method.
     */
    public static ServerPlayerData get(UUID uuid) {
        // Calling this with the UUID of an offline player still creates an entry; that entry's
        // next tick removes it.
        ServerPlayerData playerData;

        // If the player does not have an instantiated ServerPlayerData instance, create a new instance.
        if((playerData = data.get(uuid)) == null) {
            playerData = new ServerPlayerData(uuid);
            data.put(uuid, playerData);
        }
        return playerData;
    }

    /**
     * Whether the reload info message has already been sent to the player.
     */
    private boolean reloadInfoMessageSent = false;

    @Deprecated
    public Set<String> knownSignData;

    /**
     * The server should keep track of game elements data that is still waiting to be sent to the client.
     * Data that will probably cause lag should be sent over in batches.
     */
    public DataSync dataSync;

    /**
     * World renderers this player has been sent, by origin.
     */
    public Map<BlockPos, WorldRenderer> worldRenderers = new HashMap<>();

    private final InspectionHandler inspectionHandler;

    private final PlayerInventoryManager inventoryManager;

    private int ticksToNextRoadPaintUpdate = 0;

    /**
     * Stores data for {@link TSSaveData} chunks that the client knows about for each world the player has played in.
     * TSChunks queued in {@link WorldSaveChunkData#tsChunkUpdateQueue} are sent to the client in batches every few
     * ticks.
     */
    private HashMap<String, WorldSaveChunkData> worldSaveChunkData;

    /**
     * Contains per-player server settings.
     */
    private final ServerPlayerSettings settings;

    /**
     * inventoryManager receives this before settings is assigned, so getSettings() returns null
     * while the PlayerInventoryManager constructor runs.
     */
    public ServerPlayerData(UUID uuid) {
        this.knownSignData = new HashSet<>();
        this.dataSync = new DataSync();
        this.inspectionHandler = new InspectionHandler();
        this.worldSaveChunkData = new HashMap<>();
        this.playerUuid = uuid;
        this.inventoryManager = new PlayerInventoryManager(this);
        this.settings = ServerPlayerSettings.createDefault();
    }

    /**
     * Occasionally check for new road paint data to send to the client to apply around the player.
     */
    public void tick() {
        // If the player is no longer online, then remove the player from the data Map and return.
        WrapperPlayer player = WrapperWorld.getOnlinePlayer(playerUuid);
        // A later get() for this UUID creates a fresh instance, with default settings and no known
        // save chunks.
        if(player == null) {
            data.remove(playerUuid);
            return;
        }

        WrapperWorld world = player.getWorld();

        // Check if the player has entered/loaded into a new TSSaveData chunk since the last tick.
        if(checkNewSaveDataChunkEntered(world, player)) {
            // Queue the adjacent TSSaveData chunks to be loaded from disk.
            sendRoadPaintFetchRequest(world, player);

            // Check adjacent TSSaveData chunks and add their TSChunks to the tsChunkUpdateQueue for sending to the client.
            addExistingRoadPaintDataInRadiusToUpdateQueue(world, player);
        }

        // Road paint is sent at most once every 11 ticks: after a send the counter is 10, and it
        // counts down to 0 whether or not the queue is empty. For example, 100 queued TSChunks go
        // out as 32, 32, 32 and 4 at ticks 0, 11, 22 and 33.
        if(!getSaveChunkDataForDimension(world.getDimensionName()).tsChunkUpdateQueue.isEmpty() && ticksToNextRoadPaintUpdate <= 0) {
            ticksToNextRoadPaintUpdate = 10;
            updateTSChunksToClient(world, player, 32);
        } else if(ticksToNextRoadPaintUpdate > 0) {
            ticksToNextRoadPaintUpdate--;
        }

        // Allow the inspectionHandler to perform a tick.
        inspectionHandler.tick(player);
    }

    /**
     * Gathers up to limit TSChunks across all queued save chunks into one packet for the player's
     * dimension.
     */
    private void updateTSChunksToClient(WrapperWorld world, WrapperPlayer player, int limit) {
        TrafficSimulation simulation = TrafficSimulation.get(world);

        // Get the TSChunk update queue for the player's current dimension.
        Map<Long, Set<Long>> chunkUpdateQueue = getSaveChunkDataForDimension(world.getDimensionName()).tsChunkUpdateQueue;

        // Prepare a list of chunks to send to the client
        List<TSChunk> chunksToSend = new ArrayList<>();

        // Iterate through the saveDataChunks that the TSChunks belong to that are queued to be updated to the client.
        // Iteration is done through a shallow copy of the key set to prevent ConcurrentModificationExceptions.
        for (long saveChunkCoords : new HashSet<>(chunkUpdateQueue.keySet())) {
            // Get the TSChunks for the saveChunk.
            // The HashSet is cloned to prevent a ConcurrentModificationException by iterating
            // through a shallow copy of the Set.
            Set<Long> tsChunks = new HashSet<>(chunkUpdateQueue.get(saveChunkCoords));

            // Iterates a copy because entries are removed from tsChunks inside the loop. HashSet
            // order decides which TSChunks go first.
            for (long chunkCoordinatesLong : new HashSet<>(tsChunks)) {
                // Break once the packet will have ideal number of TSChunks to send to the client.
                if (chunksToSend.size() >= limit)
                    break;
                // Removed before sending, so each queued coordinate is sent once. Anything left
                // over stays queued for the next batch.
                tsChunks.remove(chunkCoordinatesLong);
                TSChunk chunk = simulation.getGlobalSaveChunkCache().getChunkAt(chunkCoordinatesLong);
                // A TSChunk missing from the cache is sent as a new TSChunk built only from its
                // coordinates.
                if(chunk == null)
                    chunk = new TSChunk(chunkCoordinatesLong);
                chunksToSend.add(chunk);
            }
            // Having iterated through the tsChunks of the saveChunk,
            // remove the saveChunk entry if no more TSChunks need to be sent to the client.
            if (!tsChunks.isEmpty())
                chunkUpdateQueue.put(saveChunkCoords, tsChunks);
            else
                chunkUpdateQueue.remove(saveChunkCoords);

            // Break again if the packet will have ideal number of TSChunks to send to the client.
            if (chunksToSend.size() >= limit)
                break;
        }

        // Send the gathered road paint to the client.
        TSNetwork.sendTo(new PacketSaveChunk.UpdateChunks(simulation.getWorld().getDimensionName(), chunksToSend), player);
    }

    /**
     * This method checks if the player has entered or loaded into a new TSSaveData chunk since the last tick.
     *
     * @param world the world the player is in.
     * @param player the player to check for.
     * @return true if the player has entered a new TSSaveData chunk since the last tick. Otherwise, false will be
     * returned. The current chunk is stored in the internal lastTSSaveDataChunkEntered variable either way.
     */
    private boolean checkNewSaveDataChunkEntered(WrapperWorld world, WrapperPlayer player) {
        // Check if the player has entered/loaded into a new TSSaveData chunk since the last tick.
        long currentTSSaveDataChunk = TSSaveData.getSaveChunkAsLongAt(player.blockPosition().getX(), player.blockPosition().getZ());
        // A null last chunk makes the first tick in a dimension, or the first after clear(), count
        // as entering a new save chunk.
        boolean newChunkEntered = getSaveChunkDataForDimension(world.getDimensionName()).lastTSSaveDataChunkEntered == null ||
                getSaveChunkDataForDimension(world.getDimensionName()).lastTSSaveDataChunkEntered != currentTSSaveDataChunk;
        getSaveChunkDataForDimension(world.getDimensionName()).lastTSSaveDataChunkEntered = currentTSSaveDataChunk;
        return newChunkEntered;
    }

    /**
     * This method sends a fetch request for the road paint of chunks adjacent to the player.
     *
     * @param world the world the player is in.
     * @param player the player to send the fetch request for.
     */
    private void sendRoadPaintFetchRequest(WrapperWorld world, WrapperPlayer player) {
        TrafficSimulation simulation = TrafficSimulation.get(world);

        // Queue the TSSaveData chunks adjacent to the player to be loaded from disk.
        simulation.getGlobalSaveChunkCache().addAdjacentSaveDataChunksToDiskQueue(player.blockPosition().getX(), player.blockPosition().getZ());
    }

    private void addExistingRoadPaintDataInRadiusToUpdateQueue(WrapperWorld world, WrapperPlayer player) {
        TrafficSimulation simulation = TrafficSimulation.get(world);

        // For each adjacent TSSaveData chunk the client does not know about yet, add its loaded TSChunks to the
        // TSChunk update queue and mark it as known.
        for(int[] adjSaveChunk : TSSaveData.getAdjacentSaveChunks(player.blockPosition().getX(), player.blockPosition().getZ(), true)) {
            // Keys in knownSaveChunks and tsChunkUpdateQueue use this encoding. Callers of
            // unloadSaveChunks must pass save chunks encoded the same way.
            long adjSaveChunkLong = TSChunk.intsToLong(adjSaveChunk[0], adjSaveChunk[1]);

            // Only save chunks the client does not know yet are queued, so staying near the same
            // chunks queues nothing twice.
            if(!getSaveChunkDataForDimension(world.getDimensionName()).knownSaveChunks.contains(adjSaveChunkLong)) {
                // Add any TSChunks in the related TSSaveData chunk to TSChunk update queue if the reference for
                // it is loaded.
                Map<Long, TSChunk> chunkMap = simulation.getGlobalSaveChunkCache().getChunkMapAt(adjSaveChunkLong);
                if (chunkMap != null) {
                    for (TSChunk c : chunkMap.values()) {
                        getSaveChunkDataForDimension(world.getDimensionName()).tsChunkUpdateQueue.computeIfAbsent(adjSaveChunkLong, k -> new HashSet<>()).add(c.getChunkCoordinatesLong());
                    }
                }

                // The save chunk is marked known even when its chunk map was not loaded. This
                // method will not queue it again until unloadSaveChunks removes it from
                // knownSaveChunks.
                getSaveChunkDataForDimension(world.getDimensionName()).knownSaveChunks.add(adjSaveChunkLong);
            }
        }
    }

    /**
     * If the player is offline, nothing is removed. Otherwise queued TSChunks of these save chunks
     * are dropped. A packet is sent only if knownSaveChunks actually shrank, and it lists the
     * whole requested set, including entries the client never knew.
     */
    public void unloadSaveChunks(WrapperWorld world, Set<Long> saveChunksToUnload) {
        // If the player is no longer online, return.
        WrapperPlayer player = WrapperWorld.getOnlinePlayer(playerUuid);
        if(player == null) {
            return;
        }
        WorldSaveChunkData worldSaveChunkData = getSaveChunkDataForDimension(world.getDimensionName());
        // Record initial known size to check if any changes were made.
        int initKnownSize = worldSaveChunkData.knownSaveChunks.size();
        // Execute removals
        worldSaveChunkData.knownSaveChunks.removeAll(saveChunksToUnload);
        for(Long saveChunk : saveChunksToUnload) {
            worldSaveChunkData.tsChunkUpdateQueue.remove(saveChunk);
        }
        // Check if any changes were made and abort update if not.
        if(worldSaveChunkData.knownSaveChunks.size() == initKnownSize)
            return;

        // Send a packet to the client to remove the TSSaveData chunks from their local memory
        TSNetwork.sendTo(new PacketSaveChunk.RemoveSaveDataChunks(world.getDimensionName(), saveChunksToUnload), player);
    }

    public boolean isReloadInfoMessageSent() {
        return reloadInfoMessageSent;
    }

    public void setReloadInfoMessageSent(boolean reloadInfoMessageSent) {
        this.reloadInfoMessageSent = reloadInfoMessageSent;
    }

    /**
     * Per-dimension state is created on first use, keyed by dimension name, and is never removed
     * here.
     */
    public WorldSaveChunkData getSaveChunkDataForDimension(String dimensionName) {
        return worldSaveChunkData.computeIfAbsent(dimensionName, k -> new WorldSaveChunkData());
    }

    public PlayerInventoryManager getInventoryManager() {
        return inventoryManager;
    }

    public InspectionHandler getInspectionHandler() {
        return inspectionHandler;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public ServerPlayerSettings getSettings() {
        return settings;
    }

    public class WorldSaveChunkData {
        /**
         * Maps TSSaveData chunks to the TSChunks therein that still have to be sent to the player.
         *
         * Every few ticks, a limited number of TSChunks is sent from this map to the player and removed from it.
         * If no TSChunks remain for a saveChunk, the saveChunk entry is removed from the map.
         */
        public Map<Long, Set<Long>> tsChunkUpdateQueue;

        /**
         * A list of TSSaveData chunks that the client knows about.
         */
        public Set<Long> knownSaveChunks;

        /**
         * The TSSaveData chunk that the player last entered.
         * If null, then the player has not entered any TSSaveData chunk in this dimension yet.
         */
        public Long lastTSSaveDataChunkEntered;

        public WorldSaveChunkData() {
            tsChunkUpdateQueue = new HashMap<>();
            knownSaveChunks = new HashSet<>();
            lastTSSaveDataChunkEntered = null;
        }

        /**
         * After clearing, the next tick counts as entering a new save chunk and queues the nearby
         * save chunks again.
         */
        public void clear() {
            tsChunkUpdateQueue.clear();
            knownSaveChunks.clear();
            lastTSSaveDataChunkEntered = null;
        }
    }

    /**
     * Tracks incremental sending of simulation and global data to one client. Sync ids let stale
     * requests be told apart.
     */
    public class DataSync {
        /**
         * A SharedSimulationData instance containing simulation data that has not been sent (synced) to the
         * player's client yet.
         *
         * The data is sent over incrementally, using {@code SharedSimulationData#cutOffChunk}.
         */
        public SharedSimulationData unsyncedSimulationData;

        /**
         * A set containing Objects that are marked for removal from the client. It is passed along when cutting
         * off chunks of the unsynced simulation data.
         */
        private Set<Object> simulationDataToRemove;

        private Map<GlobalDataType, List<GlobalDataEssentials>> unsentGlobalData;
        private Map<GlobalDataType, Integer> totalGlobalDataToSend;

        /**
         * Sync ids used to ignore requests that do not belong to the current sync.
         */
        private int simulationDataSyncId;
        private Map<GlobalDataType, Integer> globalDataSyncId;

        public DataSync() {
            this.unsyncedSimulationData = null;
            this.simulationDataToRemove = new HashSet<>();
            this.unsentGlobalData = new HashMap<>();
            this.totalGlobalDataToSend = new HashMap<>();
            this.simulationDataSyncId = 0;
            this.globalDataSyncId = new HashMap<>();
        }

        /**
         * Does nothing unless syncId equals the id last returned by genNewGlobalDataSyncId for
         * this type. If no id was ever generated for the type, nothing is sent. With initiate set,
         * the full list is rebuilt, replacing any unsent remainder. Each call then sends at most
         * 200 entries. For example, 450 entries go out as 200, 200 and 50, each packet carrying
         * the total 450.
         */
        public void sendGlobalDataEssentialsMap(GlobalDataType dataType, WrapperPlayer player, boolean initiate, int syncId) {
            Integer currentSyncId = globalDataSyncId.get(dataType);
            // Narrow down mistakes being made and save bandwidth
            if (currentSyncId == null) {
                return;
            }
            // Abort in the case that multiple sendAllData calls are made, as this may not be known to the client.
            if (syncId != currentSyncId) {
                return;
            }
            if(initiate) {
                // If this method should initiate the sending of the global data, then fetch and prepare the global data to
                // be sent to the client.
                TrafficSimulation simulation = TrafficSimulation.get(player.getWorld());
                List<GlobalDataEssentials> essentialsToSend = new LinkedList<>();
                Map<String, GlobalData> allData = GlobalSimulationData.get(simulation, dataType);
                // The total global data to send should be replaced here in the event of any changes to allData.
                totalGlobalDataToSend.put(dataType, allData.size());
                for (String id : allData.keySet()) {
                    GlobalData globalData = allData.get(id);
                    essentialsToSend.add(dataType.getEssentials(globalData, simulation));
                }
                unsentGlobalData.put(dataType, essentialsToSend);
            }

            // Simulation data of the given type has already been sent in its entirety to the client
            if(!unsentGlobalData.containsKey(dataType)) {
                return;
            }

            // Get the global data of the given type that has not been sent to the client yet.
            List<GlobalDataEssentials> unsentData = unsentGlobalData.get(dataType);

            // Create a sub list for the packet
            Collection<GlobalDataEssentials> essentialsToSend = new LinkedList<>();
            int iteration = 0;
            // Entries are taken from the head of a LinkedList, built that way at initiate, so each
            // removal costs constant time.
            while(!unsentData.isEmpty() && iteration < 200) {
                essentialsToSend.add(unsentData.remove(0));
                iteration++;
            }
            // Having created a packet, send it to the player
            TSNetwork.sendTo(new PacketGlobalData.SendAll(dataType, essentialsToSend, totalGlobalDataToSend.get(dataType), currentSyncId), player);
            // Another packet may need to be sent, so the data should not be removed.

            // Once all data of the given type has been sent, remove its entry.
            if(unsentData.isEmpty()) {
                unsentGlobalData.remove(dataType);
            }
        }

        /**
         * Marks the simulation data for removal. This will ensure that the data is forcibly removed from the
         * client even if it didn't have a chance to be sent to it.
         *
         * @param obj any object, ideally a TSSegment, Train or TSJourney.
         * @param add true if the simulation data should be added to the set, false if the simulation data should be
         *            removed from it.
         */
        public void markSimulationDataForRemoval(Object obj, boolean add) {
            // Removal uses equals and hashCode of the given object, so the same instance or an
            // equal one must be passed.
            if(add)
                simulationDataToRemove.add(obj);
            else
                simulationDataToRemove.remove(obj);
        }

        /**
         * Sync the simulation data that needs to be sent to the player.
         * @param player the player to sync the data to.
         * @param syncId the syncId to check against the current simulation data sync ID.
         */
        public void syncSimulationData(WrapperPlayer player, int syncId) {
            // Calls with a stale sync id are ignored. Before any id is generated, the current id
            // is 0, so a syncId of 0 is accepted.
            if (syncId != simulationDataSyncId)
                return;

            // The snapshot is built once, on the first accepted call while the field is null.
            // Later calls keep cutting pieces from that same instance.
            if (unsyncedSimulationData == null)
                unsyncedSimulationData = SharedSimulationData.of(TrafficSimulation.get(player.getWorld()).getData());

            // An empty snapshot sends nothing, so no further packet follows once everything has
            // been cut off.
            if (!unsyncedSimulationData.isEmpty()) {
                // Cut off a chunk of the unsynced data near the player to send to the client.
                // The simulationDataToRemove set is passed along so that data marked for removal is handled.
                Tuple2d<SharedSimulationData, SharedSimulationData> chunk = unsyncedSimulationData.cutOffChunk(
                        player.position(),
                        25,
                        simulationDataToRemove);

                // The packet carries the current sync id and both parts returned by cutOffChunk.
                TSNetwork.sendTo(new PacketSharedSimulationData(simulationDataSyncId, chunk.getFirst(), chunk.getSecond()), player);
            }
        }

        /**
         * Ids start at 0, so the first generated id is 1. Generating a new id makes calls still
         * carrying the old one return early.
         */
        public int genNewSimulationDataSyncId() {
            this.simulationDataSyncId++;
            return simulationDataSyncId;
        }

        /**
         * Per-type ids start at 1 and grow by one per call. After Integer.MAX_VALUE they wrap to
         * negative values.
         */
        public int genNewGlobalDataSyncId(GlobalDataType dataType) {
            int no = this.globalDataSyncId.computeIfAbsent(dataType, k -> 0);
            globalDataSyncId.put(dataType, no + 1);
            return no + 1;
        }
    }
}
