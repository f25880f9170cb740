// Stand-in for Minecraft 1.20.1 (net.minecraft.nbt.NbtUtils): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/** Block states as tags: {Name: "ns:path", Properties: {name: value}}. */
public final class NbtUtils {
    private NbtUtils() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = state.m_60734_().registryName();
        tag.m_128359_("Name", id == null ? "minecraft:air" : id.toString());
        Map<Property<?>, Comparable<?>> values = state.getValues();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                Property p = e.getKey();
                props.m_128359_(p.getName(), p.getName(e.getValue()));
            }
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /** Reads a state; an unknown block gives air, unknown property values keep the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState readBlockState(CompoundTag tag) {
        // The 1.20.1 game method takes a HolderGetter<Block> to look the name up, while this one
        // reads ForgeRegistries.BLOCKS, and it drops a property value it cannot parse without a
        // word, where the game logs a warning.
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tag.m_128461_("Name")));
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        if (tag.m_128425_("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag props = tag.m_128469_("Properties");
            StateDefinition<Block, BlockState> def = block.m_49965_();
            for (String key : props.getAllKeys()) {
                Property p = def.getProperty(key);
                if (p != null) {
                    Optional<Comparable> v = p.getValue(props.m_128461_(key));
                    if (v.isPresent()) state = state.m_61124_(p, v.get());
                }
            }
        }
        return state;
    }
}
