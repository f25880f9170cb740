// Stand-in for Minecraft 1.20.1 (net.minecraft.world.flag.FeatureFlagSet): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.flag;

/** Experimental feature flags; the stand-in has none. */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    /** of(): the empty set */
    public static FeatureFlagSet m_246902_() {
        return EMPTY;
    }
}
