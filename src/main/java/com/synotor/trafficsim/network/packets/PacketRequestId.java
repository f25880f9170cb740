package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.data.IDProvider;
import com.synotor.trafficsim.simulation.data.IDType;

import javax.annotation.Nullable;

/**
 * Packet that allows retrieving an ID of the specified type.
 */
public class PacketRequestId implements IPacket {

  /**
   * The received/sent ID.
   */
  public int id;
  /**
   * The id's type.
   */
  public IDType idType;
  /**
   * Tracking value that is echoed back.
   */
  public int useTag;

  public PacketRequestId() {
  }

  /**
   * Creates a new instance.
   *
   * @param id The ID (only used when sending id back);
   * @param idType The ID type;
   * @param useTag A tracking value that is sent back.
   */
  public PacketRequestId(int id, IDType idType, int useTag) {
    this.id = id;
    this.idType = idType;
    this.useTag = useTag;
  }

  @Override
  public void encode(PacketBuffer buffer) {
    buffer.writeInt(id);
    buffer.writeUTF(idType.toString());
    buffer.writeInt(useTag);
  }

  @Override
  public void decode(PacketBuffer buffer) {
    id = buffer.readInt();
    idType = IDType.valueOf(buffer.readUTF());
    useTag = buffer.readInt();
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (toServer) {
      int newId = IDProvider.nextId(idType);
      TSNetwork.sendTo(new PacketRequestId(newId, idType, useTag), sender);
    } else {
      WrapperScreen openScreen = ClientHelper.getScreen();
      if (openScreen instanceof IDProvider.IDConsumer) {
        ((IDProvider.IDConsumer) openScreen).receiveId(id, idType, useTag);
      }
    }
  }
}
