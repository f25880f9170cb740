// Stand-in for Forge 47 (net.minecraftforge.network.NetworkHooks): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

/** Forge's network helpers. */
public class NetworkHooks {
    /** The packet that spawns this entity on the client, carrying its writeSpawnData bytes ({@link PlayMessages.SpawnEntity}). */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return PlayMessages.SpawnEntity.of(entity);
    }
}
