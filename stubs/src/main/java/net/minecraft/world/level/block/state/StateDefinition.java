// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.StateDefinition): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * The properties of an owner and its states. States are made on first use (one canonical instance per value
 * combination), so blocks with many properties stay cheap.
 */
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final Factory<O, S> factory;
    /**
     * Filled lazily by stateFor, one state for each value combination that is asked for, whereas
     * the game builds every combination when the definition is made.
     */
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    protected StateDefinition(O owner, Factory<O, S> factory, Map<String, Property<?>> properties) {
        this.owner = owner;
        this.factory = factory;
        this.propertiesByName = Collections.unmodifiableMap(new TreeMap<>(properties));
    }

    public Collection<Property<?>> getProperties() {
        return propertiesByName.values();
    }

    public Property<?> getProperty(String name) {
        return propertiesByName.get(name);
    }

    /** any(): the state with every property at its first value */
    public S m_61090_() {
        Map<Property<?>, Comparable<?>> m = new HashMap<>();
        for (Property<?> p : propertiesByName.values()) m.put(p, p.getPossibleValues().iterator().next());
        return stateFor(m);
    }

    synchronized S stateFor(Map<Property<?>, Comparable<?>> values) {
        S s = states.get(values);
        if (s == null) {
            Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
            s = factory.create(owner, copy, this);
            states.put(copy, s);
        }
        return s;
    }

    @Override
    public String toString() {
        return "states of " + owner + " by " + propertiesByName.keySet();
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /** add(Property...) */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                // Unlike the game, property names and value names are not checked against its rule
                // of lower-case letters, digits and underscores.
                if (p.getPossibleValues().size() <= 1) {
                    throw new IllegalArgumentException("Property " + p.getName() + " of " + owner + " needs at least two values");
                }
                if (properties.containsKey(p.getName())) {
                    throw new IllegalArgumentException("Property " + p.getName() + " is given twice for " + owner);
                }
                properties.put(p.getName(), p);
            }
            return this;
        }

        public Builder<O, S> add(Property<?>... props) {
            return m_61104_(props);
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, factory, properties);
        }
    }
}
