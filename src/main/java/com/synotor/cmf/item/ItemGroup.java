/*
 * Builds one creative tab under the commonmodfoundation namespace. Its content lambda lists each
 * supplier queued in ItemRegistry.CREATIVE_TAB_ITEMS, so the tab holds whatever the register calls
 * flagged for it.
 */
package com.synotor.cmf.item;

import com.synotor.trafficsim.item.TSItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ItemGroup {

    /**
     * The namespace is fixed here, whichever mod adds the items.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "commonmodfoundation");

    public static final RegistryObject<CreativeModeTab> DEFAULT = TABS.register("traffic_sim_tab", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.traffic_sim_tab"))
                    .m_257737_(() -> new ItemStack(TSItems.ROAD.self()))
                    .m_257501_((pParameters, pOutput) -> {
                        // The list is read when the builder runs this lambda, not when the tab is
                        // declared, so items queued later still appear; each supplier is resolved
                        // with get() at that moment, in list order.
                        ItemRegistry.CREATIVE_TAB_ITEMS.forEach((_item) -> {
                            final var item = _item.get();
                            pOutput.m_246326_(item);
                        });
                    })
                    .m_257652_());
}
