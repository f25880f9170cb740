/*
 * Keeps server-side state for each player in a static map keyed by name, and creates entries
 * lazily through get. Each tick resolves the online player first and drops the entry if the player
 * is gone. On entering a new save chunk, it asks the cache to queue adjacent save chunks and
 * queues the cached TS chunks of adjacent save chunks not yet known. Queued chunks are then
 * streamed at most 32 at a time. DataSync then streams either pieces of a simulation-data snapshot
 * or batches of global data. All save-chunk bookkeeping is kept separately for each dimension name
 * in WorldSaveChunkData.
 */
package com.synotor.trafficsim.util;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.item.inventory.InventoryHolder;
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
import java.util.function.Consumer;

public class ServerPlayerData {

    /**
     * Per-dimension record of which TS chunks still have to be sent and which save chunks have
     * already been queued.
     */
    public class WorldSaveChunkData {

        public Map<Long, Set<Long>> tsChunkUpdateQueue = new HashMap<>(); // key = save chunk coords
        public Set<Long> knownSaveChunks = new HashSet<>(); // save chunks in ts save data that the player knows about.
        /**
         * Null until the first check in this dimension, and null again after clear; either way the
         * next tick counts as entering a new save chunk.
         */
        public Long lastTSSaveDataChunkEntered = null;

        public void clear() {
            this.tsChunkUpdateQueue.clear();
            this.knownSaveChunks.clear();
            this.lastTSSaveDataChunkEntered = null;
        }
    }

    /**
     * Two outgoing streams per player. While a simulation sync is running, queued global data
     * waits until the whole snapshot has been sent.
     */
    public class DataSync {

        /**
         * The part of the simulation snapshot not yet sent; it is built on the first tick after
         * syncSimulationData and reset to null when drained.
         */
        public SharedSimulationData unsyncedSimulationData = null;
        private boolean syncSimulationData = false;

        private Map<GlobalDataType, List<GlobalDataEssentials>> unsentGlobalData = new HashMap<>();
        /**
         * The size of each type's data when it was queued, sent unchanged with every batch of that
         * type.
         */
        private Map<GlobalDataType, Integer> totalGlobalDataToSend = new HashMap<>();

        // Objects marked to be removed when the SharedSimulationData is cut off
        private Set<Object> objectsToRemove = new HashSet<>();

        private void tick(WrapperPlayer player, WrapperWorld world) {
            if(syncSimulationData) {
                if(unsyncedSimulationData == null)
                    this.unsyncedSimulationData = SharedSimulationData.of(TrafficSimulation.get(world).getData());
                if(!unsyncedSimulationData.isEmpty()) {
                    // Each tick sends one piece cut from the remainder, using the player's current
                    // position, the value 15 and the objects marked for removal.
                    Tuple2d<SharedSimulationData, SharedSimulationData> chunk = this.unsyncedSimulationData.cutOffChunk(player.position(), 15, this.objectsToRemove);
                    TSNetwork.sendTo(new PacketSharedSimulationData(chunk.getFirst(), chunk.getSecond()), player);
                }
                // This is a separate check rather than an else, so the tick that sends the last
                // piece also ends the sync, and an empty snapshot ends it without sending
                // anything.
                if(unsyncedSimulationData.isEmpty()) {
                    this.syncSimulationData = false;
                    this.unsyncedSimulationData = null;
                }
            } else if(!unsentGlobalData.isEmpty()) {
                // Types are visited in enum order, and the break below limits each tick to one
                // type.
                for(GlobalDataType dataType : GlobalDataType.values()) {
                    if(!unsentGlobalData.containsKey(dataType))
                        continue;
                    List<GlobalDataEssentials> unsentData = unsentGlobalData.get(dataType);
                    Collection<GlobalDataEssentials> essentialsToSend = new LinkedList<>();
                    int iteration = 0;
                    // At most 200 entries go per tick: 450 queued entries leave in batches of 200,
                    // 200 and 50 over three ticks. remove(0) is cheap because the list is a
                    // LinkedList.
                    while(!unsentData.isEmpty() && iteration < 200) {
                        essentialsToSend.add(unsentData.remove(0));
                        iteration++;
                    }
                    TSNetwork.sendTo(new PacketGlobalData.SendAll(dataType, essentialsToSend, totalGlobalDataToSend.get(dataType)), player);
                    // Dropping the drained key lets sendGlobalDataEssentialsMap queue this type
                    // again. A type with no data still sends one empty batch with total 0.
                    if(unsentData.isEmpty())
                        unsentGlobalData.remove(dataType);
                    break;
                }
            }
        }

        public void sendGlobalDataEssentialsMap(GlobalDataType dataType, TrafficSimulation simulation) {
            // A request is ignored while that type still has batches pending, so a type is never
            // queued twice at once.
            if(unsentGlobalData.containsKey(dataType)) return;
            List<GlobalDataEssentials> essentialsToSend = new LinkedList<>();
            Map<String, GlobalData> allData = GlobalSimulationData.get(simulation, dataType);
            totalGlobalDataToSend.put(dataType, allData.size());
            for(String id : allData.keySet()) {
                GlobalData globalData = allData.get(id);
                // Entries are converted with getEssentials at queue time, not when they are sent.
                essentialsToSend.add(dataType.getEssentials(globalData, simulation));
            }
            unsentGlobalData.put(dataType, essentialsToSend);
        }

