/*
 * Contract for objects mounted on a pole: each converts itself to and from NBT and can be turned
 * into an item stack.
 */
package com.synotor.trafficsim.tileentity.pole;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;

public interface PoleAttachment {
    WrapperCompountNBT createPoleAttachmentNBT();

    PoleAttachment poleAttachmentFromNBT(WrapperCompountNBT nbt);

    WrapperItemStack createItemStack();
}
