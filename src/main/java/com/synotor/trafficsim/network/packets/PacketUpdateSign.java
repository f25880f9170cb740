/*
 * Moves a sign canvas between server and client. The client opens the sign screen with the
 * received canvas. The server stores the canvas in the sign item held in the sender's main hand,
 * and ignores the packet if that hand holds anything else.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.item.ItemSign;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;

import javax.annotation.Nullable;

public class PacketUpdateSign implements IPacket {
    /**
     * May be null; a leading boolean on the wire records whether a canvas follows.
     */
    public @Nullable TSCanvas canvas;

    public PacketUpdateSign() {}

    public PacketUpdateSign(TSCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeBoolean(canvas != null);
        if (this.canvas != null) {
            try {
                new TSCanvasDataObject(this.canvas).encode(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        if (buffer.readBoolean()) {
            try {
                // Stays null if the flag was false or decoding threw.
                this.canvas = new TSCanvasDataObject(buffer).toCanvas();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handle(WrapperPlayer sender, boolean toServer) {
        if (toServer) {
            WrapperItemStack stackInHand = sender.getMainHandItem();
            // Only a sign item in the main hand is written to; an empty hand or another item ends
            // handling.
            if (stackInHand == null || !(stackInHand.getItem() instanceof ItemSign)) return;
            ItemSign.saveCanvasInItemStack(stackInHand, this.canvas);
        } else {
            ClientData.SCREEN_MANAGER.openSignScreen(this.canvas);
        }
    }
}
