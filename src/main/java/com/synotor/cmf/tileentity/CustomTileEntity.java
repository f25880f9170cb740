/*
 * Forge block entity that hands saving, loading, client sync, removal and render bounds to a
 * WrapperTileEntity. Each instance builds its own wrapper from the registered one's class, so
 * per-block state lives in that copy rather than in the shared template. Save data goes through
 * writeToSaveNBT and loadFromSaveNBT. The update tag and data packet carry only what
 * writeToUpdateNBT puts in, and they trigger handleUpdate on arrival.
 */
package com.synotor.cmf.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.AxisAlignedBB;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public class CustomTileEntity extends BlockEntity
{
	private WrapperTileEntity wrapperTileEntity;

	public CustomTileEntity(WrapperTileEntity wrapperTileEntity, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState blockState)
	{
		// The type is looked up by the wrapper's name, so TileEntityRegistry.register must have
		// stored it first.
		super(TileEntityRegistry.TYPES.get(wrapperTileEntity.getName()).get(), pos, blockState);

		WrapperTileEntity wte;
		try
		{
			// Needs a no-argument constructor on the wrapper class; a failure stops construction
			// with IllegalStateException.
			wte = (WrapperTileEntity) Class.forName(wrapperTileEntity.getClass().getName()).newInstance();
			this.wrapperTileEntity = wte;
			wte.init(this);
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException("Could not create wrapper tile entity " + wrapperTileEntity.getClass().getName(), e);
		}

	}

	public void m_7651_()
	{
		super.m_7651_();
		wrapperTileEntity.onRemoved();
	}

	@Override
	public void m_183515_(CompoundTag nbt)
	{
		wrapperTileEntity.writeToSaveNBT(new WrapperCompountNBT(nbt));
		super.m_183515_(nbt);
	}

	@Override
	public void m_142466_(CompoundTag nbt)
	{
		super.m_142466_(nbt);
		wrapperTileEntity.loadFromSaveNBT(new WrapperCompountNBT(nbt));
	}

	@Nullable
	@Override
	public Packet<ClientGamePacketListener> m_58483_()
	{
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt)
	{
		CompoundTag nbt = pkt.m_131708_();
		// A packet without a tag still reaches the wrapper, as an empty compound.
		if (nbt == null)
			nbt = new CompoundTag();
		wrapperTileEntity.loadFromUpdateNBT(new WrapperCompountNBT(nbt));
		wrapperTileEntity.handleUpdate();
	}

	@Override
	public CompoundTag m_5995_()
	{
		CompoundTag nbt = new CompoundTag();
		wrapperTileEntity.writeToUpdateNBT(new WrapperCompountNBT(nbt));
		return nbt;
	}

	@Override
	public void handleUpdateTag(CompoundTag tag)
	{
		wrapperTileEntity.loadFromUpdateNBT(new WrapperCompountNBT(tag));
		wrapperTileEntity.handleUpdate();
		super.handleUpdateTag(tag);
	}

	@Override
	public AABB getRenderBoundingBox()
	{
		AxisAlignedBB bb = wrapperTileEntity.getRenderBoundingBox();
		if (bb != null)
			return bb.self();
		else
		{
			// Without a wrapper box, a unit box spans from the three f_58858_ coordinates to each
			// of them plus one; for example, 3, 64, -2 gives a box to 4, 65, -1.
			return new AABB(this.f_58858_.m_123341_(), this.f_58858_.m_123342_(), this.f_58858_.m_123343_(), this.f_58858_.m_123341_() + 1, this.f_58858_.m_123342_() + 1, this.f_58858_.m_123343_() + 1);
		}
	}

	public WrapperTileEntity getWrapperTileEntity()
	{
		return this.wrapperTileEntity;
	}
}
