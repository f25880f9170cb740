/*
 * Tells the server which block a player picked. The server passes the position, and the block
 * state read from the sender's own world, to the editor item's block-edit handler, while the
 * client side ignores the packet.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.item.ItemEditor;

public class PacketSelectBlock implements IPacket{

	public BlockPos position;
	
	public PacketSelectBlock() {}
	public PacketSelectBlock(BlockPos position) {
		this.position = position;
	}
	
	@Override
	public void encode(PacketBuffer buffer) {
		buffer.writeBlockPos(this.position);
	}

	@Override
	public void decode(PacketBuffer buffer) {
		this.position = buffer.readBlockPos();
	}

	@Override
	public void handle(WrapperPlayer sender, boolean toServer) {
		if(toServer) ItemEditor.onEditBlock(sender, this.position, sender.getWorld().getBlockState(this.position));
	}

}
