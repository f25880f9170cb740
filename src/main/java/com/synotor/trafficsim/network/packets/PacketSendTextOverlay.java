/*
 * The server tells a client to show a line of text on screen for a given duration. Copies that
 * arrive on the server are ignored.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;

public class PacketSendTextOverlay implements IPacket {
    public String text;
    /**
     * Passed unchanged to ClientHelper.renderTextOnScreen, which defines its unit.
     */
    public int duration;

    public PacketSendTextOverlay() {

    }

    public PacketSendTextOverlay(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeUTF(text);
        buffer.writeInt(duration);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        text = buffer.readUTF();
        duration = buffer.readInt();
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        if (toServer) return;
        ClientHelper.renderTextOnScreen(text, duration);
    }
}
