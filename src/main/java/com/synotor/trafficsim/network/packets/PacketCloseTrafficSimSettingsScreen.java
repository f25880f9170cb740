package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.item.ItemPosConnector;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.simulation.player.ServerPlayerSettings;

import javax.annotation.Nullable;

/**
 * Carries a player's settings, and optionally a multi-connect choice, from the closing settings
 * screen to the server. The server stores the choice on a held position-connector item and copies
 * the settings into that player's data.
 */
public class PacketCloseTrafficSimSettingsScreen implements IPacket {

    public Boolean isMultiConnect; //This can be null
    public ServerPlayerSettings settings;

    public PacketCloseTrafficSimSettingsScreen() { }

    public PacketCloseTrafficSimSettingsScreen(Boolean isMultiConnect, ServerPlayerSettings serverPlayerSettings) {
        this.isMultiConnect = isMultiConnect;
        this.settings = serverPlayerSettings;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        // A presence flag precedes the optional value. For example, true is written as true, true,
        // while null is written as a single false.
        buffer.writeBoolean(isMultiConnect != null);
        if (isMultiConnect != null) {
            buffer.writeBoolean(isMultiConnect);
        }
        settings.encode(buffer);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        if (buffer.readBoolean()) {
            // When the flag is false, isMultiConnect stays null and the item tag is left alone on
            // the server.
            isMultiConnect = buffer.readBoolean();
        }
        settings = new ServerPlayerSettings(buffer);
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (!toServer) return;

        //Server received packet

        if (isMultiConnect != null) {
            // The tag is written only if the main hand holds an ItemPosConnector, but the settings
            // below are copied either way.
            WrapperItemStack itemInHand = sender.getMainHandItem();
            if (itemInHand != null && itemInHand.getItem() instanceof ItemPosConnector) {
                itemInHand.getOrCreateTag().putBoolean("multi_connect", isMultiConnect);
            }
        }

        ServerPlayerData playerData = ServerPlayerData.get(sender);
        playerData.getSettings().copyFrom(settings);
    }
}
