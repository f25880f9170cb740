// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.StateHolder): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

/** An owner plus one value per property. States are canonical: one instance per combination. */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<O, S> definition;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
        this.definition = definition;
    }

    /** getValue(Property) */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException(owner + " has no property " + property);
        }
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return m_61143_(property);
    }

    /** setValue(Property, value): the state with that value */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException(owner + " has no property " + property);
        }
        if (current.equals(value)) return (S) this;
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException(value + " is not a value of " + property + " of " + owner);
        }
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(property, value);
        return definition.stateFor(m);
    }

    /**
     * Iterates in the order of the HashMap that stateFor was handed, not by property name as the
     * game's map does; toString gets name order from the definition instead.
     */
    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property p, Comparable v) {
        return p.getName(v);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append('[');
            sb.append(definition.getProperties().stream().map(p -> p.getName() + "=" + valueName(p, values.get(p))).collect(Collectors.joining(",")));
            sb.append(']');
        }
        return sb.toString();
    }
}
