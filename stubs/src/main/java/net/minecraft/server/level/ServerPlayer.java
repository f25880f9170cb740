// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayer): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** The server's player. Its system messages are printed on the console, each on its own line. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, new BlockPos(0, net.minecraft.world.level.Level.GROUND_TOP + 1, 0), 0.0F, name);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) m_9236_();
    }
}
