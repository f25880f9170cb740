package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.nbt.WrapperCompountNBT;

/**
 * Implemented by objects whose data can be copied into a separate nbt tag.
 */
public interface ICopyable
{
	/**
	 * Creates a new nbt tag holding the data to copy.
	 */
	public WrapperCompountNBT createCopyNBTTag();
}
