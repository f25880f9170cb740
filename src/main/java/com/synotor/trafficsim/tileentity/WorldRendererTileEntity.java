/*
 * Keeps each online player's set of selected world renderers in step with tile entities, pushing
 * every change over the network. A player starts tracking a renderer through onSelect, which
 * stores it by origin in that player's server data and sends it. After that, setChanged resends
 * the current renderer and server-side removal sends a removal, but only to players already
 * tracking that origin.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.render.worldrenderers.WorldRenderer;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateWorldRenderer;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

public abstract class WorldRendererTileEntity extends WrapperTileEntity {

    public WorldRendererTileEntity() {
        super(null);
    }

    public static void sendTileEntityRenderChangesToAll(WorldRenderer worldRenderer, boolean remove) {
        for (WrapperPlayer player : WrapperWorld.getAllOnlinePlayers()) {
            ServerPlayerData playerData = ServerPlayerData.get(player);
            if (!playerData.worldRenderers.containsKey(worldRenderer.getOrigin())) continue;
            sendTileEntityRenderChangesTo(worldRenderer, remove, player, playerData);
        }
    }

    public static void sendTileEntityRenderChangesTo(WorldRenderer worldRenderer, boolean remove, WrapperPlayer player, ServerPlayerData playerData) {
        if (remove) {
            playerData.worldRenderers.remove(worldRenderer.getOrigin());
        }
        else {
            playerData.worldRenderers.put(worldRenderer.getOrigin(), worldRenderer);
        }
        // The packet goes out on both branches, so clients receive removals as well as updates;
        // put replaces any renderer already stored at the same origin.
        TSNetwork.sendTo(new PacketUpdateWorldRenderer(worldRenderer, remove), player);
    }

    public abstract WorldRenderer getWorldRenderer();

    public void onSelect(WrapperPlayer player) {
        sendTileEntityRenderChangesTo(getWorldRenderer(), false, player, ServerPlayerData.get(player));
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // With no world, or on the client, nothing is sent.
        if (this.getWorld() == null || this.getWorld().isClientSide) return;
        sendTileEntityRenderChangesToAll(getWorldRenderer(), true);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        sendTileEntityRenderChangesToAll(getWorldRenderer(), false);
    }
}
