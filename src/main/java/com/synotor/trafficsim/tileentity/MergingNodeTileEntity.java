/*
 * Node tile entity that only supplies the name "merging_node".
 */
package com.synotor.trafficsim.tileentity;

public class MergingNodeTileEntity extends NodeTileEntity
{
	public MergingNodeTileEntity()
	{
		super();
	}

	@Override
	public String getName()
	{
		return "merging_node";
	}
}
