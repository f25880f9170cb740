// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.pathfinder.PathComputationType): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.pathfinder;

/** What kind of mob asks whether a block can be walked through. */
public enum PathComputationType {
    LAND, WATER, AIR
}
