/*
 * Wrench item for correcting traffic light offsets. Its block use acts only on the client, handing
 * a clicked traffic light tile entity to ClientData.fixTrafficLightOffset. The nested packet
 * carries a block position and an SMTransform. On the server it applies that transform as the
 * traffic light's offset, records it in save data, queues an update and confirms to the sender.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightDataObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ItemWrench extends WrapperItem {
	
	public static class PacketFixTrafficLightOffset implements IPacket {

		public BlockPos pos;
		public SMTransform transform;
		
		/**
		 * The empty constructor lets the packet be built before decode fills its fields.
		 */
		public PacketFixTrafficLightOffset() {}
		
		public PacketFixTrafficLightOffset(BlockPos pos, SMTransform transform) {
			this.pos = pos;
			this.transform = transform;
		}
		
		@Override
		public void encode(PacketBuffer buffer) {
			// decode must read in the same order: position first, then transform.
			buffer.writeBlockPos(pos);
			transform.encode(buffer);
		}

		@Override
		public void decode(PacketBuffer buffer) {
			pos = buffer.readBlockPos();
			transform = SMTransform.decode(buffer);
		}

		@Override
		public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
			
			// Only server-bound handling acts, and sender is dereferenced there, so it must be
			// non-null for server delivery.
			if (toServer) {
				
				TrafficSimulation simulation = TrafficSimulation.get(sender.getWorld());
				TrafficLight trafficLight = simulation.getTrafficLight(pos);
				// With no traffic light at the position, the packet is dropped without a message.
				if (trafficLight == null)
					return;
				trafficLight.setOffset(transform);
				// Storing the data object and marking save data dirty persists the new offset; the
				// light is also added to the simulation's update queue.
				simulation.getSaveData().addData(new TrafficLightDataObject(trafficLight));
        		simulation.getSaveData().setDirty();
        		simulation.addToUpdateQueue(trafficLight);
        		sender.sendMessage(TextBuilder.of(TextColor.GREEN).text("Applied rotation fixes to traffic light!").toMCString());
        		sender.playSoundWorld(MCSound.ANVIL_USE, 0.15f, 1);
			}
		}
	}
	
	public ItemWrench() {
		super(null);
	}
	
	@Override
	public WrapperActionResult useOn(WrapperItemUseContext context) {
		
		// The server side returns SUCCESS at once, so the offset fix starts only on the client.
		if (!context.world.isClientSide)
			return WrapperActionResult.SUCCESS;
		
		WrapperTileEntity tileEntity = context.world.getBlockEntity(context.position);
		// Any other block entity, or none at all, yields FAIL.
		if (!(tileEntity instanceof TrafficLightTileEntity))
			return WrapperActionResult.FAIL;
		
		ClientData.fixTrafficLightOffset((TrafficLightTileEntity)tileEntity);
		return WrapperActionResult.SUCCESS;
	}

	@Override
	public List<String> getHoverText(WrapperItemStack itemStack) {
		
		List<String> lore = new ArrayList<String>();
		lore.add(TextBuilder.of("Can break Traffic Simulator blocks even if 'block breaking' is disabled.").toMCString());
		lore.add(TextBuilder.of(TextColor.GREEN).text("(Temporary) Use this item to fix old traffic light rotation.").toMCString());
		return lore;
	}
}
