// Stand-in for Minecraft 1.20.1 (net.minecraft.Util): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** Assorted helpers. */
public class Util {
    /** memoize(Function): caches the result per argument. */
    public static <T, R> Function<T, R> m_143827_(Function<T, R> function) {
        return new Function<T, R>() {
            private final Map<T, R> cache = new ConcurrentHashMap<>();

            @Override
            public R apply(T t) {
                return cache.computeIfAbsent(t, function);
            }

            @Override
            public String toString() {
                return "cached " + function + " (" + cache.size() + " results)";
            }
        };
    }

    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
