package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.signs.SignData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Packet that is sent from client to server to request sign data.
 * <p>
 * A specific sign can be requested, or a defined number of signs can be requested.
 */
@Deprecated
public class PacketRequestSignData implements IPacket {

  /**
   * The sign name to request. Is {@code null} if {@link #numberUnknownSigns} is set.
   */
  public String signName;
  /**
   * The number of unknown signs that should be received.
   */
  public int numberUnknownSigns;

  public PacketRequestSignData() {
  }

  /**
   * Creates an instance for a specific sign name.
   *
   * @param signName The sign name to request
   */
  public PacketRequestSignData(String signName) {
    this.signName = signName;
  }

  /**
   * Creates an instance for a number of unknown signs to receive
   *
   * @param numberUnknownSigns The number of unknown signs to receive
   */
  public PacketRequestSignData(int numberUnknownSigns) {
    this.numberUnknownSigns = numberUnknownSigns;
  }

  @Override
  public void encode(PacketBuffer buffer) {
    boolean requestSpecificSign = signName != null;
    buffer.writeBoolean(requestSpecificSign);

    if (requestSpecificSign) {
      buffer.writeUTF(signName);
    } else {
      buffer.writeInt(numberUnknownSigns);
    }
  }

  @Override
  public void decode(PacketBuffer buffer) {
    boolean requestSpecificSign = buffer.readBoolean();
    if (requestSpecificSign) {
      signName = buffer.readUTF();
    } else {
      numberUnknownSigns = buffer.readInt();
    }
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (!toServer) {
      return;
    }

    ServerPlayerData playerData = ServerPlayerData.get(sender);
    List<SignData> signsToSend = new ArrayList<>();

    if (this.signName == null) {
      for (SignData signData : SignData.getAllSigns()){
        tryAddSign(signsToSend, playerData, signData);

        if (signsToSend.size() >= this.numberUnknownSigns){
          break;
        }
      }

    } else {
      // Send the selected sign
      SignData signData = SignData.getSign(this.signName);
      tryAddSign(signsToSend, playerData, signData);
    }

    if (signsToSend.isEmpty()) {
      return;
    }

    for(SignData signData: signsToSend){
      playerData.knownSignData.add(signData.getName());
    }
    TSNetwork.sendTo(new PacketUpdateSignData(signsToSend), sender);
  }

  /**
   * Tries to add the given sign to the given signs to send-list.
   *
   * @param list       The list of signs to send;
   * @param playerData The player data to check if the player already knows the sign;
   * @param signData   The sign to check and try to add;
   */
  private void tryAddSign(List<SignData> list, ServerPlayerData playerData, SignData signData) {
    if (signData == null || playerData.knownSignData.contains(signData.getName()) ||
        signData.isFixed()) {
      return;
    }

    list.add(signData);
  }
}
