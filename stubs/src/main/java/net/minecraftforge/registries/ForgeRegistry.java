// Stand-in for Forge 47 (net.minecraftforge.registries.ForgeRegistry): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A registry kept in registration order, with a numeric id per entry (its position). Entries are
 * added by the vanilla holder classes (Blocks, Items, ...) when they initialise and by
 * {@link DeferredRegister}s when the loader fires {@link RegisterEvent}. An id can be registered once.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<V> byId = new ArrayList<>();
    private final Map<V, Integer> ids = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (key == null) throw new IllegalArgumentException("No id given for " + value);
        if (value == null) throw new IllegalArgumentException("No object given for " + key);
        V old = byKey.get(key);
        if (old == value) return;
        if (old != null) {
            throw new IllegalStateException(key + " is taken in " + name + " by " + old + ", so " + value + " cannot have it");
        }
        ResourceLocation oldKey = byValue.get(value);
        if (oldKey != null) {
            throw new IllegalStateException(value + " is in " + name + " already as " + oldKey + ", so it cannot also be " + key);
        }
        byKey.put(key, value);
        byValue.put(value, key);
        ids.put(value, byId.size());
        byId.add(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return key == null ? null : byKey.get(key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return value == null ? null : byValue.get(value);
    }

    /** The numeric id of the object (its registration position), -1 when not registered. */
    public synchronized int getID(V value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    /** The object with this numeric id, or null. */
    public synchronized V getValue(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableList(new ArrayList<>(byId));
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
