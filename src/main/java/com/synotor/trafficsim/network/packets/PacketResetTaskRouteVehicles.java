package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

import javax.annotation.Nullable;

/**
 * Packet that is sent to reset a task route's vehicles.
 * <p>
 * This is only handled when received by the server.
 */
public class PacketResetTaskRouteVehicles implements IPacket {

  /**
   * The route's name (task route identifier).
   */
  public String routeId;

  public PacketResetTaskRouteVehicles() {
  }

  /**
   * Creates a new instance.
   *
   * @param routeId The route's name (task route identifier).
   */
  public PacketResetTaskRouteVehicles(String routeId) {
    this.routeId = routeId;
  }

  @Override
  public void encode(PacketBuffer buffer) {
    buffer.writeUTF(routeId);
  }

  @Override
  public void decode(PacketBuffer buffer) {
    routeId = buffer.readUTF();
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (!toServer) {
      return;
    }

    TrafficSimulation.get(sender.getWorld()).getTaskRouteManager().resetRoute(routeId);
  }
}
