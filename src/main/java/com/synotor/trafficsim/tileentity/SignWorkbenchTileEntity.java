/*
 * Holds at most one sign item stack and persists it under "signItem". The stack is written only
 * when present. Loading assigns it only when the key exists; otherwise the field keeps its current
 * value. setSignItem marks the tile changed so the new stack gets saved.
 */
package com.synotor.trafficsim.tileentity;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;

public class SignWorkbenchTileEntity extends WrapperTileEntity
{
	private WrapperItemStack signItem;

	public SignWorkbenchTileEntity()
	{
		super(null);
	}

	@Override
	public void writeToSaveNBT(WrapperCompountNBT nbt)
	{
		super.writeToSaveNBT(nbt);

		// A null item writes no key; this is what loadFromSaveNBT checks with contains.
		if (signItem != null)
		{
			WrapperCompountNBT itemNBT = new WrapperCompountNBT();
			signItem.save(itemNBT);

			nbt.put("signItem", itemNBT);
		}
	}

	@Override
	public void loadFromSaveNBT(WrapperCompountNBT nbt)
	{
		super.loadFromSaveNBT(nbt);

		if (nbt.contains("signItem"))
		{
			signItem = WrapperItemStack.of(nbt.getCompound("signItem"));
		}
	}

	public void setSignItem(WrapperItemStack signItem)
	{
		this.signItem = signItem;

		setChanged();
	}

	public WrapperItemStack getSignItem()
	{
		return signItem;
	}

	@Override
	public String getName()
	{
		return "sign_workbench";
	}
}
