package com.synotor.cmf.block;

import com.synotor.cmf.CommonModFoundation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockRegistry {
    public static class BlockItemDef {
        public String name;
        public RegistryObject<Block> block;
        public boolean addToCreativeTab;
        public BlockItemDef(RegistryObject<Block> block, String name, boolean addToCreativeTab) {
            this.block = block;
            this.name = name;
            this.addToCreativeTab = addToCreativeTab;
        }
    }
    public static HashMap<String, DeferredRegister<net.minecraft.world.level.block.Block>> BLOCKS = new LinkedHashMap<>();
    public static final Map<String, List<BlockItemDef>> BLOCK_ITEMS = new HashMap<>();

    // These two lists are their to ensure that the wrapper block is passed through to custom blocks when the
    // registerStateDefinition method is called. This requires the wrapper block to be added at the same time as the normal
    // block. We do this there fore in the register method below. However the magic of this hack only works becuase we
    // happen to know that the registerStateDefinition method is called once for each block, and in order of its registaton.
    public static List<WrapperBlock> STATE_DEF_BLOCKS = new ArrayList<>();
    /**
     * Starts at -1, so the first increment in CustomBlock.m_7926_ reads entry 0.
     */
    public static int STATE_DEF_INDEX = -1;

    /**
     * Shorthand that also creates a block item and shows it in the creative tab.
     */
    public static <T extends WrapperBlock> T register(CommonModFoundation.Mod mod, T block) {
        return register(mod, block, true, true);
    }
    /**
     * Returns the given wrapper, not the registry entry. The CustomBlock itself is built later,
     * when the deferred register runs the supplier.
     */
    public static <T extends WrapperBlock> T register(CommonModFoundation.Mod mod, T block, boolean create_item, boolean add_creative_tab) {
        DeferredRegister<Block> reg = get(mod);
        BlockBehaviour.Properties props = BlockBehaviour.Properties.m_284310_().m_60913_(
                block.wrapperBlockProperties.destroyTime,
                block.wrapperBlockProperties.explosionResistance
        );
        // Applied only when occlusion is turned off.
        if (!block.wrapperBlockProperties.occlusion)
            props.m_60955_();
        // Applied only when collision is turned off.
        if (!block.wrapperBlockProperties.collision)
            props.m_60910_();
        props.m_280606_();
        // Without a light function the inherited light level is kept. The wrapped result is
        // truncated to an int.
        if (block.wrapperBlockProperties.lightLevelFunction != null)
            props.m_60953_((state) -> block.wrapperBlockProperties.lightLevelFunction.apply(new WrapperBlockState(state)).intValue());
        props.m_60971_((n1, n2, n3) -> false);
        // Appended before the supplier is registered. The entry must already sit at this list
        // position when the CustomBlock constructor's state definition reads it back by index.
        STATE_DEF_BLOCKS.add(block);
        RegistryObject<Block> blk_reg = reg.register(block.wrapperBlockProperties.name, () -> new CustomBlock(props, block));
        // Without an item no BlockItemDef is recorded, so the loop in the main mod's constructor
        // registers nothing for this block.
        if (create_item) {
            BLOCK_ITEMS.computeIfAbsent(mod.getModId(), k -> new ArrayList<>())
                       .add(new BlockItemDef(blk_reg, block.wrapperBlockProperties.name, add_creative_tab));
        }
        return block;
    }
    /**
     * One DeferredRegister per mod id, created on first use. Mods that report the same id share
     * it.
     */
    private static DeferredRegister<net.minecraft.world.level.block.Block> get(CommonModFoundation.Mod mod) {
        DeferredRegister<Block> reg = BLOCKS.get(mod.getModId());
        if (reg == null) {
            reg = DeferredRegister.create(ForgeRegistries.BLOCKS, mod.getModId());
            BLOCKS.put(mod.getModId(), reg);
        }
        return reg;
    }
}
