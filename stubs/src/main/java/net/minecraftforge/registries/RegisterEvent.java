// Stand-in for Forge 47 (net.minecraftforge.registries.RegisterEvent): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Fired on every mod bus once per registry, in the registries' load order; DeferredRegisters add their entries here. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public ResourceLocation getRegistryName() {
        return registry.getRegistryName();
    }

    @SuppressWarnings("unchecked")
    public <T> IForgeRegistry<T> getForgeRegistry() {
        return (IForgeRegistry<T>) registry;
    }

    @Override
    public String toString() {
        return "RegisterEvent for " + getRegistryName();
    }
}
