/*
 * Forge item class that hands its behaviour to a WrapperItem. The constructor links the two both
 * ways by calling init. The overridden hooks then forward use, tooltip and sneak decisions to that
 * wrapper and convert the results back. Instances are created by the supplier in
 * ItemRegistry.register.
 */
package com.synotor.cmf.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

import org.jetbrains.annotations.Nullable;

public class CustomItem extends Item {

    /**
     * Set before init is called, so every hook below has its delegate.
     */
    private WrapperItem wrapperItem;

    public CustomItem(Properties properties, WrapperItem item) {
        super(properties);
        wrapperItem = item;

        // Points the wrapper's self() at this instance, so code holding the wrapper reaches the
        // registered item.
        item.init(this);
    }

    /**
     * Wraps the raw context into a WrapperItemUseContext, lets the wrapper decide, and maps the
     * WrapperActionResult back with mc().
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return wrapperItem.useOn(WrapperItemUseContext.of(context)).mc();
    }

    /**
     * Keeps the superclass lines first, then appends one component per string from getHoverText,
     * built with Component.m_237113_, in list order.
     */
    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
        for(String line : wrapperItem.getHoverText(new WrapperItemStack(pStack))) {
            pTooltipComponents.add(Component.m_237113_(line));
        }
    }

    /**
     * WrapperItem returns false here by default; a subclass returning true changes the answer
     * Forge gets from this hook.
     */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return wrapperItem.allowBlockUseWhenSneaking();
    }

    /**
     * WrapperItemStack.getItem uses this to return the subclass wrapper instead of a plain one.
     */
    public WrapperItem getWrapperItem() {
        return wrapperItem;
    }
}
