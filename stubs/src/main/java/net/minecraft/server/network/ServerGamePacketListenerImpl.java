// Stand-in for Minecraft 1.20.1 (net.minecraft.server.network.ServerGamePacketListenerImpl): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's side of a player's connection. */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;
    /** connection */
    public final Connection f_9742_;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.f_9742_ = connection;
        this.player = player;
    }

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this(server, new Connection(PacketFlow.SERVERBOUND), player);
    }

    /** disconnect(Component): the player is shown the reason and leaves the server */
    public void m_9942_(Component reason) {
        System.out.println("Connection closed: " + reason.getString());
        f_9742_.m_129507_(reason);
        server.logoutPlayer(player);
    }
}
