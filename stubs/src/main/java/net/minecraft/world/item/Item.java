// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.Item): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** An item type. */
public class Item implements ItemLike {
    /** Which item places each block (filled by BlockItem). */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** useOn(UseOnContext): nothing by default */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** use(Level, Player, InteractionHand): right-click in the air; nothing by default */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    /** appendHoverText: no lines by default */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** Forge: doesSneakBypassUse: whether sneaking with this item still uses the clicked block */
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return false;
    }

    /** getMaxStackSize() */
    public int m_41459_() {
        return maxStackSize;
    }

    public int getMaxStackSize(ItemStack stack) {
        return m_41459_();
    }

    @Nullable
    public ResourceLocation registryName() {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = registryName();
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.m_237115_(getDescriptionId(stack));
    }

    @Override
    public String toString() {
        ResourceLocation id = registryName();
        return id == null ? super.toString() : id.m_135815_();
    }

    /** Item settings. */
    public static class Properties {
        int maxStackSize = 64;

        /** stacksTo(int) */
        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }
    }
}
