/*
 * Checks that client and server content packs match by comparing unified pack hashes. A new packet
 * carries the local hash, and decode replaces it with the sender's. A client that sees a different
 * hash replies with its own packet, and the server disconnects any sender it receives this packet
 * from.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.pack.PackSync;

import javax.annotation.Nullable;

public class PacketCheckSync implements IPacket {

    public String hash = PackSync.getUnifiedHash();

    @Override
    public void encode(PacketBuffer buffer) {
        buffer.writeUTF(hash);
    }

    @Override
    public void decode(PacketBuffer buffer) {
        hash = buffer.readUTF();
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {

        // On the server, arrival alone means a client reported a mismatch, so the hash is not
        // compared again.
        if (toServer) {
            sender.disconnect("Make sure your Traffic Simulator Content Packs match the servers!");
            return;
        }

        if (!PackSync.getUnifiedHash().equals(hash)) {
            TSNetwork.sendToServer(new PacketCheckSync());
        }
    }
}
