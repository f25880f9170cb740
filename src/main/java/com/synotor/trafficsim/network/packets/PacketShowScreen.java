/*
 * Asks a client to open a screen chosen by an integer type; the server side ignores it.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;

import javax.annotation.Nullable;

public class PacketShowScreen implements IPacket{

	/**
	 * The only screen type handled: a packet carrying 0 opens the inspector screen, and any other
	 * value is read but does nothing.
	 */
	public static int SCREEN_INSPECTOR = 0; 
	
	public int screenType;
	
	public PacketShowScreen() {}
	public PacketShowScreen(int screenType) {
		this.screenType = screenType;
	}
	
	@Override
	public void encode(PacketBuffer buffer) {
		buffer.writeInt(this.screenType);
	}

	@Override
	public void decode(PacketBuffer buffer) {
		this.screenType = buffer.readInt();
	}

	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		if(toServer) return;
		
		if(this.screenType == SCREEN_INSPECTOR)
			ClientData.SCREEN_MANAGER.openInspectorScreen();
	}
	
}
