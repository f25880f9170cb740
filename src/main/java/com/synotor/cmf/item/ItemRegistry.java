/*
 * Collects item registrations per mod, along with data other classes read later. Each mod id gets
 * one lazily created DeferredRegister, and items and block items are queued into it as suppliers.
 * Entries flagged for the creative tab are appended to CREATIVE_TAB_ITEMS for ItemGroup.
 * Registered overlays become item model properties only when registerItemModelPredicates is
 * called. Items are built only when their supplier runs, so a returned wrapper is not yet tied to
 * its CustomItem.
 */
package com.synotor.cmf.item;

import com.synotor.cmf.CommonModFoundation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {

    /**
     * Keyed by mod id; entries are created on demand by get.
     */
    public static HashMap<String, DeferredRegister<Item>> ITEMS = new HashMap<>();
    public static List<Supplier<? extends ItemLike>> CREATIVE_TAB_ITEMS = new ArrayList<>();

    /**
     * ItemOverlay has no equals override, so two overlays with the same values are both kept;
     * iteration order is not fixed.
     */
    private static HashSet<ItemOverlay> ITEM_OVERLAYS = new HashSet<>();

    public static <T extends WrapperItem> T register(final CommonModFoundation.Mod mod, final T item, final String name, final int stackSize) {
        return register(mod, item, name, stackSize, true);
    }

    public static <T extends WrapperItem> T register(final CommonModFoundation.Mod mod, final T item, final String name, final int stackSize, final boolean addToCreativeTab) {
        final var items = get(mod);

        // The CustomItem constructor calls item.init, so item.self() points at the registered item
        // only after this supplier runs; stackSize reaches the properties through m_41487_.
        final var registeredItem = items.register(name, () -> new CustomItem(new Item.Properties().m_41487_(stackSize), item));
        if(addToCreativeTab)
            CREATIVE_TAB_ITEMS.add(registeredItem);

        // Returns the same wrapper passed in, so callers keep a typed reference before
        // registration happens.
        return item;
    }

    public static <T extends Block> void registerBlockItem(final CommonModFoundation.Mod mod, final String name, final RegistryObject<T> block, final boolean addToCreativeTab) {
        // block.get() is deferred into the supplier, so the block is only resolved when this item
        // is created.
        final var registered = get(mod).register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        if(addToCreativeTab)
            CREATIVE_TAB_ITEMS.add(registered);
    }

    /**
     * The first call for a mod id creates and stores the register; later calls with that id return
     * the same one.
     */
    public static DeferredRegister<Item> get(CommonModFoundation.Mod mod) {
        var items = ITEMS.get(mod.getModId());
        if(items == null) {
            items = DeferredRegister.create(ForgeRegistries.ITEMS, mod.getModId());
            ITEMS.put(mod.getModId(), items);
        }

        return items;
    }

    /**
     * Only stores the overlay; nothing is applied until registerItemModelPredicates runs.
     */
    public static void registerItemOverlay(ItemOverlay overlayTexture) {
        ITEM_OVERLAYS.add(overlayTexture);
    }

    public static void registerItemModelPredicates() {
        for(final var overlay : ITEM_OVERLAYS) {
            // Conditional overlays yield 1 when the stack has a tag in which m_128441_ finds
            // conditionPath, and 0 otherwise, including for stacks with no tag.
            if(overlay.isConditional) {
                ItemProperties.register(overlay.item.self(), overlay.overlay.self(), (stack, world, living, index) -> {
                    return (stack.m_41783_() != null && stack.m_41783_().m_128441_(overlay.conditionPath)) ? 1 : 0;
                });
            } else {
                // Non-conditional overlays pass on what m_128457_ reads at conditionPath, or 0
                // when the stack has no tag.
                ItemProperties.register(overlay.item.self(), overlay.overlay.self(), (stack, world, living, index) -> {
                    return (stack.m_41783_() != null ? stack.m_41783_().m_128457_(overlay.conditionPath) : 0);
                });
            }
        }
    }
}
