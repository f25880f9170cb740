// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.MultiPlayerGameMode): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client's half of the player's clicks. Each runs on the client as the game does, then hands the click to the
 * integrated server (in place of the game's packet) and answers the client's result.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    /** The server's answer to the last click sent. */
    private InteractionResult lastServerResult = InteractionResult.PASS;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public InteractionResult lastServerResult() {
        return lastServerResult;
    }

    @Nullable
    private static ServerPlayer serverPlayer(LocalPlayer player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().getPlayer(player.m_20148_());
    }

    /**
     * useItemOn: RightClickBlock on the client (cancelled: stop here); Block.use (unless sneaking with an item);
     * if that passes, the item's useOn. Then the server does the same.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        Level level = player.m_9236_();
        BlockPos pos = hit.m_82425_();
        ItemStack stack = player.m_21120_(hand);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            lastServerResult = InteractionResult.PASS;
            return event.getCancellationResult();
        }
        InteractionResult result = performUseItemOn(player, level, stack, hand, hit, event);
        ServerPlayer sp = serverPlayer(player);
        if (sp != null) lastServerResult = sp.gameMode.useItemOn(sp, sp.m_9236_(), sp.m_21120_(hand), hand, hit);
        return result;
    }

    private InteractionResult performUseItemOn(LocalPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit,
            PlayerInteractEvent.RightClickBlock event) {
        BlockPos pos = hit.m_82425_();
        UseOnContext context = new UseOnContext(player, hand, hit);
        boolean bypass = sneakBypass(player, player.m_21205_(), level, pos) && sneakBypass(player, player.m_21206_(), level, pos);
        boolean sneakBlocksUse = player.m_6144_() && !(player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) && !bypass;
        if (event.getUseBlock() == Event.Result.ALLOW || (event.getUseBlock() != Event.Result.DENY && !sneakBlocksUse)) {
            InteractionResult result = level.m_8055_(pos).use(level, player, hand, hit);
            if (result.consumesAction()) return result;
        }
        if (event.getUseItem() == Event.Result.DENY || stack.m_41619_()) return InteractionResult.PASS;
        return stack.useOn(context);
    }

    private static boolean sneakBypass(LocalPlayer player, ItemStack stack, Level level, BlockPos pos) {
        return stack.m_41619_() || stack.m_41720_().doesSneakBypassUse(stack, level, pos, player);
    }

    /** useItem: right-click into the air with a stack: RightClickItem and Item.use on the client, then the server. */
    public InteractionResult useItem(LocalPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        InteractionResult result;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            result = event.getCancellationResult();
        } else {
            InteractionResultHolder<ItemStack> holder = stack.use(player.m_9236_(), player, hand);
            ItemStack r = holder.getObject();
            if (r != stack) player.m_21008_(hand, r.m_41619_() ? ItemStack.f_41583_ : r);
            result = holder.getResult();
        }
        ServerPlayer sp = serverPlayer(player);
        if (sp != null) lastServerResult = sp.gameMode.useItem(sp, sp.m_9236_(), sp.m_21120_(hand), hand);
        return result;
    }

    /**
     * startDestroyBlock: LeftClickBlock on the client; when not cancelled the client breaks the block at once
     * (playerWillDestroy, air, destroy). The server then does its part (its own LeftClickBlock).
     */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        LocalPlayer player = minecraft.f_91074_;
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START);
        boolean clientBroke = false;
        if (!MinecraftForge.EVENT_BUS.post(event)) clientBroke = destroyBlock(pos);
        ServerPlayer sp = serverPlayer(player);
        boolean serverBroke = sp != null && sp.gameMode.handleBlockBreakAction(pos, face);
        lastServerResult = serverBroke ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        return clientBroke;
    }

    /** destroyBlock on the client (its prediction; the server's state follows). */
    public boolean destroyBlock(BlockPos pos) {
        Level level = minecraft.f_91073_;
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        Block block = state.m_60734_();
        block.m_5707_(level, pos, state, minecraft.f_91074_);
        boolean removed = level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        if (removed) block.destroy(level, pos, state);
        return removed;
    }
}
