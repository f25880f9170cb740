// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientGamePacketListener): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's listener for play-state packets. */
public interface ClientGamePacketListener extends PacketListener {
}
