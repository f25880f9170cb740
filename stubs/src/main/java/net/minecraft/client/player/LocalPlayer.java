// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.LocalPlayer): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** The client's own player. Its system messages are printed on the console, each on its own line. */
public class LocalPlayer extends AbstractClientPlayer {
    private boolean creative;

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void m_213846_(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public boolean m_7500_() {
        return creative;
    }
}
