/*
 * Base class for mod block entity logic: subclasses override the empty hooks, the name and the
 * render box. It reads position, world, state and chest inventory from the BlockEntity it wraps.
 * CustomTileEntity calls init to bind a fresh copy to itself, then drives the hooks from its save,
 * load, sync and removal paths.
 */
package com.synotor.cmf.tileentity;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;

import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class WrapperTileEntity
{
	/**
	 * Set by the constructor, then replaced by init when CustomTileEntity binds this wrapper.
	 */
	private BlockEntity instance;

	public WrapperTileEntity(BlockEntity tileEntity)
	{
		this.instance = tileEntity;
	}

	public void init(CustomTileEntity tileEntity)
	{
		this.instance = tileEntity;
	}

	public void tick()
	{
		
	}

	/**
	 * A wrapper bound by CustomTileEntity never passes, since that class extends BlockEntity, not
	 * ChestBlockEntity.
	 */
	public boolean isChest()
	{
		return instance instanceof ChestBlockEntity;
	}
	
	public WrapperInventory getChestInventory(WrapperBlockState blockState, WrapperWorld world, BlockPos pos)
	{
		// Uses only the arguments, not the wrapped entity; the state's block must be a ChestBlock,
		// or the cast throws.
		return new WrapperInventory(ChestBlock.m_51511_((ChestBlock)blockState.self().m_60734_(), blockState.self(), world.self(), pos.self(), true));
	}

	public void onRemoved()
	{

	}

	public void writeToSaveNBT(WrapperCompountNBT nbt)
	{

	}

	public void loadFromSaveNBT(WrapperCompountNBT nbt)
	{

	}

	public void writeToUpdateNBT(WrapperCompountNBT nbt)
	{

	}

	public void loadFromUpdateNBT(WrapperCompountNBT nbt)
	{

	}
	
	public BlockPos getPosition()
	{
		return new BlockPos(this.instance.m_58899_());
	}
	
	public WrapperWorld getWorld()
	{
		if(this.instance.m_58904_() == null)
			return null;
		return WrapperWorld.get(this.instance.m_58904_());
	}
	
	public WrapperBlockState getBlockState()
	{
		return new WrapperBlockState(this.instance.m_58900_());
	}
	
	public void setChanged()
	{
		this.instance.m_6596_();
	}

	public void handleUpdate()
	{

	}

	public String getName()
	{
		return null;
	}

	public AxisAlignedBB getRenderBoundingBox()
	{
		return null;
	}

	public Double getViewDistance()
	{
		return null;
	}

	public BlockEntity self()
	{
		return this.instance;
	}
}
