// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.IntegerProperty): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** Integers min..max. */
public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;
    private final int min;
    private final int max;

    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        if (min < 0) throw new IllegalArgumentException(name + " cannot start below 0");
        if (max <= min) throw new IllegalArgumentException(name + " needs its highest value above its lowest, " + min);
        this.min = min;
        this.max = max;
        List<Integer> l = new ArrayList<>();
        for (int i = min; i <= max; ++i) l.add(i);
        // The values are kept as an unmodifiable list, where the game's IntegerProperty holds an
        // immutable set; getPossibleValues therefore hands out a List here.
        this.values = Collections.unmodifiableList(l);
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public Collection<Integer> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }

    @Override
    public Optional<Integer> getValue(String name) {
        try {
            int i = Integer.parseInt(name);
            return i >= min && i <= max ? Optional.of(i) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
