// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.LocalPlayer): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** The client's own player. Its system messages are printed on the console, each on its own line. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
