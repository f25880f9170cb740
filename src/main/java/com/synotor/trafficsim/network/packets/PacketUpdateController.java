/*
 * Sends a controller's full configuration both ways, keyed by the position stored in the
 * controller. From a client with edit rights, the server installs it in the controller block
 * entity there, marks it changed and sends a block update. At a client, it installs the controller
 * locally and opens the edit screen.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemEditor;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.WrapperControllerDataObject;

import java.io.IOException;

import javax.annotation.Nullable;

public class PacketUpdateController implements IPacket{

	/**
	 * Rebuilt from the wire through the controller data object; its position selects the target
	 * block entity.
	 */
	public WrapperController controller;
	
	public PacketUpdateController() {}
	public PacketUpdateController(WrapperController controller) {
		this.controller = controller;
	}
	
	@Override
	public void encode(PacketBuffer buffer) {
		try {
			new WrapperControllerDataObject(this.controller).encode(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void decode(PacketBuffer buffer) {
		try {
			this.controller = new WrapperControllerDataObject(buffer).toTLCControllable();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		// Only server-bound packets are checked for edit rights.
		if(toServer && !ItemEditor.canEdit(sender)) return;
		WrapperWorld world = toServer ? sender.getWorld() : ClientHelper.getWorld();
		if(world == null) return;
		
		WrapperTileEntity tileEntity = world.getBlockEntity(this.controller.getPosition());
		// A missing block entity, or one of another type, ends handling, so no screen opens and
		// nothing is synced.
		if(tileEntity == null || !(tileEntity instanceof ControllerTileEntity)) return;
		
		ControllerTileEntity controllerTileEntity = (ControllerTileEntity)tileEntity;
		controllerTileEntity.setController(this.controller);
		
		// the server syncs the change to the clients, the client opens the edit screen
		if(toServer) {
			controllerTileEntity.setChanged();
			// The current block state is passed as both the old and the new state, since only the
			// block entity's data changed.
			world.sendBlockUpdated(controllerTileEntity.getPosition(), controllerTileEntity.getBlockState(), controllerTileEntity.getBlockState(), 2);
		}else ClientData.SCREEN_MANAGER.openEditControllerScreen(controllerTileEntity);
	}

}
