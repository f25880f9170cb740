package com.synotor.cmf.item;

import javax.annotation.Nullable;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

/**
 * Item whose stacks each carry an inventory capability provider.
 */
public class InventoryItem extends CustomItem {

    public InventoryItem(Item.Properties properties, WrapperItem wrapperItem) {
        super(properties, wrapperItem);
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundNBT nbt) {
        return new InventoryCapabilityProvider();
    }
}
