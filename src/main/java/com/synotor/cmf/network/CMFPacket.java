/*
 * Carries any IPacket over one Forge channel by writing the payload's class name before its
 * fields. decode loads that class by name, builds it with its no-argument constructor and lets it
 * read its fields back. handle then runs the payload on the game thread.
 */
package com.synotor.cmf.network;

import com.synotor.cmf.world.WrapperWorld;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class CMFPacket
{
	public IPacket packet;
	
	public CMFPacket()
	{
		
	}
	
	public CMFPacket(IPacket packet)
	{
		this.packet = packet;
	}
	
	public static void encode(CMFPacket packet, FriendlyByteBuf packetBuffer) {
        packetBuffer.m_130070_(packet.packet.getClass().getName());
        packet.packet.encode(new PacketBuffer(packetBuffer));
    }
 
    public static CMFPacket decode(FriendlyByteBuf packetBuffer) {
        try
        {
            // The class is loaded without running its static initializer; any failure here or
            // below is printed, and decode returns null.
            Class<?> packetClass = Class.forName(packetBuffer.m_130277_(), false, CMFPacket.class.getClassLoader());
            // only packet classes may be created from a received class name
            if (!IPacket.class.isAssignableFrom(packetClass))
                throw new ClassCastException(packetClass.getName());
            IPacket packet = (IPacket) packetClass.newInstance();
            packet.decode(new PacketBuffer(packetBuffer));
            return new CMFPacket(packet);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    public static void handle(CMFPacket packet, Supplier<NetworkEvent.Context> context) {
    	NetworkEvent.Context ctx = context.get();
        // The sender is null for packets that reach the client, and isServer is true only for
        // client-to-server traffic.
        ctx.enqueueWork(() -> packet.packet.handle(ctx.getSender() != null ? WrapperWorld.get(ctx.getSender()).wrapPlayer(ctx.getSender()) : null, ctx.getDirection() == NetworkDirection.PLAY_TO_SERVER));
        ctx.setPacketHandled(true);
    }
}
