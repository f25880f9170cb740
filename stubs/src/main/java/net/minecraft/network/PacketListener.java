// Stand-in for Minecraft 1.20.1 (net.minecraft.network.PacketListener): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network;

/** Handles the packets arriving on a connection. */
public interface PacketListener {
}
