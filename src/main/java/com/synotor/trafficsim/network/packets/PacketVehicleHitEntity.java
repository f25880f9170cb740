/*
 * Carries a vehicle's hit on an entity from client to server: encode and decode move the entity
 * id, a push vector and damage in one fixed order. On the server, handle finds the target in the
 * sender's world and checks that its box meets the sender's vehicle box grown by 10 on each axis.
 * doHit then adds the push to the target's motion and applies any damage.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.network.TSNetwork;

import javax.annotation.Nullable;

public class PacketVehicleHitEntity implements IPacket
{
    public int entityId;
    public Vector3d pushVec;
    public float damage;

    public PacketVehicleHitEntity()
    {

    }

    public PacketVehicleHitEntity(int entityId, Vector3d pushVec, float damage)
    {
        this.entityId = entityId;
        this.pushVec = pushVec;
        this.damage = damage;
    }

    @Override
    public void encode(PacketBuffer buffer)
    {
        // Order must match decode: int id, vector, then float damage.
        buffer.writeInt(this.entityId);
        TSNetwork.writeVector3d(this.pushVec, buffer);
        buffer.writeFloat(this.damage);
    }

    @Override
    public void decode(PacketBuffer buffer)
    {
        this.entityId = buffer.readInt();
        this.pushVec = TSNetwork.readVector3d(buffer);
        this.damage = buffer.readFloat();
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer)
    {
        // Packets bound for the client do nothing, so only the server path dereferences sender.
        if(!toServer)
        {
            return;
        }
        WrapperEntity entity = sender.getWorld().getEntityById(this.entityId);
        if(entity == null) return;
        // Only the rider of a vehicle hits, and only what touches its vehicle, give or take the 10 blocks the game
        // lets a client move in one step.
        WrapperEntity vehicle = sender.getVehicle();
        if(vehicle == null || !vehicle.getBoundingBox().expand(10, 10, 10).intersects(entity.getBoundingBox())) return;
        doHit(entity, this.pushVec, this.damage);
    }

    public static void doHit(WrapperEntity entity, Vector3d pushVec, float damage)
    {
        entity.setDeltaMovement(entity.getDeltaMovement().add(pushVec.x, pushVec.y, pushVec.z));
        // Zero or negative damage still pushes the entity but skips hurt.
        if(damage > 0.0F)
        {
            entity.hurt(damage, true);
        }
    }
}
