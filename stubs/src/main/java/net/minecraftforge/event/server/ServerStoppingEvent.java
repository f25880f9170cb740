// Stand-in for Forge 47 (net.minecraftforge.event.server.ServerStoppingEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** When the server begins to stop, before it saves and unloads its levels. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
