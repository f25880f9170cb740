/*
 * Custom item that attaches a capability provider to its stacks. Each call to initCapabilities
 * returns a new InventoryCapabilityProvider, and the given nbt argument is not read.
 */
package com.synotor.cmf.item;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public class InventoryItem extends CustomItem {

    public InventoryItem(Item.Properties properties, WrapperItem wrapperItem) {
        super(properties, wrapperItem);
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        return new InventoryCapabilityProvider();
    }
}
