/*
 * Payload contract: decode must read what encode wrote, in order; handle gets the wrapped sender.
 */
package com.synotor.cmf.network;

import com.synotor.cmf.entity.WrapperPlayer;

import javax.annotation.Nullable;

public interface IPacket
{
	public void encode(PacketBuffer packetBuffer);
	
	public void decode(PacketBuffer packetBuffer);

	public void handle(@Nullable WrapperPlayer sender, boolean isServer);	
}
