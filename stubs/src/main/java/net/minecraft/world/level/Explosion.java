// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Explosion): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level;

/** An explosion: only the type of a parameter the project overrides (Block.wasExploded); the stand-in never explodes anything. */
public class Explosion {
}
