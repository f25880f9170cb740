/*
 * Interface for objects that write themselves to and read from NBT compounds.
 */
package com.synotor.trafficsim.util.worldSavedData;

import com.synotor.cmf.nbt.WrapperCompountNBT;

public interface NBTDataObject {
	
	public WrapperCompountNBT createNBT();
	
	public void readFromNBT(WrapperCompountNBT nbt);

}
