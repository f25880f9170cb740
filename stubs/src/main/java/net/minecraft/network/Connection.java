// Stand-in for Minecraft 1.20.1 (net.minecraft.network.Connection): not the real thing. A plain re-creation of what the project calls.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

/**
 * One end of the (in-process) connection between the integrated server and the client. The server's
 * end of a player's connection receives SERVERBOUND packets (new Connection(PacketFlow.SERVERBOUND)),
 * the client's end CLIENTBOUND ones.
 */
public class Connection {
    private final PacketFlow receiving;
    private boolean connected = true;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    /** isConnected() */
    public boolean m_129536_() {
        return connected;
    }

    /** disconnect(reason) */
    public void m_129507_(net.minecraft.network.chat.Component reason) {
        connected = false;
    }
}
