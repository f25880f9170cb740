/*
 * Carries an optional road painter configuration in both directions: sent to the server, it is
 * written into or cleared from the NBT of the painter item in the sender's main hand, and sent to
 * a client, it opens the painter screen with that configuration.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.screen.RoadPainterScreen;
import com.synotor.trafficsim.item.ItemRoadPainter;
import com.synotor.trafficsim.simulation.roads.paint.RoadPainterInfo;

import javax.annotation.Nullable;

public class PacketRoadPainter implements IPacket{

	@Nullable
	public RoadPainterInfo roadPainterInfo = null;
	
	public PacketRoadPainter() {}
	public PacketRoadPainter(@Nullable RoadPainterInfo roadPainterInfo) {
		this.roadPainterInfo = roadPainterInfo;
	}
	
	@Override
	public void encode(PacketBuffer buffer) {
		// The presence flag is written even when nothing follows it, because decode reads it first
		// to decide whether to read a configuration.
		buffer.writeBoolean(this.roadPainterInfo != null);
		if(this.roadPainterInfo == null) return;
		
		roadPainterInfo.encode(buffer);
	}
	
	@Override
	public void decode(PacketBuffer buffer) {
		if(!buffer.readBoolean()) return;
		
		this.roadPainterInfo = RoadPainterInfo.decode(buffer);
	}
	
	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		if(toServer) {
			// get the brush in their hand
			WrapperItemStack itemInHand = sender.getMainHandItem();
			// An empty hand or any other held item ends handling, so no unrelated item gets a
			// painter tag.
			if(itemInHand == null || !(itemInHand.getItem() instanceof ItemRoadPainter)) return;
			
			// set the new entries
			if(this.roadPainterInfo != null) {
				itemInHand.getOrCreateTag().put("painter_info", this.roadPainterInfo.createNBT());
			}else if(itemInHand.getTag() != null) {
				itemInHand.getTag().remove("painter_info");
			}
		}else {
			// A null configuration still opens the screen, which then receives null.
			ClientHelper.setScreen(new RoadPainterScreen(roadPainterInfo));
		}
	}

}