        /**
         * Marks or unmarks an object for removal when the shared simulation data is cut off.
         */
        public void markForRemoval(Object obj, boolean b) {
            if(b) objectsToRemove.add(obj);
            else objectsToRemove.remove(obj);
        }

        public void syncSimulationData() {
            // Only sets the flag. Calling it during a running sync continues from the existing
            // remainder instead of restarting it.
            this.syncSimulationData = true;
        }
    }

    /**
     * get creates an entry for any online player that has none yet.
     */
    public static void forEach(Consumer<ServerPlayerData> consumer) {
        for(WrapperPlayer player : WrapperWorld.getAllOnlinePlayers()) {
            consumer.accept(get(player));
        }
    }

    public static void forEach(WrapperWorld world, Consumer<ServerPlayerData> consumer) {
        for(WrapperPlayer player : world.players()) {
            consumer.accept(get(player));
        }
    }

    /**
     * Keyed by player name; tick removes an entry once its player is no longer online.
     */
    public static HashMap<String, ServerPlayerData> data = new HashMap<>();

    public static ServerPlayerData get(WrapperPlayer player) {
        return get(player.getName());
    }

    /**
     * Never returns null: a missing name gets a fresh, empty ServerPlayerData, which is stored
     * before it is returned.
     */
    public static ServerPlayerData get(String name) {
        ServerPlayerData playerData = data.get(name);
        if(playerData == null) {
            playerData = new ServerPlayerData(name);
            data.put(name, playerData);
        }
        return playerData;
    }

    private final String playerName;

    private boolean reloadInfoMessageSent = false;
    @Deprecated
    public Set<String> knownSignData = new HashSet<>();
    public DataSync dataSync = new DataSync();
    private final InspectionHandler inspectionHandler = new InspectionHandler();

    // Inventories
    private InventoryHolder openInventory;

    // Road paint
    private int ticksToNextRoadPaintUpdate = 0;
    private HashMap<String, WorldSaveChunkData> worldSaveChunkData = new HashMap<>(); // key = dimension name

    public ServerPlayerData(String playerName) {
        this.playerName = playerName;
    }

    public void tick() {
        WrapperPlayer player = WrapperWorld.getOnlinePlayer(this.playerName);
        if(player == null) {
            // After removal, a later get for this name starts from empty state, with no known save
            // chunks and no pending sync.
            data.remove(this.playerName);
            return;
        }
        WrapperWorld world = player.getWorld();
        // The check also records the current save chunk, so these requests run only on the first
        // tick inside a new save chunk.
        if(checkNewSaveDataChunkEntered(world, player)) {
            sendRoadPaintFetchRequest(world, player);
            addExistingRoadPaintDataInRadiusToUpdateQueue(world, player);
        }
        // After a send the counter is 10. It counts down on each following tick and reaches 0 ten
        // ticks later, so the next send comes 11 ticks after the last one.
        if(!this.getSaveChunkDataForDimension(world.getDimensionName()).tsChunkUpdateQueue.isEmpty() && this.ticksToNextRoadPaintUpdate <= 0) {
            this.ticksToNextRoadPaintUpdate = 10;
            updateTSChunksToClient(world, player, 32);
        } else if(this.ticksToNextRoadPaintUpdate > 0) this.ticksToNextRoadPaintUpdate--;

        inspectionHandler.tick(player);

        dataSync.tick(player, world);
    }

    private void updateTSChunksToClient(WrapperWorld world, WrapperPlayer player, int limit) {
        TrafficSimulation simulation = TrafficSimulation.get(world);
        Map<Long, Set<Long>> chunkUpdateQueue = this.getSaveChunkDataForDimension(world.getDimensionName()).tsChunkUpdateQueue;
        List<TSChunk> chunksToSend = new ArrayList<>();
        // The key set and each chunk set are copied so the map can be updated while they are being
        // iterated.
        for(Long saveChunkCoords : new HashSet<>(chunkUpdateQueue.keySet())) {
            Set<Long> tsChunks = new HashSet<>(chunkUpdateQueue.get(saveChunkCoords));
            for(Long chunkCoordinatesLong : new HashSet<>(tsChunks)) {
                if(chunksToSend.size() >= limit) break;
                tsChunks.remove(chunkCoordinatesLong);
                TSChunk chunk = simulation.getGlobalSaveChunkCache().getChunkAt(chunkCoordinatesLong);
                // A chunk missing from the cache is still sent as a TSChunk built from its
                // coordinates.
                if(chunk == null) chunk = new TSChunk(chunkCoordinatesLong);
                chunksToSend.add(chunk);
            }
            // Unsent chunks are written back under their save chunk. With a limit of 32, save
            // chunks of 20 and 20 queued chunks send all of the first and 12 of the second,
            // leaving 8 queued.
            if(!tsChunks.isEmpty())
                chunkUpdateQueue.put(saveChunkCoords, tsChunks);
            else
                chunkUpdateQueue.remove(saveChunkCoords);
            if(chunksToSend.size() >= limit) break;
        }
        TSNetwork.sendTo(new PacketSaveChunk.UpdateChunks(simulation.getWorld().getDimensionName(), chunksToSend), player);
    }

