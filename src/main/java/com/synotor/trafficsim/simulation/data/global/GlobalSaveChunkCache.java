/*
 * Extends the chunk cache with gradual, player-driven loading and unloading of save data chunks
 * from disk. Coordinates queued by addAdjacentSaveDataChunksToDiskQueue are loaded one at a time
 * from tick, nearest to any player first. Loaded chunks are recorded so they are not queued again.
 * tryUnloadSaveDataChunks counts how long each loaded chunk has been far from every player, then
 * drops it and tells each player's data to unload it. Road paint is placed into the cached chunk
 * that contains its block position.
 */
package com.synotor.trafficsim.simulation.data.global;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.SaveChunkCache;
import com.synotor.trafficsim.simulation.data.TSChunk;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaint;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSChunkDataObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class GlobalSaveChunkCache extends SaveChunkCache
{

    /**
     * Unload threshold in ticks: a chunk must build up this many ticks of checks while far from
     * all players before it is dropped.
     */
    private final int ticksUntilSaveDataChunkUnload = 1200;

    /**
     * Maps a save chunk key to the ticks it has spent far from all players; the entry is cleared
     * when a player comes near or the chunk is removed.
     */
    private Map<Long, Integer> saveDataChunksForUnloadMap = new HashMap<>();

    /**
     * Chunks already attempted from disk, failed loads included, so they are not queued again.
     */
    private Set<Long> loadedFromDiskSaveDataChunks = new HashSet<>();
    /**
     * Pending save chunk keys; contains() on a PriorityQueue is a linear scan.
     */
    private PriorityQueue<Long> saveDataChunksToBeLoadedFromDiskQueue;

    private final TrafficSimulation simulation;

    public GlobalSaveChunkCache(TrafficSimulation simulation)
    {
        this.simulation = simulation;
        // save chunks closest to a player are loaded first
        this.saveDataChunksToBeLoadedFromDiskQueue = new PriorityQueue<>((l1, l2) ->
        {
            double distL1 = shortestDistanceFromPlayersToSaveDataChunk(simulation.getWorld(),l1);
            double distL2 = shortestDistanceFromPlayersToSaveDataChunk(simulation.getWorld(),l2);
            return Double.compare(distL1, distL2);
        });
    }

    /**
     * Cooldown counter, decremented once per tick. A load resets it to 10, and ticks 1 to 10 bring
     * it back to 0, so loads happen at most once every eleven ticks.
     */
    private int ticksBeforeNextDiskLoadIsPossible = 0;

    public void tick()
    {
    	// Loading and decrementing never happen in the same tick: the tick that loads does not
    	// decrement.
    	if (!this.saveDataChunksToBeLoadedFromDiskQueue.isEmpty() && this.ticksBeforeNextDiskLoadIsPossible <= 0)
    	{
    		this.ticksBeforeNextDiskLoadIsPossible = 10;
    		loadSaveDataChunkFromDisk();
    	}
    	else if (this.ticksBeforeNextDiskLoadIsPossible > 0)
    	{
    		this.ticksBeforeNextDiskLoadIsPossible--;
    	}
    }

    /**
     * Each call adds ticksBetweenChecks to a far chunk's count, and the first far check only
     * records 0. For example, with checks every 200 ticks, a chunk that stays far is unloaded on
     * the seventh check, when its count reaches 1200.
     */
    public void tryUnloadSaveDataChunks(int ticksBetweenChecks)
    {
        Set<Long> chunksToUnloadNow = new HashSet<>();
        Iterator<Long> iterator = this.loadedFromDiskSaveDataChunks.iterator();
        while (iterator.hasNext())
        {
            long loadedSaveChunk = iterator.next();
            double shortestDistanceToPlayer = shortestDistanceFromPlayersToSaveDataChunk(this.simulation.getWorld(),loadedSaveChunk);
            // Any player closer than 400 (written 20 * 20) cancels the countdown by removing the
            // chunk's entry. With no players, the distance is Double.MAX_VALUE, so every loaded
            // chunk counts down.
            if (shortestDistanceToPlayer < 20 * 20)
            {
                this.saveDataChunksForUnloadMap.remove(loadedSaveChunk);
                continue;
            }
            if (this.saveDataChunksForUnloadMap.containsKey(loadedSaveChunk))
            {
                int ticksMarked = this.saveDataChunksForUnloadMap.get(loadedSaveChunk) + ticksBetweenChecks;
                this.saveDataChunksForUnloadMap.put(loadedSaveChunk, ticksMarked);
                if (ticksMarked >= this.ticksUntilSaveDataChunkUnload)
                {
                    chunksToUnloadNow.add(loadedSaveChunk);
                }
            }
            else
            {
                this.saveDataChunksForUnloadMap.put(loadedSaveChunk, 0);
            }
        }
        // Unloading after the loop avoids changing loadedFromDiskSaveDataChunks while iterating
        // over it, since removeChunkMapAt removes from that set.
        unloadSaveDataChunks(chunksToUnloadNow);
    }

    private void unloadSaveDataChunks(Set<Long> chunksToUnload)
    {
    	if(chunksToUnload.isEmpty())
    	{
    		return;
    	}
        for (long saveChunk : chunksToUnload)
        {
            removeChunkMapAt(saveChunk);
        }

        // Each player's data receives the whole set in one call rather than one call per chunk.
        ServerPlayerData.forEach(playerData -> playerData.unloadSaveChunks(this.simulation.getWorld(), chunksToUnload));
    }

    @Override
    public void removeChunkMapAt(long saveChunkCoords)
    {
        this.saveDataChunksForUnloadMap.remove(saveChunkCoords);
        this.loadedFromDiskSaveDataChunks.remove(saveChunkCoords);
        super.removeChunkMapAt(saveChunkCoords);
    }

    /**
     * The chunk key comes from the floored block X and Z shifted right by 4, that is, 16-block
     * chunks; for example, x = -0.5 floors to -1 and gives chunk -1. Returns null when the chunk
     * rejects the paint.
     */
    public TSChunk addRoadPaint(RoadPaint roadPaint)
    {
        Vector3d roadPaintLoc = roadPaint.getDefinitiveLocation();
        int blockX = MathHelper.floor(roadPaintLoc.getX());
        int blockZ = MathHelper.floor(roadPaintLoc.z);
        TSChunk chunk = getOrCreateChunkAt(TSChunk.intsToLong(blockX >> 4, blockZ >> 4));
        if (!chunk.addRoadPaint(roadPaint, false))
        {
            return null;
        }
        return chunk;
    }

    /**
     * Queues the save chunks that TSSaveData.getAdjacentSaveChunks returns for (x, z) with its
     * flag set, skipping any already loaded or already pending.
     */
    public void addAdjacentSaveDataChunksToDiskQueue(int x, int z)
    {
        for (int[] adj : TSSaveData.getAdjacentSaveChunks(x, z, true))
        {
            long adjAsLong = TSChunk.intsToLong(adj[0], adj[1]);
            if (!this.loadedFromDiskSaveDataChunks.contains(adjAsLong) && !this.saveDataChunksToBeLoadedFromDiskQueue.contains(adjAsLong))
            {
                this.saveDataChunksToBeLoadedFromDiskQueue.add(adjAsLong);
            }
        }
    }

    private void loadSaveDataChunkFromDisk()
    {
        // The key is only peeked here and is polled in finally, so it stays queued during the load
        // and is removed whether the load succeeds or throws.
        long saveDataChunkCoordinatesLong = this.saveDataChunksToBeLoadedFromDiskQueue.peek();
        try
        {
            List<TSChunkDataObject> roadPaintChunks =
                this.simulation.getSaveData().loadExtraneousSaveDataChunk(saveDataChunkCoordinatesLong);
            if (roadPaintChunks != null && !roadPaintChunks.isEmpty())
            {
                // In-memory chunks win over disk data: putIfAbsent keeps an existing chunk, and
                // only newly inserted chunks are queued for a simulation update.
                Map<Long, TSChunk> chunkMap = this.tsChunkMap.computeIfAbsent(saveDataChunkCoordinatesLong, k -> new HashMap<Long, TSChunk>());
                for (TSChunkDataObject dO : roadPaintChunks)
                {
                    TSChunk tsChunk = dO.toRoadPaintChunk();
                    TSChunk currentValue = chunkMap.putIfAbsent(dO.chunkCoordinatesLong, tsChunk);
                    if (currentValue == null){
                        this.simulation.addToUpdateQueue(tsChunk);
                    }
                }
            }
        }
        catch (Exception e)
        {
            int[] xz = TSChunk.longToInts(saveDataChunkCoordinatesLong);
            System.out.println("Could not load extraneous save data chunk (" + xz[0] + ", " + xz[1] + ")");
            e.printStackTrace();
        }
        finally
        {
            this.loadedFromDiskSaveDataChunks.add(saveDataChunkCoordinatesLong);
            this.saveDataChunksToBeLoadedFromDiskQueue.poll();
        }
    }

    private double shortestDistanceFromPlayersToSaveDataChunk(WrapperWorld world,long saveDataChunkCoordinatesLong)
    {
        int[] scxz = TSChunk.longToInts(saveDataChunkCoordinatesLong);
        // With no players in the world the result stays Double.MAX_VALUE.
        double shortestDistanceToPlayer = Double.MAX_VALUE;
        for (WrapperPlayer player : world.players())
        {
            double dist = TSSaveData.distanceToSaveChunk(scxz[0], scxz[1], player.getX(), player.getZ());
            if (dist < shortestDistanceToPlayer)
            {
                shortestDistanceToPlayer = dist;
            }
        }

        return shortestDistanceToPlayer;
    }

}
