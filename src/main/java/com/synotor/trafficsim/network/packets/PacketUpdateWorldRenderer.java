/*
 * Keeps the client's map of world renderers, keyed by origin, in step with the server. A packet
 * either adds or replaces one renderer, removes one renderer, or clears the whole map when no
 * renderer is sent.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.worldrenderers.WorldRenderer;

import javax.annotation.Nullable;

public class PacketUpdateWorldRenderer implements IPacket {
    public WorldRenderer worldRenderer;
    public boolean remove;

    public PacketUpdateWorldRenderer() {

    }

    public PacketUpdateWorldRenderer(WorldRenderer worldRenderer, boolean remove) {
        this.worldRenderer = worldRenderer;
        this.remove = remove;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        // A presence flag comes first. The remove flag is written only when a renderer is present,
        // so a null renderer encodes as a single false flag that means clear all.
        buffer.writeBoolean(worldRenderer != null);
        if (worldRenderer != null) {
            worldRenderer.encode(buffer);
            buffer.writeBoolean(remove);
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        // Mirrors the encode order. When the flag is false, worldRenderer stays null and remove
        // stays false, which handle treats as a clear.
        if (buffer.readBoolean()) {
            worldRenderer = WorldRenderer.decode(buffer);
            remove = buffer.readBoolean();
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (toServer) return;

        if (worldRenderer == null)
            ClientData.WORLD_RENDERERS.clear();
        else {
            // Both remove and put use the renderer's origin as the key, so put replaces any
            // renderer already stored at the same origin.
            if (remove)
                ClientData.WORLD_RENDERERS.remove(worldRenderer.getOrigin());
            else
                ClientData.WORLD_RENDERERS.put(worldRenderer.getOrigin(), worldRenderer);
        }
    }
}
