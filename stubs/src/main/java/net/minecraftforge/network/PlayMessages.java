// Stand-in for Forge 47 (net.minecraftforge.network.PlayMessages): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.registries.ForgeRegistries;

/** Forge's play-state messages. */
public class PlayMessages {
    /**
     * Spawns a (modded) entity on the client. Built on the server from the entity, it is encoded to
     * bytes at once (type, id, UUID, position, rotations, motion, then the bytes the entity's
     * writeSpawnData wrote) and read back from them; the client builds its entity from the getters
     * and hands {@link #getAdditionalData()} to its readSpawnData.
     */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final ResourceLocation typeId;
        private final int entityId;
        private final UUID uuid;
        private final double posX, posY, posZ;
        private final byte pitch, yaw, headYaw;
        private final int velX, velY, velZ;
        private final FriendlyByteBuf buf;

        private SpawnEntity(ResourceLocation typeId, int entityId, UUID uuid, double posX, double posY, double posZ, byte pitch, byte yaw,
                byte headYaw, int velX, int velY, int velZ, FriendlyByteBuf buf) {
            this.typeId = typeId;
            this.entityId = entityId;
            this.uuid = uuid;
            this.posX = posX;
            this.posY = posY;
            this.posZ = posZ;
            this.pitch = pitch;
            this.yaw = yaw;
            this.headYaw = headYaw;
            this.velX = velX;
            this.velY = velY;
            this.velZ = velZ;
            this.buf = buf;
        }

        /** Encodes the entity and reads the message back from the bytes. */
        public static SpawnEntity of(Entity e) {
            FriendlyByteBuf out = new FriendlyByteBuf();
            encode(e, out);
            return decode(out);
        }

        /** Writes the spawn message of the entity. */
        public static void encode(Entity e, FriendlyByteBuf buf) {
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            if (type == null) throw new IllegalStateException("No id for the entity type of " + e);
            buf.m_130085_(type);
            buf.writeInt(e.m_19879_());
            buf.m_130077_(e.m_20148_());
            buf.writeDouble(e.m_20185_());
            buf.writeDouble(e.m_20186_());
            buf.writeDouble(e.m_20189_());
            buf.writeByte((byte) (int) Math.floor(e.m_146909_() * 256.0F / 360.0F));
            buf.writeByte((byte) (int) Math.floor(e.m_146908_() * 256.0F / 360.0F));
            buf.writeByte((byte) (e.m_6080_() * 256.0F / 360.0F));
            Vec3 vec3d = e.m_20184_();
            double d1 = Math.max(-3.9D, Math.min(3.9D, vec3d.f_82479_));
            double d2 = Math.max(-3.9D, Math.min(3.9D, vec3d.f_82480_));
            double d3 = Math.max(-3.9D, Math.min(3.9D, vec3d.f_82481_));
            buf.writeShort((int) (d1 * 8000.0D));
            buf.writeShort((int) (d2 * 8000.0D));
            buf.writeShort((int) (d3 * 8000.0D));
            FriendlyByteBuf spawnData = new FriendlyByteBuf();
            if (e instanceof IEntityAdditionalSpawnData entityAdditionalSpawnData) {
                entityAdditionalSpawnData.writeSpawnData(spawnData);
            }
            buf.m_130087_(spawnData.toByteArray());
        }

        /** Reads a spawn message. */
        public static SpawnEntity decode(FriendlyByteBuf buf) {
            return new SpawnEntity(buf.m_130281_(), buf.readInt(), buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readByte(), buf.readByte(), buf.readByte(), buf.readShort(), buf.readShort(), buf.readShort(),
                    new FriendlyByteBuf(buf.m_130052_()));
        }

        /** The registered entity type (null when the id is unknown). */
        public EntityType<?> getEntityType() {
            return ForgeRegistries.ENTITY_TYPES.getValue(typeId);
        }

        public int getEntityId() {
            return entityId;
        }

        public UUID getUuid() {
            return uuid;
        }

        public double getPosX() {
            return posX;
        }

        public double getPosY() {
            return posY;
        }

        public double getPosZ() {
            return posZ;
        }

        /** Pitch in 1/256 turns. */
        public byte getPitch() {
            return pitch;
        }

        /** Yaw in 1/256 turns. */
        public byte getYaw() {
            return yaw;
        }

        /** Head yaw in 1/256 turns. */
        public byte getHeadYaw() {
            return headYaw;
        }

        /** Motion in 1/8000 blocks a tick. */
        public int getVelX() {
            return velX;
        }

        public int getVelY() {
            return velY;
        }

        public int getVelZ() {
            return velZ;
        }

        /** The bytes the entity's writeSpawnData wrote, for the client entity's readSpawnData. */
        public FriendlyByteBuf getAdditionalData() {
            return buf;
        }
    }
}
