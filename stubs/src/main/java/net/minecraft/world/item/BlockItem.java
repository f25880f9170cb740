// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.BlockItem): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The item form of a block: using it on a block places the block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** getBlock() */
    public Block m_40614_() {
        return block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /**
     * place: where the clicked block can be replaced or beside it; getStateForPlacement, setBlock (flags 11),
     * setPlacedBy, then one from the stack unless the player is creative. The stand-in does not test for entities
     * in the way.
     */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockState placed = level.m_8055_(pos);
        if (placed.m_60713_(state.m_60734_())) {
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        if (player == null || !player.m_7500_()) stack.m_41774_(1);
        return InteractionResult.sidedSuccess(level.f_46443_);
    }
}
