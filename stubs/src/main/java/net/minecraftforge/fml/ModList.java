// Stand-in for Forge 47 (net.minecraftforge.fml.ModList): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModFileInfo;

/** The mods the loader found, by id, in load order (the game's "minecraft" and "forge" entries first). */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the loader for each mod it sets up. */
    public void add(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public boolean isLoaded(String modTarget) {
        return containers.containsKey(modTarget);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public IModFileInfo getModFileById(String modId) {
        ModContainer c = containers.get(modId);
        return c == null ? null : c.getModInfo().getOwningFile();
    }
}
