/*
 * Wraps a Minecraft Item and supplies the default behaviour that CustomItem delegates to.
 * Subclasses override useOn, getHoverText and allowBlockUseWhenSneaking, and init lets CustomItem
 * swap itself in as the wrapped item. It also looks items up by registry name and exposes the
 * block behind a BlockItem.
 */
package com.synotor.cmf.item;

import com.mojang.brigadier.StringReader;
import com.synotor.cmf.block.CustomBlock;
import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.util.WrapperActionResult;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class WrapperItem {

    /**
     * Any exception from parsing or lookup is swallowed and yields null; a successful lookup
     * returns a new wrapper on each call.
     */
    @Nullable
    public static WrapperItem byRegistryName(String id) {
        try {
            return new WrapperItem(ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135818_(new StringReader(id))));
        } catch (Exception ignored) {return null;}
    }

    private Item instance;

    public WrapperItem(Item instance) {
        this.instance = instance;
    }

    /**
     * Replaces whatever Item the constructor received, so self() returns the CustomItem from then
     * on.
     */
    public void init(CustomItem instance) {
        this.instance = instance;
    }

    /**
     * These defaults (PASS, no tooltip lines, no sneak bypass) apply unless a subclass overrides
     * them.
     */
    public WrapperActionResult useOn(WrapperItemUseContext context) {
        return WrapperActionResult.PASS;
    }

    public List<String> getHoverText(WrapperItemStack stack) {
        return new ArrayList<>();
    }

    public boolean isBlockItem() {
        return instance instanceof BlockItem;
    }

    /**
     * The cast throws unless isBlockItem() is true; a CustomBlock yields its own stored wrapper,
     * while any other block gets a new WrapperBlock.
     */
    public WrapperBlock getBlock() {
        final Block block = ((BlockItem)instance).m_40614_();
        if(block instanceof CustomBlock) {
            return ((CustomBlock)block).getWrapperBlock();
        } else {
            return new WrapperBlock(block);
        }
    }

    public boolean allowBlockUseWhenSneaking() {
        return false;
    }

    public Item self() {
        return instance;
    }
}
