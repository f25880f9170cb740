// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.RenderShape): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.level.block;

/** How a block is drawn. */
public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
