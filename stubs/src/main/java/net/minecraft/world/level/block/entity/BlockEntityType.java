// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.entity.BlockEntityType): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of block entity: its factory and the blocks it belongs to. */
public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * The dataType argument is dropped in this stub, while Minecraft's BlockEntityType keeps it in
     * a field.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, @Nullable com.mojang.datafixers.types.Type<?> dataType) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /** create(BlockPos, BlockState) */
    @Nullable
    public T m_155264_(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.m_60734_());
    }

    @Nullable
    public static ResourceLocation getKey(BlockEntityType<?> type) {
        return ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type);
    }

    @Override
    public String toString() {
        ResourceLocation id = getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        /** of(BlockEntitySupplier, Block...) */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            Set<Block> set = new HashSet<>();
            for (Block b : blocks) set.add(b);
            return new Builder<>(factory, set);
        }

        /** build(Type) */
        public BlockEntityType<T> m_58966_(@Nullable com.mojang.datafixers.types.Type<?> dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
