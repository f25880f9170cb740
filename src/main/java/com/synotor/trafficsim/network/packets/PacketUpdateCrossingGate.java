/*
 * Sends a crossing gate's configuration both ways, following the same flow as the controller
 * packet. After an edit-rights check, the server stores a gate rebuilt from the data, marks it
 * changed and sends a block update, while a client stores it and opens the crossing gate edit
 * screen. Unlike the controller packet, it keeps the serialisable data object itself and builds it
 * in the constructor.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperCrossingGate;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperCrossingGateDataObject;

import java.io.IOException;

import javax.annotation.Nullable;

public class PacketUpdateCrossingGate implements IPacket{

	/**
	 * Stays in data-object form after decode and is converted to a gate only in handle, through
	 * toTLCControllable.
	 */
	public WrapperCrossingGateDataObject crossingGateDataObject;
	
	public PacketUpdateCrossingGate() {}
	public PacketUpdateCrossingGate(WrapperCrossingGate crossingGate) {
		this.crossingGateDataObject = new WrapperCrossingGateDataObject(crossingGate);
	}
	
	@Override
	public void encode(PacketBuffer buffer) {
		try {
			this.crossingGateDataObject.encode(buffer);
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	public void decode(PacketBuffer buffer) {
		try {
			this.crossingGateDataObject = new WrapperCrossingGateDataObject(buffer);
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		if(toServer && !ItemEditor.canEdit(sender)) return;
		WrapperWorld world = toServer ? sender.getWorld() : ClientHelper.getWorld();
		if(world == null) return;
		
		// The data object's position goes through toVector3i to build the BlockPos used for both
		// the lookup and the block update.
		BlockPos position = new BlockPos(this.crossingGateDataObject.position.toVector3i());
		WrapperTileEntity tileEntity = world.getBlockEntity(position);
		
		if(tileEntity == null || !(tileEntity instanceof CrossingGateTileEntity)) return;
		
		CrossingGateTileEntity crossingGateTileEntity = (CrossingGateTileEntity) tileEntity;
		crossingGateTileEntity.setCrossingGate(this.crossingGateDataObject.toTLCControllable());
		
		// the server syncs the change to the clients, the client opens the edit screen
		if(toServer) {
			crossingGateTileEntity.setChanged();
			// As in the controller packet, the same state is passed as old and new, since only the
			// block entity's data changed.
			world.sendBlockUpdated(position, crossingGateTileEntity.getBlockState(), crossingGateTileEntity.getBlockState(), 2);
		}else ClientData.SCREEN_MANAGER.openEditCrossingGateScreen(crossingGateTileEntity);
	}

}
