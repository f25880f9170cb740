// Stand-in for Forge 47 for Minecraft 1.20.1 (net.minecraftforge.server.ServerLifecycleHooks): not the real thing. A plain re-creation of the members the project calls.
package net.minecraftforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/** Knows the running server. */
public class ServerLifecycleHooks {
    @Nullable
    private static volatile MinecraftServer currentServer;

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the server as it starts, cleared when it has stopped. */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
