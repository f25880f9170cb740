// Stand-in for Minecraft 1.20.1 (net.minecraft.core.registries.Registries): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;

/** Registry keys. */
public class Registries {
    /** CREATIVE_MODE_TAB */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = ResourceKey.createRegistryKey(new net.minecraft.resources.ResourceLocation("creative_mode_tab"));
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(new net.minecraft.resources.ResourceLocation("dimension"));
}
