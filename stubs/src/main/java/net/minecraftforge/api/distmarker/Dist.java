// Stand-in for Forge 47 (net.minecraftforge.api.distmarker.Dist): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.api.distmarker;

/** The physical side the game runs as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
