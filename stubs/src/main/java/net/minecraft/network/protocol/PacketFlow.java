// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.PacketFlow): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network.protocol;

/** The direction packets travel. */
public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;
}
