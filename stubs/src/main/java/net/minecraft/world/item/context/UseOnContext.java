// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.context.UseOnContext): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A right-click of an item on a block. */
public class UseOnContext {
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), hitResult);
    }

    protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
        this.itemStack = itemStack;
        this.level = level;
    }

    protected final BlockHitResult getHitResult() {
        return hitResult;
    }

    /** getClickedPos() */
    public BlockPos m_8083_() {
        return hitResult.m_82425_();
    }

    /** getClickedFace() */
    public Direction m_43719_() {
        return hitResult.m_82434_();
    }

    /** getClickLocation() */
    public Vec3 m_43720_() {
        return hitResult.m_82450_();
    }

    /** getItemInHand() */
    public ItemStack m_43722_() {
        return itemStack;
    }

    /** getPlayer() */
    @Nullable
    public Player m_43723_() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    /** getLevel() */
    public Level m_43725_() {
        return level;
    }

    /** getHorizontalDirection(): the way the player faces, NORTH without a player */
    public Direction m_8125_() {
        return player == null ? Direction.NORTH : player.getDirection();
    }

    /** getRotation(): the player's yaw, 0 without a player */
    public float m_7074_() {
        return player == null ? 0.0F : player.m_146908_();
    }
}
