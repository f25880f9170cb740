// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.item.ClampedItemPropertyFunction); not the real game class.
package net.minecraft.client.renderer.item;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * An item model predicate whose value is clamped to 0..1.
 */
@FunctionalInterface
public interface ClampedItemPropertyFunction extends ItemPropertyFunction {

    /** call: the unclamped value clamped to 0..1 */
    @Override
    default float m_141951_(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
        return Mth.m_14036_(this.unclampedCall(stack, level, entity, seed), 0.0F, 1.0F);
    }

    float unclampedCall(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed);
}
