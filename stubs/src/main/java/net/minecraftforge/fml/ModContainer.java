// Stand-in for Forge 47 (net.minecraftforge.fml.ModContainer): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

/** A loaded mod: its mods.toml entry and the configs it added. */
public abstract class ModContainer {
    protected final String modId;
    protected final String namespace;
    protected final IModInfo modInfo;
    protected final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(IModInfo info) {
        this.modId = info.getModId();
        this.namespace = this.modId;
        this.modInfo = info;
    }

    public final String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /**
     * Adds a config of this mod. It is read from (or, when absent, written to with its defaults)
     * config/&lt;fileName&gt; once the loader reaches its config stage, at once when it is already past it.
     */
    public void addConfig(final ModConfig modConfig) {
        configs.put(modConfig.getType(), modConfig);
        ModConfig.track(modConfig);
    }
}
