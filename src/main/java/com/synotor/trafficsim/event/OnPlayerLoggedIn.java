/*
 * On login, registers fresh server data for the player, replacing any earlier entry under the same
 * UUID, and then sends the login packets. The content check packet goes out only when the config
 * asks for it, and the common config is sent before the logged-in packet.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.WrapperPlayerLoggedInEvent;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketCheckSync;
import com.synotor.trafficsim.network.packets.PacketClientLoggedIn;
import com.synotor.trafficsim.network.packets.PacketCommonConfig;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;

public class OnPlayerLoggedIn implements WrapperPlayerLoggedInEvent {
    @Override
    public void event(WrapperPlayer player) {
        ServerPlayerData.data.put(player.getUUID(), new ServerPlayerData(player.getUUID()));

        // Packets
        if (CommonConfigValues.kickNonMatchingContentPacks) {
            TSNetwork.sendTo(new PacketCheckSync(), player);
        }
        TSNetwork.sendTo(new PacketCommonConfig(), player);

        TSNetwork.sendTo(new PacketClientLoggedIn(), player);
    }
}
