// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.EnumProperty): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/** Values of an enum, named by their lower-case toString. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    @SafeVarargs
    protected EnumProperty(String name, Class<T> clazz, T... values) {
        super(name, clazz);
        this.values = Collections.unmodifiableList(Arrays.asList(values));
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        return value.toString().toLowerCase(Locale.ROOT);
    }

    @Override
    public Optional<T> getValue(String name) {
        for (T v : values) {
            if (getName(v).equals(name)) return Optional.of(v);
        }
        return Optional.empty();
    }
}
