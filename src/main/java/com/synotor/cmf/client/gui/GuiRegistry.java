/*
 * Builds and registers a container type for each wrapper container, so that CustomContainer can
 * look its type up by registry name. register makes a fresh wrapper instance for the client-side
 * factory, which reads the slot count that GuiHelper.openContainerGui writes into the open-screen
 * buffer. It then registers the type under the mod id and stores it in TYPES, where the
 * CustomContainer constructor reads it.
 */
package com.synotor.cmf.client.gui;

import com.synotor.cmf.CommonModFoundation;
import com.synotor.cmf.client.gui.container.CustomContainer;
import com.synotor.cmf.client.gui.container.WrapperContainer;

import java.util.HashMap;

import net.minecraft.inventory.Inventory;
import net.minecraft.inventory.container.ContainerType;
import net.minecraftforge.common.extensions.IForgeContainerType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers custom container types.
 */
public class GuiRegistry {

    /**
     * Deferred registers keyed by mod id, filled lazily by containerTypes.
     */
    public static HashMap<String, DeferredRegister<ContainerType<?>>> CONTAINER_TYPES_MAP = new HashMap<>();
    /**
     * Container types keyed by the wrapper's registry name alone, without the mod id, so the same
     * name from two mods replaces the earlier entry.
     */
    public static HashMap<String, ContainerType<CustomContainer>> TYPES = new HashMap<>();

    public static WrapperContainer register(CommonModFoundation.Mod mod, final WrapperContainer wrapperContainer) {
        containerTypes(mod);
        WrapperContainer newWrapperContainer;

        // The wrapper class needs a no-argument constructor. If reflection fails, the trace is
        // printed and null is returned without registering anything.
        try {
            newWrapperContainer = wrapperContainer.getClass().newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Every container this factory builds shares the one new wrapper instance. The slot count
        // is read from the buffer, and the inventory is a fresh 54-slot Inventory.
        final ContainerType<CustomContainer> containerType = IForgeContainerType.create((windowId, playerInventory, data) -> {
            int numberSlots = data.readInt();
            return new CustomContainer(windowId, playerInventory, new Inventory(54), numberSlots, newWrapperContainer);
        });

        containerType.setRegistryName(mod.getModId(), wrapperContainer.getRegistryName());
        ForgeRegistries.CONTAINERS.register(containerType);
        TYPES.put(wrapperContainer.getRegistryName(), containerType);

        return wrapperContainer;
    }

    /**
     * Gets the container type register of a mod, creating it on first use.
     * @param mod The mod to get the register for.
     */
    private static DeferredRegister<ContainerType<?>> containerTypes(CommonModFoundation.Mod mod) {
        DeferredRegister<ContainerType<?>> containerTypes = CONTAINER_TYPES_MAP.get(mod.getModId());

        if (containerTypes == null) {
            containerTypes = DeferredRegister.create(ForgeRegistries.CONTAINERS, mod.getModId());
            CONTAINER_TYPES_MAP.put(mod.getModId(), containerTypes);
        }

        return containerTypes;
    }
}
