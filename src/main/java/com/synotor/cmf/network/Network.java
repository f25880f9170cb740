/*
 * Sets up a single Forge channel that carries every IPacket wrapped in CMFPacket under message id
 * 0. The helpers send to one server-side player or to the server. init must run before any send so
 * the channel knows the message type.
 */
package com.synotor.cmf.network;

import com.synotor.cmf.entity.WrapperPlayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class Network
{
	public static final String NETWORK_VERSION = "1.0.0";
    /**
     * Both accept checks demand the exact version string, so a peer with another NETWORK_VERSION
     * is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("trafficsim", "network"), () -> NETWORK_VERSION, version -> version.equals(NETWORK_VERSION), version -> version.equals(NETWORK_VERSION));
    
    public static void init()
    {
        CHANNEL.registerMessage(0, CMFPacket.class, CMFPacket::encode, CMFPacket::decode, CMFPacket::handle);
    }
    
    public static void sendTo(IPacket packet, WrapperPlayer player)
    {
        sendTo(new CMFPacket(packet), player);
    }

    public static void sendToServer(IPacket packet)
    {
        sendToServer(new CMFPacket(packet));
    }

    public static void sendTo(Object msg, WrapperPlayer player)
    {
        CHANNEL.sendTo(msg, ((ServerPlayer) player.self()).f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void sendToServer(Object msg)
    {
        CHANNEL.sendToServer(msg);
    }
}
