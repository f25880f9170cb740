/*
 * Base for the NBT wrappers: holds the raw tag that self returns, and of picks the list or
 * compound wrapper for a given tag.
 */
package com.synotor.cmf.nbt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public abstract class WrapperNBT {

    /**
     * A null tag is not a ListTag, so it ends up in a compound wrapper holding null.
     */
    public static WrapperNBT of(Tag nbt) {
        return nbt instanceof ListTag ? new WrapperListNBT((ListTag)nbt) : new WrapperCompountNBT((CompoundTag)nbt);
    }

    private Tag instance;

    public WrapperNBT(Tag nbt) {
        this.instance = nbt;
    }

    public Tag self() {
        return instance;
    }
}
