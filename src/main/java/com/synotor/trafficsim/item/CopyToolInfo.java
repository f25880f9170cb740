/*
 * Holds one copy-tool flag and carries it across the network as a single boolean, or through NBT
 * under the "is_schematic" key.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;

public class CopyToolInfo
{
	private boolean isSchematic = false;

	public CopyToolInfo()
	{

	}

	public void encode(PacketBuffer buffer)
	{
		buffer.writeBoolean(isSchematic);
	}

	public static CopyToolInfo decode(PacketBuffer buffer)
	{
		CopyToolInfo info = new CopyToolInfo();
		// Reads exactly the one boolean that encode writes, so any field added later must be
		// written and read in the same order.
		info.isSchematic = buffer.readBoolean();
		return info;
	}

	public WrapperCompountNBT createNBT()
	{
		WrapperCompountNBT nbt = new WrapperCompountNBT();
		nbt.putBoolean("is_schematic", this.isSchematic);
		return nbt;
	}

	public static CopyToolInfo fromNBT(WrapperCompountNBT nbt)
	{
		CopyToolInfo info = new CopyToolInfo();
		info.isSchematic = nbt.getBoolean("is_schematic");
		return info;
	}

	public boolean isSchematic()
	{
		return isSchematic;
	}

	public void setSchematic(boolean schematic)
	{
		isSchematic = schematic;
	}
}
