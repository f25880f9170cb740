// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayerGameMode): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

/** The server's half of a player's clicks. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * useItemOn: RightClickBlock; unless sneaking (with an item that does not bypass), Block.use; if that passes,
     * the item's useOn, whose block placements are captured and then confirmed by BlockEvent.EntityPlaceEvent
     * (cancelling it puts the old blocks and the stack back).
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return event.getCancellationResult();
        UseOnContext context = new UseOnContext(player, hand, hit);
        // Forge calls the item's onItemUseFirst before the block's use when item use is not
        // denied, but this stub never calls it.
        boolean bypass = sneakBypass(player.m_21205_(), level, pos) && sneakBypass(player.m_21206_(), level, pos);
        boolean sneakBlocksUse = player.m_6144_() && !(player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) && !bypass;
        if (event.getUseBlock() == Event.Result.ALLOW || (event.getUseBlock() != Event.Result.DENY && !sneakBlocksUse)) {
            InteractionResult result = state.use(level, player, hand, hit);
            if (result.consumesAction()) return result;
        }
        if (event.getUseItem() == Event.Result.DENY || stack.m_41619_()) return InteractionResult.PASS;
        // In creative mode the game puts the stack's count back after useOn, but this stub leaves
        // the count as useOn set it.
        return placeItemIntoWorld(context);
    }

    /** Forge: an empty hand, or an item that lets sneaking still use the block. */
    private boolean sneakBypass(ItemStack stack, Level level, BlockPos pos) {
        return stack.m_41619_() || stack.m_41720_().doesSneakBypassUse(stack, level, pos, player);
    }

    /** Forge's onPlaceItemIntoWorld. */
    private InteractionResult placeItemIntoWorld(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        int count = stack.m_41613_();
        CompoundTag tag = stack.m_41783_() == null ? null : stack.m_41783_().copy();
        level.captureBlockSnapshots = true;
        InteractionResult result;
        try {
            result = stack.useOn(context);
        } finally {
            level.captureBlockSnapshots = false;
        }
        java.util.List<Level.BlockSnapshot> snapshots = new java.util.ArrayList<>(level.capturedBlockSnapshots);
        level.capturedBlockSnapshots.clear();
        if (result.consumesAction() && !snapshots.isEmpty()) {
            boolean cancelled = false;
            for (Level.BlockSnapshot snap : snapshots) {
                BlockState placedAgainst = level.m_8055_(snap.pos.relative(context.m_43719_().getOpposite()));
                BlockEvent.EntityPlaceEvent place = new BlockEvent.EntityPlaceEvent(level, snap.pos, snap.replaced, level.m_8055_(snap.pos), placedAgainst, player);
                if (MinecraftForge.EVENT_BUS.post(place)) cancelled = true;
            }
            if (cancelled) {
                for (int i = snapshots.size() - 1; i >= 0; --i) snapshots.get(i).restore(level);
                stack.m_41764_(count);
                stack.m_41751_(tag);
                return InteractionResult.FAIL;
            }
            for (Level.BlockSnapshot snap : snapshots) {
                BlockState placed = level.m_8055_(snap.pos);
                placed.onPlace(level, snap.pos, snap.replaced, false);
                level.markAndNotifyBlock(snap.pos, level.m_46745_(snap.pos), snap.replaced, placed, snap.flags);
            }
        }
        return result;
    }

    /** useItem: right-click in the air with a stack: RightClickItem, then Item.use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.m_41619_()) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result != stack) player.m_21008_(hand, result.m_41619_() ? ItemStack.f_41583_ : result);
        return holder.getResult();
    }

    /** The player started hitting a block: LeftClickBlock; when not cancelled the block is broken at once. */
    public boolean handleBlockBreakAction(BlockPos pos, Direction face) {
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            player.serverLevel().m_7260_(pos, player.m_9236_().m_8055_(pos), player.m_9236_().m_8055_(pos), 3);
            return false;
        }
        // The game breaks a block at once only in creative mode or when the block breaks
        // instantly, and otherwise mining takes time, but here every uncancelled hit breaks the
        // block.
        return destroyBlock(pos);
    }

    /**
     * destroyBlock: BlockEvent.BreakEvent (cancelable), playerWillDestroy, the block set to air, then the block's
     * destroy and (not in creative) playerDestroy, which drops its loot.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            player.serverLevel().m_7260_(pos, state, state, 3);
            return false;
        }
        BlockEntity be = level.m_7702_(pos);
        Block block = state.m_60734_();
        block.m_5707_(level, pos, state, player);
        boolean removed = level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        if (removed) block.destroy(level, pos, state);
        // The game runs playerDestroy only when the player can harvest the block, and first wears
        // the held tool through mineBlock, but this stub does neither.
        if (removed && !player.m_7500_()) block.playerDestroy(level, player, pos, state, be, player.m_21205_().m_41777_());
        return removed;
    }
}
