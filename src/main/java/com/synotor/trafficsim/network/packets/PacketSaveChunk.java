/*
 * Groups four client-bound packets that keep the client's per-dimension cache of save chunks in
 * step with the server: adding one road paint, replacing or dropping whole chunks, removing road
 * paints, and removing chunk maps. Each packet writes the dimension name first and then its
 * payload, and decode must read the fields in exactly that order. Every handler returns at once on
 * the server and looks up the cache for the packet's dimension through the client data before
 * changing it.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.data.SaveChunkCache;
import com.synotor.trafficsim.simulation.data.TSChunk;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaint;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadPaintDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TSChunkDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

/**
 * My way of name-spacing multiple packets
 */
public final class PacketSaveChunk {

	/**
	 * The private constructor keeps code outside this class from creating instances; only the
	 * nested packets are used.
	 */
	private PacketSaveChunk() {}
	
	public static class AddRoadPaint implements IPacket{

		public String dimension;
		/**
		 * Chunk coordinates packed into one long, used as the cache key for the chunk.
		 */
		public long chunkCoordinatesLong;
		public RoadPaint roadPaint;
		
		public AddRoadPaint() {}
		public AddRoadPaint(String dimension, long chunkCoordinatesLong, RoadPaint roadPaint) {
			this.dimension = dimension;
			this.chunkCoordinatesLong = chunkCoordinatesLong;
			this.roadPaint = roadPaint;
		}
		
