// Stand-in for Forge 47 (net.minecraftforge.registries.IForgeRegistry): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

/** A registry of game objects by id. getValue answers null for an id that was never registered. */
public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceLocation getRegistryName();

    void register(ResourceLocation key, V value);

    /** The object registered under the id, or null. */
    V getValue(ResourceLocation key);

    /** The id of the object, or null when it is not registered. */
    ResourceLocation getKey(V value);

    Collection<V> getValues();
}
