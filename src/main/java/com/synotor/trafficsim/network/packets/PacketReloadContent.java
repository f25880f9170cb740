/*
 * Reloads content packs wherever this packet is received; it carries no data, and the server
 * honours it only when an operator sent it.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.pack.PackLoader;

import javax.annotation.Nullable;

/**
 * Packet that is used to trigger a content reload.
 */
public class PacketReloadContent implements IPacket {

  @Override
  public void encode(PacketBuffer buffer) {
  }

  @Override
  public void decode(PacketBuffer buffer) {
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (toServer && !sender.isOperator()) return;
    // The flag passed is true only when this runs on the client side.
    PackLoader.loadPacks(!toServer);
  }
}
