/*
 * Holds per-player server settings, currently a single block-breaking permission that defaults to
 * true, and writes it to or reads it from a packet buffer as one boolean.
 */
package com.synotor.trafficsim.simulation.player;

import com.synotor.cmf.network.PacketBuffer;

public class ServerPlayerSettings {

    public static ServerPlayerSettings createDefault() {
        return new ServerPlayerSettings();
    }

    private boolean allowBlockBreaking;

    private ServerPlayerSettings() {
        this.allowBlockBreaking = true;
    }

    /**
     * The buffer must be positioned at data written by encode, because every field comes from
     * decode.
     */
    public ServerPlayerSettings(PacketBuffer buffer) {
        decode(buffer);
    }

    /**
     * Overwrites this instance's fields in place, so holders of this reference see the new values.
     */
    public void copyFrom(ServerPlayerSettings other) {
        this.allowBlockBreaking = other.allowBlockBreaking;
    }

    public void encode(PacketBuffer buffer) {
        buffer.writeBoolean(allowBlockBreaking);
    }

    public void decode(PacketBuffer buffer) {
        allowBlockBreaking = buffer.readBoolean();
    }

    public boolean isAllowBlockBreaking() {
        return allowBlockBreaking;
    }

    public void setAllowBlockBreaking(boolean allowBlockBreaking) {
        this.allowBlockBreaking = allowBlockBreaking;
    }
}
