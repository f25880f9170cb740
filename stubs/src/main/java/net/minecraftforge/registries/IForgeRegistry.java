// Stand-in for Forge 47 (net.minecraftforge.registries.IForgeRegistry): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A registry of game objects by id. getValue answers null for an id that was never registered. */
public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceLocation getRegistryName();

    /** Registers under "namespace:path", or "minecraft:path" when no namespace is given. */
    void register(String key, V value);

    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    boolean isEmpty();

    /** The object registered under the id, or null. */
    V getValue(ResourceLocation key);

    /** The id of the object, or null when it is not registered. */
    ResourceLocation getKey(V value);

    Collection<V> getValues();

    Set<Map.Entry<ResourceLocation, V>> getEntries();
}
