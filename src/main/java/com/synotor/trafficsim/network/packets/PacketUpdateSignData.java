/*
 * Adds or removes named sign definitions and relays the change. Each SignData is put or removed by
 * its name, with a flag that is true when handled on the client. On the server the same list and
 * flag are then forwarded to every online player except the sender.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.signs.SignData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PacketUpdateSignData implements IPacket {
    /**
     * Filled by decode with a new list; the constructors store the caller's list as given.
     */
    public List<SignData> signData;
    /**
     * True removes every listed name; false adds or replaces each entry.
     */
    public boolean remove = false;

    public PacketUpdateSignData() {}

    public PacketUpdateSignData(List<SignData> signData) {
        this.signData = signData;
    }

    public PacketUpdateSignData(List<SignData> signData, boolean remove) {
        this.signData = signData;
        this.remove = remove;
    }

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeBoolean(this.remove);
        buffer.writeInt(this.signData.size());
        for (SignData s : this.signData) s.encode(buffer);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        this.remove = buffer.readBoolean();
        int signDataSize = buffer.readInt();
        this.signData = new ArrayList<>();
        for (int i = 0; i < signDataSize; i++) this.signData.add(SignData.decode(buffer));
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        for (SignData s : this.signData) {
            if (this.remove) {
                SignData.removeSign(s.getName(), !toServer);
            } else {
                SignData.putSign(s.getName(), s, !toServer);
            }
        }
        if (toServer) {
            // Relays a new packet with the same list and flag to each other player; the sender
            // gets none.
            for (WrapperPlayer player : WrapperWorld.getAllOnlinePlayers()) {
                if (player.getUUID().equals(sender.getUUID())) continue;
                TSNetwork.sendTo(new PacketUpdateSignData(this.signData, this.remove), player);
            }
        }
    }
}
