// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Registry): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.core;

/** A registry of game objects; the stand-in's registries live in Forge's IForgeRegistry. Only a type here. */
public interface Registry<T> {
}
