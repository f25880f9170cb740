/*
 * Adapts the game's Container to a WrapperContainer, which adds the slots and decides which item
 * clicks are allowed. The constructor finds its type in GuiRegistry.TYPES, then calls init and
 * construct on the wrapper. Shift-click transfer treats the first numberSlots slots as the
 * container's and the rest as the player's.
 */
package com.synotor.cmf.client.gui.container;

import com.synotor.cmf.client.gui.GuiRegistry;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.world.WrapperWorld;

import javax.annotation.Nullable;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.ItemStack;

/**
 * A wrapper for a minecraft dirty container.
 */
public class CustomContainer extends Container {

    /**
     * Wrapper that receives init, construct, click checks and player-removal callbacks.
     */
    private WrapperContainer wrapperContainer;
    protected final int numberSlots;

    protected IInventory playerInventory;
    protected IInventory containerInventory;

    /**
     * Creates a new container.
     * @param containerId The id of the window.
     * @param playerInventory The player's inventory.
     * @param containerInventory The container's inventory.
     * @param numberSlots The number of slots in the container.
     * @param wrapperContainer Your wrapper container.
     */
    public CustomContainer(final int containerId, IInventory playerInventory, IInventory containerInventory, int numberSlots, WrapperContainer wrapperContainer) {
        // GuiRegistry.register must already have run for this registry name, or the lookup gives
        // null.
        super(GuiRegistry.TYPES.get(wrapperContainer.getRegistryName()), containerId);
        this.numberSlots = numberSlots;
        this.playerInventory = playerInventory;
        this.containerInventory = containerInventory;
        this.wrapperContainer = wrapperContainer;
        // init comes before construct, so a construct override can call addSlot, which goes
        // through the wrapper's stored instance.
        wrapperContainer.init(this);
        wrapperContainer.construct();
    }

    @Override
    public void func_75134_a(PlayerEntity player) {
        super.func_75134_a(player);
        // Passes the wrapper the player, wrapped through the WrapperWorld of player.field_70170_p,
        // after the super call has run.
        wrapperContainer.onPlayerRemoved(WrapperWorld.get(player.field_70170_p).wrapPlayer(player));
    }

    /**
     * A non-null validator makes a RestrictedSlot that checks stacks against it. With null, a
     * plain Slot is added.
     */
    public void addSlot(WrapperInventory inventory, final int index, final int x, final int y, final @Nullable ItemStackValidator validator) {
        func_75146_a(validator != null ? new RestrictedSlot(inventory.self(), index, x, y, validator) : new Slot(inventory.self(), index, x, y));
    }

    @Override
    public ItemStack func_184996_a(int slotId, int dragType, ClickType clickType, PlayerEntity player) {
        // Only in-range slot ids are checked against isItemClickable. A refused stack returns
        // field_190927_a without calling super. Other ids go straight to super.
        if (slotId >= 0 && slotId < this.field_75151_b.size()) {
            if (!wrapperContainer.isItemClickable(new WrapperItemStack(this.field_75151_b.get(slotId).func_75211_c()))) {
                return ItemStack.field_190927_a;
            }
            else {
                return super.func_184996_a(slotId, dragType, clickType, player);
            }
        }
        else {
            return super.func_184996_a(slotId, dragType, clickType, player);
        }
    }

    /**
     * Returns true for every player.
     */
    @Override
    public boolean func_75145_c(PlayerEntity player) {
        return true;
    }

    /**
     * Copies the clicked stack as the result, then moves it across the boundary. With numberSlots
     * 27, index 5 tries slots 27 up to the list size with the true flag, and index 30 tries slots
     * 0 to 26 with false. If func_75135_a fails, the result is field_190927_a.
     */
    @Override
    public ItemStack func_82846_b(PlayerEntity player, int index) {
        ItemStack result = ItemStack.field_190927_a;
        final Slot slot = this.field_75151_b.get(index);

        if (slot != null && slot.func_75216_d()) {
            final ItemStack itemstack1 = slot.func_75211_c();
            result = itemstack1.func_77946_l();

            // This split only matches the layout if construct adds all container slots before the
            // player slots.
            if (index < numberSlots) {
                if (!this.func_75135_a(itemstack1, numberSlots, this.field_75151_b.size(), true)) {
                    return ItemStack.field_190927_a;
                }
            }
            else if (!this.func_75135_a(itemstack1, 0, numberSlots, false)) {
                return ItemStack.field_190927_a;
            }

            // If the source stack is left empty (func_190926_b), the slot is set to
            // field_190927_a. Otherwise func_75218_e is called on it.
            if (itemstack1.func_190926_b()) {
                slot.func_75215_d(ItemStack.field_190927_a);
            }
            else {
                slot.func_75218_e();
            }
        }

        return result;
    }

    public WrapperContainer getWrapperContainer() {
        return wrapperContainer;
    }
}
