// Stand-in for Forge 47 for Minecraft 1.20.1 (net.minecraftforge.entity.IEntityAdditionalSpawnData): not the real thing. A plain re-creation of the members the project calls.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

/** Extra data written by the server entity and read by its client copy when the entity is spawned there. */
public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);

    void readSpawnData(FriendlyByteBuf additionalData);
}
