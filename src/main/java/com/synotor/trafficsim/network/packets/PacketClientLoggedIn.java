/*
 * Client-side reset run when the server signals a login. It carries no payload and resets the
 * client's copy of server-driven state. Player settings go back to defaults, simulation data is
 * replaced with an empty instance, requested and loaded custom images are cleared and unloaded,
 * and the save chunk cache is emptied. If no content packs are installed, it also warns once.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.data.TrafficSimulationData;
import com.synotor.trafficsim.simulation.districts.SharedSimulationData;
import com.synotor.trafficsim.simulation.player.ServerPlayerSettings;

import javax.annotation.Nullable;

public class PacketClientLoggedIn implements IPacket {

    @Override
    public void encode(PacketBuffer buffer) {
    }

    @Override
    public void decode(PacketBuffer buffer) {
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (toServer) return;

        //Reset config settings
        //Reset simulation loaded data

        WrapperPlayer player = ClientHelper.getPlayer();

        // Without a client player there is no one to warn, so all of the reset steps are skipped
        // as well.
        if (player == null) return;

        ClientData.getServerPlayerSettings().copyFrom(ServerPlayerSettings.createDefault());
        ClientData.DATA_MANAGER.sharedSimulationData = SharedSimulationData.of(new TrafficSimulationData());
        ClientData.DATA_MANAGER.requestedCustomImages.clear();

        // Each loaded image is unloaded by its unified id rather than by its map key.
        for (TSCustomImage img : ClientData.DATA_MANAGER.loadedCustomImages.values()) {
            ClientData.DATA_MANAGER.unloadImage(TSImage.getUnifiedId(img));
        }

        ClientData.clearSaveChunkCache();

        //Send warning if there are no packs installed on client
        if (PackLoader.getAllPacks().isEmpty() && !ClientData.didShowNoContentPacksInstalledWarning) {
            // The flag is set before the messages and is not cleared here, so later logins in the
            // same session skip the warning.
            ClientData.didShowNoContentPacksInstalledWarning = true;
            player.sendMessage(TextBuilder.of(TextColor.RED).text("!!!Traffic Simulator Warning!!!").toMCString());
            player.sendMessage(TextBuilder.of(TextColor.RED).text("You have no content packs installed!").toMCString());
        }
    }
}
