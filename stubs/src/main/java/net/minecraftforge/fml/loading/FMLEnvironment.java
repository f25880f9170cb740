// Stand-in for Forge 47 (net.minecraftforge.fml.loading.FMLEnvironment): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** The physical side the loader was started as (set by {@code ModLoader.loadMods}). */
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
