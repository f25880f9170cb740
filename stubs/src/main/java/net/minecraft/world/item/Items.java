// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Items): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the stand-in has; registered in ForgeRegistries.ITEMS. */
public class Items {
    public static final Map<ResourceLocation, Item> VANILLA = new LinkedHashMap<>();

    public static final Item AIR = register("air", new AirItem(Blocks.f_50016_, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.f_50069_, new Item.Properties()));
    public static final Item SNOW = register("snow", new BlockItem(Blocks.f_50125_, new Item.Properties()));
    public static final Item SNOW_BLOCK = register("snow_block", new BlockItem(Blocks.f_50127_, new Item.Properties()));

    private static Item register(String name, Item item) {
        VANILLA.put(new ResourceLocation("minecraft", name), item);
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
