package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.item.ItemInspector;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import javax.annotation.Nullable;

/**
 * Packet that is sent from client to server, and the server reacts based on the received instance
 */
public class PacketRightClick implements IPacket {

  /**
   * A copy of the player's held item
   */
  public WrapperItemStack itemStack;
  /**
   * The packet type handled by this packet. If 0, the player right clicked a vehicle, if 1 it's for a block
   */
  public byte type;
  /**
   * The vehicle's id that was clicked; only used for type = 0
   */
  public long vehicleId = -1L;
  /**
   * The clicked block's position; only used for type = 1
   */
  public BlockPos blockPos;

  public PacketRightClick() {
  }

  /**
   * Valid only for type = 0
   *
   * @param itemStack A copy of the player's held item
   * @param vehicleId The vehicle's identifier
   */
  public PacketRightClick(WrapperItemStack itemStack, long vehicleId) {
    this.itemStack = itemStack;
    this.vehicleId = vehicleId;
    this.type = 0;
  }

  /**
   * Valid only for type = 1
   *
   * @param itemStack A copy of the player's held item
   * @param blockPos  The clicked block's position
   */
  public PacketRightClick(WrapperItemStack itemStack, BlockPos blockPos) {
    this.itemStack = itemStack;
    this.blockPos = blockPos;
    this.type = 1;
  }

  @Override
  public void encode(PacketBuffer buffer) {
    buffer.writeItemStack(this.itemStack, true);
    buffer.writeByte(this.type);
    if (this.type == 0) {
      buffer.writeLong(this.vehicleId);
    }
    if (this.type == 1) {
      buffer.writeBlockPos(this.blockPos);
    }
  }

  @Override
  public void decode(PacketBuffer buffer) {
    this.itemStack = buffer.readItemStack();
    this.type = buffer.readByte();
    if (this.type == 0) {
      this.vehicleId = buffer.readLong();
    }
    if (this.type == 1) {
      this.blockPos = buffer.readBlockPos();
    }
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (!toServer) {
      return;
    }

    if (this.type == 0) {
      Vehicle vehicle = TrafficSimulation.get(sender.getWorld()).getVehicleById(this.vehicleId);
      if (vehicle == null) {
        if (this.itemStack.getItem() instanceof ItemInspector) {
          ServerPlayerData.get(sender).getInspectionHandler().stopInspection(sender);
        }
        return;
      }
      vehicle.ontRightClicked(sender, this.itemStack);
    } else if (this.type == 1) {

    }
  }
}
