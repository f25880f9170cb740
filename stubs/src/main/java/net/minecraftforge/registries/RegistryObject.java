// Stand-in for Forge 47 (net.minecraftforge.registries.RegistryObject): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A reference to a registry entry by id; it resolves once the entry has been registered. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<?> registry;
    private T value;

    RegistryObject(ResourceLocation name, IForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    void updateReference() {
        this.value = (T) registry.getValue(name);
    }

    /** The registered object; throws when the registration has not run yet. */
    @Override
    public T get() {
        if (value == null) updateReference();
        return Objects.requireNonNull(this.value, () -> "Nothing is registered as " + this.name + " yet");
    }

    public ResourceLocation getId() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof RegistryObject<?> other && Objects.equals(other.name, name) && other.registry == registry;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "RegistryObject " + name;
    }
}
