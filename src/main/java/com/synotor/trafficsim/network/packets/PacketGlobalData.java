/*
 * Groups the packets that move global simulation data between client and server, plus a callback
 * interface for client code that consumes the results. Request and Send fetch or push a single
 * entry, with a useTag handed through to the receiver, and Remove deletes one entry on the server.
 * RequestAll and SendAll sync every essentials entry of one data type in chunks. The client
 * gathers these chunks in a static map shared by all SendAll instances until the announced total
 * is reached. The whole map is then published to the client data manager and the registered
 * receiver.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataEssentials;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class PacketGlobalData {

	/**
	 * Looked up per data type in the client data manager. Both methods default to doing nothing,
	 * so an implementer overrides only the one it needs.
	 */
	public interface Receiver {
		/**
		 * Use this method to implement receiving the specified {@link GlobalData} object.
		 */
		default void receiveGlobalData(GlobalData globalData, int useTag) {}

		/**
		 * Use this method to implement receiving the entire {@link GlobalDataEssentials} map for a specific {@link GlobalDataType}.
		 */
		default void receiveGlobalDataEssentialsMap(Map<String, GlobalDataEssentials> globalDataMap, GlobalDataType dataType) {}
	}

	public static class Request implements IPacket {

		public GlobalDataType dataType;
		public String dataId = "";
		public int useTag;

		public Request() {}

		public Request(GlobalDataType dataType, String dataId, int useTag) {
			this.dataType = dataType;
			this.dataId = dataId;
			this.useTag = useTag;
		}

		@Override
		public void encode(PacketBuffer buffer) {
			// The type is written as its string form and read back with valueOf, so decode depends
			// on toString yielding the constant's name.
			buffer.writeUTF(this.dataType.toString());
			buffer.writeUTF(this.dataId);
			buffer.writeInt(this.useTag);
		}

		@Override
		public void decode(PacketBuffer buffer) {
			this.dataType = GlobalDataType.valueOf(buffer.readUTF());
			this.dataId = buffer.readUTF();
			this.useTag = buffer.readInt();
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if (!toServer) return;

			GlobalData globalData = GlobalSimulationData.getEntry(TrafficSimulation.get(sender.getWorld()), this.dataType, this.dataId);
			// An unknown type or id gets no reply at all.
			if (globalData == null) return;

			// The useTag from the request is returned unchanged and is passed to the receiver when
			// the reply arrives.
			TSNetwork.sendTo(new Send(globalData, this.useTag), sender);
		}
	}

	public static class RequestAll implements IPacket {

		public GlobalDataType dataType;

		public RequestAll() {}

		public RequestAll(GlobalDataType dataType) {
			// Discards any partly gathered chunks for this type on the sending side, so a new full
			// sync does not mix with leftovers of an earlier one.
			SendAll.dataMap.remove(dataType);
			this.dataType = dataType;
		}

		@Override
		public void encode(PacketBuffer buffer) {
			buffer.writeUTF(this.dataType.toString());
		}

		@Override
		public void decode(PacketBuffer buffer) {
			this.dataType = GlobalDataType.valueOf(buffer.readUTF());
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if (!toServer) return;
			ServerPlayerData playerData = ServerPlayerData.get(sender);
			// Starts a send of the type's essentials map for this player under a freshly generated
			// sync id, with the flag set to true, unlike the follow-up call in SendAll.
			playerData.dataSync.sendGlobalDataEssentialsMap(this.dataType, sender, true, playerData.dataSync.genNewGlobalDataSyncId(this.dataType));
		}
	}

	public static class Send implements IPacket {

		public GlobalData globalData;
		public int useTag;

		public Send() {}

		public Send(GlobalData globalData, int useTag) {
			this.globalData = globalData;
			this.useTag = useTag;
		}

		@Override
		public void encode(PacketBuffer buffer) {
			buffer.writeInt(this.useTag);
			buffer.writeUTF(globalData.getGlobalDataType().toString());
			try {
				globalData.getGlobalDataType().encode(globalData, buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void decode(PacketBuffer buffer) {
			this.useTag = buffer.readInt();
			GlobalDataType dataType = GlobalDataType.valueOf(buffer.readUTF());
			try {
				// If decoding throws, globalData stays null and handle ignores the packet.
				this.globalData = dataType.decode(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if (this.globalData == null) return;
			if (toServer) {
				TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
				GlobalSimulationData.addOrUpdate(simulation, this.globalData);
				// Besides updating the live simulation data, the entry is added to the save data
				// and marked dirty so the change is written out.
				simulation.getSaveData().addData(this.globalData.getGlobalDataType().getDataObject(this.globalData));
				simulation.getSaveData().setDirty();
			} else {
				Receiver receiver = ClientData.DATA_MANAGER.globalDataReceivers.get(this.globalData.getGlobalDataType());
				if (receiver != null) receiver.receiveGlobalData(this.globalData, this.useTag);
				// The type's own receiver, if one is registered, is called before the data
				// manager's general handler.
				ClientData.DATA_MANAGER.onGlobalDataReceived(this.globalData);
			}
		}
	}

	/**
	 * Reuses Send's wire format. Only server-bound packets act, removing the entry by type and ID
	 * from both the simulation and its save data.
	 */
	public static class Remove extends Send {

		public Remove() {}
		
		public Remove(GlobalData globalData, int useTag) {
			super(globalData, useTag);
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if (!toServer || this.globalData == null) return;

			TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
			GlobalSimulationData.remove(simulation, this.globalData.getGlobalDataType(), this.globalData.getGlobalDataID());
			simulation.getSaveData().removeData(this.globalData.getGlobalDataType().getDataObject(this.globalData));
			simulation.getSaveData().setDirty();
		}
	}

	public static class SendAll implements IPacket {

		/**
		 * Static, so it collects chunks across separate SendAll packets; it is keyed by data type,
		 * then by global data ID.
		 */
		private static Map<GlobalDataType, Map<String, GlobalDataEssentials>> dataMap = new HashMap<GlobalDataType, Map<String, GlobalDataEssentials>>();

		/**
		 * finalMapSize is the entry count the completed map must reach. syncId is passed back to
		 * the server's dataSync when the packet is sent there.
		 */
		private int finalMapSize, syncId;
		private Collection<GlobalDataEssentials> dataMapChunk = new ArrayList<GlobalDataEssentials>();
		private GlobalDataType dataType;

		public SendAll() {}

		public SendAll(GlobalDataType dataType, Collection<GlobalDataEssentials> dataMapChunk, int finalMapSize, int syncId) {
			this.dataType = dataType;
			this.finalMapSize = finalMapSize;
			this.dataMapChunk = dataMapChunk;
			this.syncId = syncId;
		}

		@Override
		public void encode(PacketBuffer buffer) {
			buffer.writeUTF(dataType.toString());
			buffer.writeInt(finalMapSize);
			buffer.writeInt(syncId);

			buffer.writeInt(dataMapChunk.size());

			try {
				for (GlobalDataEssentials essentials : dataMapChunk) dataType.encodeEssentials(essentials, buffer);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		@Override
		public void decode(PacketBuffer buffer) {
			dataType = GlobalDataType.valueOf(buffer.readUTF());
			finalMapSize = buffer.readInt();
			syncId = buffer.readInt();

			int mapChunkSize = buffer.readInt();

			try {
				for (int i=0; i<mapChunkSize; i++) {
					GlobalDataEssentials essentials = dataType.decodeEssentials(buffer);
					this.dataMapChunk.add(essentials);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			if (toServer) {
				// Server-bound, this calls the player's dataSync to send the type's essentials map
				// under the same syncId, with the flag false rather than true as in RequestAll.
				ServerPlayerData.get(sender).dataSync.sendGlobalDataEssentialsMap(dataType, sender, false, syncId);
				return;
			}

			// Chunks accumulate until the full map has arrived
			dataMap.putIfAbsent(this.dataType, new HashMap<String, GlobalDataEssentials>());

			for (GlobalDataEssentials dataEssentials : this.dataMapChunk) {
				// Entries are keyed by ID, so a repeated ID overwrites rather than adds and does
				// not count again toward finalMapSize.
				dataMap.get(dataType).put(dataEssentials.getGlobalDataID(), dataEssentials);
			}

			// Completes only on an exact size match. With finalMapSize 250 sent as chunks of 100,
			// 100 and 50, the third chunk triggers it; a total of 0 completes on the first, empty
			// chunk.
			if (dataMap.containsKey(this.dataType) && dataMap.get(this.dataType).size() == this.finalMapSize) {
				// A copy is published and the buffer removed, so later chunks for this type start
				// a new map.
				ClientData.DATA_MANAGER.globalDataEssentials.put(this.dataType, new HashMap<String, GlobalDataEssentials>(dataMap.get(this.dataType)));
				dataMap.remove(this.dataType);
				Receiver receiver = ClientData.DATA_MANAGER.globalDataReceivers.get(this.dataType);
				if (receiver != null) receiver.receiveGlobalDataEssentialsMap(ClientData.DATA_MANAGER.globalDataEssentials.get(this.dataType), this.dataType);
			}
		}
	}
}
