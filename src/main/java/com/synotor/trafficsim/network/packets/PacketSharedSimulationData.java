/*
 * Runs a sync handshake for shared simulation data. The server sends a sync id along with data to
 * add and data to remove, and the client applies both to its shared data. The client then replies
 * with the same id and no data, and the server hands that id to the player's data sync.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.districts.SharedSimulationData;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

import javax.annotation.Nullable;

public class PacketSharedSimulationData implements IPacket{

	public SharedSimulationData dataToAdd;
	public SharedSimulationData dataToRemove;
	public int syncId;
	
	public PacketSharedSimulationData() {}
	public PacketSharedSimulationData(int syncId, SharedSimulationData dataToAdd, SharedSimulationData dataToRemove) {
		this.syncId = syncId;
		this.dataToAdd = dataToAdd;
		this.dataToRemove = dataToRemove;
	}
	
	@Override
	public void encode(PacketBuffer buffer) {
		buffer.writeInt(this.syncId);
		// Only dataToAdd decides whether any data follows, so when it is non-null, dataToRemove
		// must be non-null too; the empty reply carries just the id and a false flag.
		buffer.writeBoolean(this.dataToAdd != null);
		if(this.dataToAdd == null) return;
		
		this.dataToAdd.encode(buffer);
		this.dataToRemove.encode(buffer);
	}

	@Override
	public void decode(PacketBuffer buffer) {
		this.syncId = buffer.readInt();
		if(!buffer.readBoolean()) return;
		
		this.dataToAdd = SharedSimulationData.decode(buffer);
		this.dataToRemove = SharedSimulationData.decode(buffer);
	}

	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		if(toServer) ServerPlayerData.get(sender).dataSync.syncSimulationData(sender, this.syncId);
		else {
			ClientData.DATA_MANAGER.sharedSimulationData.addData(this.dataToAdd);
			ClientData.DATA_MANAGER.sharedSimulationData.removeData(this.dataToRemove);
			
			TSNetwork.sendToServer(new PacketSharedSimulationData(this.syncId, null, null)); // acknowledge the sync to the server
		}
	}

}
