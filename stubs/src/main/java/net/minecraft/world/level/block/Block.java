// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.Block): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A block type. The constructor calls createBlockStateDefinition (m_7926_) once, builds the state definition from
 * it and registers its any() state as the default.
 */
public class Block extends BlockBehaviour implements ItemLike {
    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;
    @Nullable
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.m_49959_(this.f_49792_.m_61090_());
    }

    /** createBlockStateDefinition: adds this block's properties */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) {
        this.defaultBlockState = state;
    }

    /** defaultBlockState() */
    public final BlockState m_49966_() {
        return defaultBlockState;
    }

    /** getStateDefinition() */
    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    /** asItem(): the item that places this block (AIR when there is none) */
    @Override
    public Item m_5456_() {
        if (item == null) {
            Item found = Item.byBlock(this);
            // Not kept while there is none yet: the block's item may be registered after the block.
            if (found == Items.AIR && this != Blocks.f_50016_) return found;
            item = found;
        }
        return item;
    }

    /** getStateForPlacement */
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** setPlacedBy: no reaction by default */
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** playerWillDestroy: the game only shows particles and alerts piglins here, which the stand-in leaves out */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    /** destroy: after the block was removed by a player */
    public void destroy(Level level, BlockPos pos, BlockState state) {
    }

    /** playerDestroy: drops the block's loot at the position (survival) */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        if (level instanceof ServerLevel) {
            for (ItemStack stack : m_49869_(state, (ServerLevel) level, pos, blockEntity)) {
                popResource(level, pos, stack);
            }
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.f_46443_ && !stack.m_41619_()) {
            net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(level,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, stack);
            e.m_32060_();
            level.m_7967_(e);
        }
    }

    /** wasExploded: no reaction by default */
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
    }

    /** appendHoverText: no lines by default */
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
    }

    /**
     * getDrops(state, level, pos, blockEntity). The stand-in has no loot tables: a block drops its own item, if it
     * has one.
     */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        List<ItemStack> drops = new ArrayList<>();
        Item item = state.m_60734_().m_5456_();
        if (item != Items.AIR) drops.add(new ItemStack(item));
        return drops;
    }

    /** The registry name: vanilla blocks from Blocks, the rest from Forge's block registry. */
    @Nullable
    public ResourceLocation registryName() {
        return ForgeRegistries.BLOCKS.getKey(this);
    }

    @Override
    public String toString() {
        return "Block{" + registryName() + "}";
    }
}
