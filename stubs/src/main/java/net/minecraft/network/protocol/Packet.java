// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.Packet): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * A game packet for a listener of type T. In the in-process stand-in the game's own packets are handed
 * over as objects by the side that sends them; only the project's mod channel (SimpleChannel) and the
 * entity spawn data (NetworkHooks) go through bytes.
 */
public interface Packet<T extends PacketListener> {
}