		@Override
		public void encode(PacketBuffer buffer) {
			buffer.writeUTF(this.dimension);
			buffer.writeLong(this.chunkCoordinatesLong);
			
			try {
				new RoadPaintDataObject(this.roadPaint).encode(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void decode(PacketBuffer buffer) {
			this.dimension = buffer.readUTF();
			this.chunkCoordinatesLong = buffer.readLong();
			
			try {
				// Any exception while rebuilding the paint is caught and printed, leaving
				// roadPaint null, which handle checks before using it.
				this.roadPaint = new RoadPaintDataObject(buffer).toRoadPaint();
			}catch (Exception e) { // not only IOException
				e.printStackTrace();
			}
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if(toServer) return; // client only
			
			if(roadPaint == null) return; // decoding failed
			
			SaveChunkCache cache = ClientData.getSaveChunkCache(this.dimension);
			// getOrCreateChunkAt makes an empty chunk for coordinates not yet cached, so a paint
			// that arrives before its chunk is still kept.
			cache.getOrCreateChunkAt(this.chunkCoordinatesLong).addRoadPaint(this.roadPaint, true); // add chunk if not already added
		}

	}
	
	public static class UpdateChunks implements IPacket{
		
		public String dimension;
		/**
		 * Initialised to an empty list so that a packet built with the no-argument constructor
		 * before decode has a list to add to.
		 */
		public Collection<TSChunk> chunks = new ArrayList<>();
		
		public UpdateChunks() {}
		public UpdateChunks(String dimension, Collection<TSChunk> chunks) {
			this.dimension = dimension;
			this.chunks = chunks;
		}

		@Override
		public void encode(PacketBuffer buffer) {
			buffer.writeUTF(this.dimension);
			// The count is written before the chunks so decode knows how many chunk objects to
			// read back.
			buffer.writeInt(this.chunks.size());
			
			for(TSChunk chunk : this.chunks) {
				try {
					new TSChunkDataObject(chunk).encode(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void decode(PacketBuffer buffer) {
			this.dimension = buffer.readUTF();
			int chunksSize = buffer.readInt();
			for(int i = 0; i < chunksSize; i++) {
				try {
					this.chunks.add(new TSChunkDataObject(buffer).toRoadPaintChunk());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if(toServer) return;
			
			SaveChunkCache cache = ClientData.getSaveChunkCache(this.dimension);
			for(TSChunk newChunk : this.chunks) {
				// A chunk that arrives empty clears the cached entry at its coordinates instead of
				// being stored, and any other chunk replaces whatever the cache held for it.
				if(newChunk.isEmpty()) cache.removeChunkAt(newChunk.getChunkCoordinatesLong()); // remove it from the cache if necessary
				else cache.setChunk(newChunk);
			}
		}
		
	}
	
	public static class RemoveRoadPaint implements IPacket{

		public String dimension;
		/**
		 * Paired by index with roadPaintList: entry i holds the chunk that road paint i is removed
		 * from, so both lists need the same length and order.
		 */
		public List<Long> chunkCoordinatesLongList = new ArrayList<>();
		public List<RoadPaint> roadPaintList = new ArrayList<>();
		
		public RemoveRoadPaint() {}
		public RemoveRoadPaint(String dimension, List<Long> chunkCoordinatesLongList, List<RoadPaint> roadPaintList) {
			this.dimension = dimension;
			this.chunkCoordinatesLongList = chunkCoordinatesLongList;
			this.roadPaintList = roadPaintList;
		}
		
		@Override
		public void encode(PacketBuffer buffer) {
			buffer.writeUTF(this.dimension);
			
			// Wire order: dimension, then the coordinate count and coordinates, then the paint
			// count and paints.
			buffer.writeInt(this.chunkCoordinatesLongList.size());
			for(long chunkCoords : this.chunkCoordinatesLongList)
				buffer.writeLong(chunkCoords);
			
			try {
				buffer.writeInt(this.roadPaintList.size());
				for(RoadPaint rp : this.roadPaintList)
					new RoadPaintDataObject(rp).encode(buffer);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		@Override
		public void decode(PacketBuffer buffer) {
			this.dimension = buffer.readUTF();
			
			int chunkCoordinatesLongListSize = buffer.readInt();
			for(int i = 0; i < chunkCoordinatesLongListSize; i++)
				this.chunkCoordinatesLongList.add(buffer.readLong());
			
			try {
				int roadPaintListSize = buffer.readInt();
				for(int i = 0; i < roadPaintListSize; i++)
					this.roadPaintList.add(new RoadPaintDataObject(buffer).toRoadPaint());
			}catch (Exception e) { // not IOException
				e.printStackTrace();
			}
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if(toServer) return;
			
			SaveChunkCache roadPaintCache = ClientData.getSaveChunkCache(this.dimension);
			// Loops over the paint list and reads the coordinate list at the same index, so paint
			// 2 is removed from the chunk at coordinate entry 2.
			for(int i = 0; i < this.roadPaintList.size(); i++) {
				RoadPaint roadPaint = this.roadPaintList.get(i);
				long chunkCoords = this.chunkCoordinatesLongList.get(i);

				TSChunk chunk = roadPaintCache.getChunkAt(chunkCoords);
				if(chunk == null) continue; // just in case
				
				chunk.removeRoadPaint(roadPaint);
			}
		}
		
	}
	
	public static class RemoveSaveDataChunks implements IPacket{

		public String dimension;
		/**
		 * Coordinates of the chunk maps to drop; the list starts empty so decode can fill it.
		 */
		public Collection<Long> saveDataChunkCoordinatesLong = new ArrayList<>();
		
		public RemoveSaveDataChunks() {}
		public RemoveSaveDataChunks(String dimension, Collection<Long> saveDataChunkCoordinatesLong) {
			this.dimension = dimension;
			this.saveDataChunkCoordinatesLong = saveDataChunkCoordinatesLong;
		}
		
		@Override
		public void encode(PacketBuffer buffer) {
			buffer.writeUTF(this.dimension);
			
			buffer.writeInt(this.saveDataChunkCoordinatesLong.size());
			for(long coordinatesLong : this.saveDataChunkCoordinatesLong)
				buffer.writeLong(coordinatesLong);
		}

		@Override
		public void decode(PacketBuffer buffer) {
			this.dimension = buffer.readUTF();
			
			int saveDataChunkCoordinatesLongSize = buffer.readInt();
			for(int i = 0; i < saveDataChunkCoordinatesLongSize; i++)
				this.saveDataChunkCoordinatesLong.add(buffer.readLong());
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if(toServer) return;
			
			SaveChunkCache saveChunkCache = ClientData.getSaveChunkCache(this.dimension);
			// Uses removeChunkMapAt, not the removeChunkAt call that UpdateChunks uses for single
			// chunks.
			for(long coordinatesLong : this.saveDataChunkCoordinatesLong)
				saveChunkCache.removeChunkMapAt(coordinatesLong);
		}
		
	}
}
