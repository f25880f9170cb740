/*
 * Pushes a block entity's update NBT from the server to a client, where it is loaded into the
 * block entity at the given position in the client world.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;

import javax.annotation.Nullable;

public class PacketSilentTileEntityUpdate implements IPacket {

	public BlockPos pos;
	public WrapperCompountNBT nbt;
	
	public PacketSilentTileEntityUpdate() {}
	public PacketSilentTileEntityUpdate(BlockPos pos, WrapperCompountNBT nbt) {
		this.pos = pos;
		this.nbt = nbt;
	}
	
	@Override
	public void encode(PacketBuffer buffer) {
		buffer.writeBlockPos(this.pos);
		buffer.writeNBT(this.nbt);
	}

	@Override
	public void decode(PacketBuffer buffer) {
		this.pos = buffer.readBlockPos();
		this.nbt = buffer.readNBT();
	}

	@Override
	public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
		if(toServer) return;
		
		WrapperWorld world = ClientHelper.getWorld();
		// With no client world or no block entity at the position, the update is dropped without
		// any effect; the packet is also ignored on the server.
		if(world == null) return;
		
		WrapperTileEntity tileEntity = world.getBlockEntity(this.pos);
		if(tileEntity == null) return;
		
		tileEntity.loadFromUpdateNBT(this.nbt);
	}
	
}
