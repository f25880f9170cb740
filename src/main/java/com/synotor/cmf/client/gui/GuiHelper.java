package com.synotor.cmf.client.gui;

import com.synotor.cmf.client.gui.container.CustomContainer;
import com.synotor.cmf.client.gui.container.WrapperContainer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperInventory;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.SimpleNamedContainerProvider;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.network.NetworkHooks;

/**
 * A helper for some gui related stuff.
 */
public class GuiHelper {

    /**
     * Opens a custom container gui.
     * @param container The wrapper container instance.
     * @param wrapperPlayer The player to show the gui to.
     * @param playerInventory The inventory of the player.
     * @param containerInventory The inventory of the container.
     * @param numberSlots The number of slots for the container inventory.
     */
    public static void openContainerGui(final WrapperContainer container, WrapperPlayer wrapperPlayer,
                                        final WrapperInventory playerInventory, final WrapperInventory containerInventory, int numberSlots) {
        // NetworkHooks.openGui needs a server-side player, so this must only run on the server or
        // the cast fails.
        final ServerPlayerEntity player = (ServerPlayerEntity) wrapperPlayer.self();

        // numberSlots is written to the buffer here and read back by the client factory in
        // GuiRegistry; the write and the read must stay in matching order and type.
        NetworkHooks.openGui(player, new SimpleNamedContainerProvider((windowId, playerInv, playerEntity) ->
                new CustomContainer(windowId, playerInventory.self(), containerInventory.self(), numberSlots, container),
                new StringTextComponent(container.getTitle())), buffer -> buffer.writeInt(numberSlots));
    }
}
