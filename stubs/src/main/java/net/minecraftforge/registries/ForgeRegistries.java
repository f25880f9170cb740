// Stand-in for Forge 47 (net.minecraftforge.registries.ForgeRegistries): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The game's registries. The vanilla entries are registered by the vanilla holder classes
 * (Blocks, Items, BlockEntityType, EntityType ...) in their static initialisers, e.g.
 * {@code ForgeRegistries.BLOCKS.register("stone", STONE)}; the loader initialises those classes
 * before it constructs the mods. Registries named by a ResourceKey only (creative mode tabs) are
 * created on first use through {@link #get(ResourceLocation)}.
 */
public class ForgeRegistries {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = create("block");
    public static final IForgeRegistry<Item> ITEMS = create("item");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = create("block_entity_type");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type");

    private static <T> ForgeRegistry<T> create(String name) {
        return get(new ResourceLocation("minecraft", name));
    }

    /** The registry with this name, created empty when there is none yet. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> get(ResourceLocation registryName) {
        return (ForgeRegistry<T>) REGISTRIES.computeIfAbsent(registryName, ForgeRegistry::new);
    }

    /**
     * The registries in the order the loader fires their registration: blocks, items, block-entity
     * types, entity types, creative mode tabs, then any others in creation order.
     */
    public static synchronized List<ForgeRegistry<?>> inLoadOrder() {
        List<ForgeRegistry<?>> order = new ArrayList<>();
        for (String name : new String[] { "block", "item", "block_entity_type", "entity_type", "creative_mode_tab" }) {
            order.add(get(new ResourceLocation("minecraft", name)));
        }
        for (ForgeRegistry<?> r : REGISTRIES.values()) {
            if (!order.contains(r)) order.add(r);
        }
        return order;
    }
}
