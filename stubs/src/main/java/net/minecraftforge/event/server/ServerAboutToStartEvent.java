// Stand-in for Forge 47 (net.minecraftforge.event.server.ServerAboutToStartEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Before the server loads its levels. */
public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