    private boolean checkNewSaveDataChunkEntered(WrapperWorld world, WrapperPlayer player) {
        long currentTSSaveDataChunk = TSSaveData.getSaveChunkAsLongAt(player.blockPosition().getX(), player.blockPosition().getZ());
        // The null check must come first, because comparing the Long with a long unboxes it and
        // would throw on null.
        boolean newChunkEntered = this.getSaveChunkDataForDimension(world.getDimensionName()).lastTSSaveDataChunkEntered == null ||
                this.getSaveChunkDataForDimension(world.getDimensionName()).lastTSSaveDataChunkEntered != currentTSSaveDataChunk;
        this.getSaveChunkDataForDimension(world.getDimensionName()).lastTSSaveDataChunkEntered = currentTSSaveDataChunk;
        return newChunkEntered;
    }

    private void sendRoadPaintFetchRequest(WrapperWorld world, WrapperPlayer player) {
        TrafficSimulation simulation = TrafficSimulation.get(world);
        simulation.getGlobalSaveChunkCache().addAdjacentSaveDataChunksToDiskQueue(player.blockPosition().getX(), player.blockPosition().getZ());
    }

    private void addExistingRoadPaintDataInRadiusToUpdateQueue(WrapperWorld world, WrapperPlayer player) {
        TrafficSimulation simulation = TrafficSimulation.get(world);
        // Runs on each entry into a new save chunk, and only queues adjacent save chunks not yet
        // in knownSaveChunks.
        for(int[] adjSaveChunk : TSSaveData.getAdjacentSaveChunks(player.blockPosition().getX(), player.blockPosition().getZ(), true)) {
            long adjSaveChunkLong = TSChunk.intsToLong(adjSaveChunk[0], adjSaveChunk[1]);
            if(!this.getSaveChunkDataForDimension(world.getDimensionName()).knownSaveChunks.contains(adjSaveChunkLong)) {
                Map<Long, TSChunk> chunkMap = simulation.getGlobalSaveChunkCache().getChunkMapAt(adjSaveChunkLong);
                if(chunkMap != null)
                    for(TSChunk c : chunkMap.values())
                        this.getSaveChunkDataForDimension(world.getDimensionName()).tsChunkUpdateQueue.computeIfAbsent(adjSaveChunkLong, k -> new HashSet<>()).add(c.getChunkCoordinatesLong());
                // It is marked known even when the cache held no map for it, so it is not queued
                // again until unloadSaveChunks removes it.
                this.getSaveChunkDataForDimension(world.getDimensionName()).knownSaveChunks.add(adjSaveChunkLong);
            }
        }
    }

    /**
     * Nothing changes while the player is offline. Otherwise, pending updates for the given save
     * chunks are always dropped, but the removal packet is sent only if at least one of them was
     * known.
     */
    public void unloadSaveChunks(WrapperWorld world, Set<Long> saveChunksToUnload) {
        WrapperPlayer player = WrapperWorld.getOnlinePlayer(this.playerName);
        if(player == null) return;
        WorldSaveChunkData worldSaveChunkData = this.getSaveChunkDataForDimension(world.getDimensionName());
        int initKnownSize = worldSaveChunkData.knownSaveChunks.size();
        worldSaveChunkData.knownSaveChunks.removeAll(saveChunksToUnload);
        for(Long saveChunk : saveChunksToUnload)
            worldSaveChunkData.tsChunkUpdateQueue.remove(saveChunk);
        if(worldSaveChunkData.knownSaveChunks.size() == initKnownSize) return;
        TSNetwork.sendTo(new PacketSaveChunk.RemoveSaveDataChunks(world.getDimensionName(), saveChunksToUnload), player);
    }

    public boolean isReloadInfoMessageSent() { return reloadInfoMessageSent; }

    public void setReloadInfoMessageSent(boolean reloadInfoMessageSent) { this.reloadInfoMessageSent = reloadInfoMessageSent; }

    public WorldSaveChunkData getSaveChunkDataForDimension(String dimensionName) {
        // Creates the record for a dimension the first time it is asked for, so callers never get
        // null.
        return worldSaveChunkData.computeIfAbsent(dimensionName, k -> new WorldSaveChunkData());
    }

    public InventoryHolder getOpenInventory() { return this.openInventory; }

    public void setOpenInventory(InventoryHolder openInventory) { this.openInventory = openInventory; }

    public InspectionHandler getInspectionHandler() { return this.inspectionHandler; }
}
