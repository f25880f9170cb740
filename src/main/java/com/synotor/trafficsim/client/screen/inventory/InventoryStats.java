/*
 * Describes one inventory to display, with its title, slot count and layout style, and serializes
 * it to and from a packet buffer.
 */
package com.synotor.trafficsim.client.screen.inventory;

import com.synotor.cmf.network.PacketBuffer;

public class InventoryStats {
    private String title;
    private int containerSize;
    private InventoryStyle style;

    public InventoryStats(String title, int containerSize, InventoryStyle style) {
        this.title = title;
        this.containerSize = containerSize;
        this.style = style;
    }

    /**
     * Fields come only from the buffer, so it must be positioned at data written by encode.
     */
    public InventoryStats(PacketBuffer buffer) {
        decode(buffer);
    }

    public void encode(PacketBuffer buffer) {
        buffer.writeUTF(title);
        buffer.writeInt(containerSize);
        // The style travels as its enum ordinal, so both sides need the same InventoryStyle
        // declaration order, and decode must read fields in the order they are written here.
        buffer.writeInt(style.ordinal());
    }

    public void decode(PacketBuffer buffer) {
        title = buffer.readUTF();
        containerSize = buffer.readInt();
        style = InventoryStyle.values()[buffer.readInt()];
    }

    public String getTitle() {
        return this.title;
    }

    public int getContainerSize() {
        return this.containerSize;
    }

    public InventoryStyle getStyle() {
        return this.style;
    }
}
