// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Blocks): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the stand-in has (air, the stone ground, and those the project names); registered in ForgeRegistries.BLOCKS. */
public class Blocks {
    /** Vanilla blocks by id, in registration order. */
    public static final Map<ResourceLocation, Block> VANILLA = new LinkedHashMap<>();

    /** AIR */
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().air().replaceable()));
    /** STONE */
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().mapColor(MapColor.STONE).m_60913_(1.5F, 6.0F)));
    /** SNOW (the snow layer) */
    public static final Block f_50125_ = register("snow", new Block(BlockBehaviour.Properties.m_284310_().mapColor(MapColor.SNOW).replaceable().m_60913_(0.1F, 0.1F).m_60955_()));
    /** SNOW_BLOCK */
    public static final Block f_50127_ = register("snow_block", new Block(BlockBehaviour.Properties.m_284310_().mapColor(MapColor.SNOW).m_60913_(0.2F, 0.2F)));

    public static final Block AIR = f_50016_;
    public static final Block STONE = f_50069_;
    public static final Block SNOW = f_50125_;
    public static final Block SNOW_BLOCK = f_50127_;

    private static Block register(String name, Block block) {
        VANILLA.put(new ResourceLocation("minecraft", name), block);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
