/*
 * Spawning node that reports nine slots and the name "spawner_node".
 */
package com.synotor.trafficsim.tileentity;

public class SpawnerNodeTileEntity extends SpawningNodeTileEntity
{
	public SpawnerNodeTileEntity()
	{
		super();
	}

	@Override
	public int getSlots()
	{
		return 9;
	}

	@Override
	public String getName()
	{
		return "spawner_node";
	}
}
