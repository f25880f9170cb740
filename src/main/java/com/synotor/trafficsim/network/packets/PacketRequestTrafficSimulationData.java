package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

import javax.annotation.Nullable;

/**
 * Packet sent from client to server if they require traffic simulation data.
 */
public class PacketRequestTrafficSimulationData implements IPacket {

  /**
   * Whether to rerequest all traffic simulation data.
   */
  public boolean rerequestAll = false;

  public PacketRequestTrafficSimulationData() {
  }

  /**
   * Creates a new instance.
   *
   * @param rerequestAll Whether to rerequest all traffic simulation data.
   */
  public PacketRequestTrafficSimulationData(boolean rerequestAll) {
    this.rerequestAll = rerequestAll;
  }

  @Override
  public void encode(PacketBuffer buffer) {
    buffer.writeBoolean(rerequestAll);
  }

  @Override
  public void decode(PacketBuffer buffer) {
    rerequestAll = buffer.readBoolean();
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (sender == null) {
      return;
    }
    ServerPlayerData playerData = ServerPlayerData.get(sender);
    if (this.rerequestAll) {
      playerData.dataSync.unsyncedSimulationData = null;
    }
    playerData.dataSync.syncSimulationData(sender, playerData.dataSync.genNewSimulationDataSyncId());
  }
}
