/*
 * Contract for copyable blocks: a tag naming the kind of copy, and a hook that adjusts the copied
 * block using a possibly null tile entity, its NBT, the origin and placement context.
 */
package com.synotor.trafficsim.block;

import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;

import javax.annotation.Nullable;

public interface ICopyableBlock {
    public String getCopyTag();
    public void changeCopiedBlockBasedOnNewState(@Nullable WrapperTileEntity registeredTe, BlockPos origin, WrapperCompountNBT registeredTileEntityNBT, WrapperItemUseContext context);
}
