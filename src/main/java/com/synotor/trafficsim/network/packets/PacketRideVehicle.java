package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.vehicles.Movable;

import javax.annotation.Nullable;

public class PacketRideVehicle implements IPacket {

  /**
   * ID of the vehicle to ride
   */
  public int entityId;
  /**
   * Location to exit the vehicle at.
   * <p>
   * If this is {@code null}, the player rides the vehicle.
   */
  public Vector3d exitLocation;

  public PacketRideVehicle() {

  }

  /**
   * Creates a new instance that rides a vehicle
   *
   * @param entityId The vehicle to ride
   */
  public PacketRideVehicle(int entityId) {
    this.entityId = entityId;
  }

  /**
   * Creates a new instance that leaves a vehicle
   *
   * @param entityId The vehicle to leave
   * @param exit     The location to leave at
   */
  public PacketRideVehicle(int entityId, Vector3d exit) {
    this.entityId = entityId;
    this.exitLocation = exit;
  }

  @Override
  public void encode(PacketBuffer buffer) {
    buffer.writeInt(entityId);
    buffer.writeBoolean(exitLocation != null);

    if (exitLocation != null) {
      TSNetwork.writeVector3d(exitLocation, buffer);
    }
  }

  @Override
  public void decode(PacketBuffer buffer) {
    entityId = buffer.readInt();
    if (buffer.readBoolean()) {
      exitLocation = TSNetwork.readVector3d(buffer);
    }
  }

  @Override
  public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
    if (!toServer) {
      return;
    }

    WrapperEntity entity = sender.getWorld().getEntityById(entityId);
    if (!(entity instanceof VehicleEntity vehicle)) {
      return;
    }

    if (exitLocation == null) {
      if (!isNearVehicle(vehicle, sender.position())) {
        return;
      }
      vehicle.addPassenger(sender);
    } else {
      if (!vehicle.hasPassenger(sender) || !isNearVehicle(vehicle, exitLocation)) {
        return;
      }
      sender.eject();
      sender.self().m_6021_(exitLocation.x, exitLocation.y, exitLocation.z);
    }
  }

  /**
   * Whether the position lies within 10 blocks (as far as the game lets a client move its player in one step) of
   * the box of the vehicle or of one of its trailers: the client enters where the player touches one and leaves
   * beside or inside the one it rides (RidingHelper).
   */
  private static boolean isNearVehicle(VehicleEntity vehicle, Vector3d position) {
    for (Movable movable : vehicle.getWithTrailers()) {
      if (movable.getVehicleType() != null && Movable.getBoundingBox(movable.getVehicleType(), movable.getLocation(),
          movable.getLookAngle(), movable.getYRotation(), true).expand(10, 10, 10).contains(position.x, position.y, position.z)) {
        return true;
      }
    }
    return false;
  }

}
