// Stand-in for Forge 47 (net.minecraftforge.event.server.ServerLifecycleEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** A server start/stop stage, posted on the Forge bus. */
public class ServerLifecycleEvent extends Event {
    protected final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
