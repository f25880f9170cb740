// Stand-in for Forge 47 (net.minecraftforge.common.ForgeConfigSpec): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import net.minecraftforge.fml.config.IConfigSpec;

/**
 * The layout of a config: sections (push/pop) and typed values with defaults, comments and ranges.
 * Until the config file is loaded (ModConfig), values read and write an in-memory copy that starts
 * at the defaults; once loaded they read and write the file's data.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<List<String>, String> levelComments;
    private final Map<List<String>, ValueSpec> values;
    private final CommentedConfig defaults;
    private CommentedConfig childConfig;

    private ForgeConfigSpec(Map<List<String>, ValueSpec> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
        this.defaults = CommentedConfig.inMemory();
        correct(this.defaults);
    }

    @Override
    public void acceptConfig(CommentedConfig data) {
        // Only stores the data here, while Forge's acceptConfig also checks the loaded config with
        // isCorrect, corrects it (saving a file config) when it fails, and resets the cached
        // values; this stub does none of that, so a loaded file with bad or missing entries is
        // read as it stands until correct is called on it.
        this.childConfig = data;
    }

    /** Where values are read and written now: the loaded data, else the in-memory defaults. */
    CommentedConfig data() {
        return childConfig != null ? childConfig : defaults;
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        return correct(config, true) == 0;
    }

    @Override
    public int correct(CommentedConfig config) {
        return correct(config, false);
    }

    private int correct(CommentedConfig config, boolean dryRun) {
        int count = 0;
        for (Map.Entry<List<String>, ValueSpec> e : values.entrySet()) {
            List<String> path = e.getKey();
            ValueSpec spec = e.getValue();
            Object raw = config.get(path);
            if (!spec.test(raw)) {
                count++;
                if (!dryRun) config.set(path, spec.correct(raw));
            }
            String comment = spec.getComment();
            if (!Objects.equals(config.getComment(path), comment)) {
                count++;
                if (!dryRun) config.setComment(path, comment);
            }
        }
        for (Map.Entry<List<String>, String> e : levelComments.entrySet()) {
            if (config.get(e.getKey()) instanceof UnmodifiableConfig && !Objects.equals(config.getComment(e.getKey()), e.getValue())) {
                count++;
                if (!dryRun) config.setComment(e.getKey(), e.getValue());
            }
        }
        count += removeUnknown(config, new ArrayList<>(), dryRun);
        return count;
    }

    /** Entries that are neither a value nor a section of the spec. */
    private int removeUnknown(UnmodifiableConfig config, List<String> parent, boolean dryRun) {
        int count = 0;
        for (String key : new ArrayList<>(config.valueMap().keySet())) {
            List<String> path = new ArrayList<>(parent);
            path.add(key);
            Object value = config.get(Collections.singletonList(key));
            if (values.containsKey(path)) continue;
            if (value instanceof UnmodifiableConfig sub && isSection(path)) {
                count += removeUnknown(sub, path, dryRun);
                continue;
            }
            count++;
            if (!dryRun) ((Config) config).remove(Collections.singletonList(key));
        }
        return count;
    }

    private boolean isSection(List<String> path) {
        for (List<String> p : values.keySet()) {
            if (p.size() > path.size() && p.subList(0, path.size()).equals(path)) return true;
        }
        return false;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** Definition of one value: default, class, range or validator, comment. */
    public static class ValueSpec {
        private final String comment;
        private final Range<?> range;
        private final Supplier<?> supplier;
        private final Predicate<Object> validator;

        private ValueSpec(Supplier<?> supplier, Predicate<Object> validator, String comment, Range<?> range) {
            this.supplier = supplier;
            this.validator = validator;
            this.comment = comment;
            this.range = range;
        }

        public String getComment() {
            return comment;
        }

        public boolean test(Object value) {
            return validator.test(value);
        }

        public Object correct(Object value) {
            return range == null ? getDefault() : range.correct(value, getDefault());
        }

        public Object getDefault() {
            return supplier.get();
        }
    }

    /** A closed range of numbers: values of another number class are converted, out-of-range ones clamped. */
    public static class Range<V extends Comparable<? super V>> implements Predicate<Object> {
        private final Class<? extends V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean test(Object t) {
            if (!clazz.isInstance(t)) return false;
            V c = clazz.cast(t);
            return c.compareTo(min) >= 0 && c.compareTo(max) <= 0;
        }

        public Object correct(Object value, Object def) {
            if (value instanceof Number n && !clazz.isInstance(value)) {
                Object converted = convert(n);
                if (converted == null) return def;
                value = converted;
            }
            if (!clazz.isInstance(value)) return def;
            V c = clazz.cast(value);
            if (c.compareTo(min) < 0) return min;
            if (c.compareTo(max) > 0) return max;
            return c;
        }

        private Object convert(Number n) {
            if (clazz == Integer.class) {
                long l = n.longValue();
                return l < Integer.MIN_VALUE || l > Integer.MAX_VALUE ? null : (int) l;
            }
            if (clazz == Double.class) return n.doubleValue();
            return null;
        }

        @Override
        public String toString() {
            if (clazz == Integer.class) {
                if (max.equals(Integer.MAX_VALUE)) return "> " + min;
                if (min.equals(Integer.MIN_VALUE)) return "< " + max;
            }
            return min + " ~ " + max;
        }
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> values = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> built = new ArrayList<>();
        private String[] comment = new String[0];

        /** Sets the comment of the next value or section. */
        public Builder comment(String comment) {
            this.comment = comment == null ? new String[0] : new String[] { comment };
            return this;
        }

        /** Opens a section (a dotted path opens nested ones). */
        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment.length > 0) {
                levelComments.put(new ArrayList<>(currentPath), String.join("\n", comment));
                comment = new String[0];
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Cannot leave " + count + " sections, the path is only " + currentPath);
            }
            for (int x = 0; x < count; x++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return full;
        }

        private <T> List<String> addValue(String path, Supplier<T> def, Predicate<Object> validator, Range<?> range) {
            List<String> full = fullPath(path);
            String c = String.join("\n", comment);
            if (range != null) c = c.isEmpty() ? "Range: " + range : c + "\nRange: " + range;
            values.put(full, new ValueSpec(def, validator, c.isEmpty() ? null : c, range));
            comment = new String[0];
            return full;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "A config value needs a default");
            Class<?> clazz = defaultValue.getClass();
            List<String> full = addValue(path, () -> defaultValue, o -> o != null && clazz.isAssignableFrom(o.getClass()), null);
            return track(new ConfigValue<>(this, full, () -> defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = addValue(path, () -> defaultValue, o -> o instanceof Boolean, null);
            return track(new BooleanValue(this, full, () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(Integer.class, min, max);
            List<String> full = addValue(path, () -> defaultValue, range, range);
            return track(new IntValue(this, full, () -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(Double.class, min, max);
            List<String> full = addValue(path, () -> defaultValue, range, range);
            return track(new DoubleValue(this, full, () -> defaultValue));
        }

        private <V extends ConfigValue<?>> V track(V value) {
            built.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(levelComments));
            for (ConfigValue<?> v : built) v.spec = spec;
            return spec;
        }
    }

    /** One value of the config, read and written through its spec. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private ForgeConfigSpec spec;

        ConfigValue(Builder parent, List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        @Override
        public T get() {
            if (spec == null) throw new IllegalStateException("This config value has no built spec to read from yet");
            // Before any config is loaded this reads the in-memory defaults, whereas Forge throws
            // an IllegalStateException; and each call reads the data afresh, while Forge caches
            // the value until the config is reloaded.
            Object raw = spec.data().get(path);
            return raw == null ? getDefault() : getRaw(raw);
        }

        @SuppressWarnings("unchecked")
        protected T getRaw(Object raw) {
            return (T) raw;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** Stores the value; a loaded file config writes it to disk at once (autosave). */
        public void set(T value) {
            if (spec == null) throw new IllegalStateException("This config value has no built spec to write to yet");
            // Forge's set writes only to the loaded config and also updates the cached value;
            // here, before loading, the value goes into the in-memory defaults copy instead.
            spec.data().set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, List<String> path, Supplier<Boolean> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Integer getRaw(Object raw) {
            return raw instanceof Number n ? n.intValue() : getDefault();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder parent, List<String> path, Supplier<Double> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Double getRaw(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : getDefault();
        }
    }
}
