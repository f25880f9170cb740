// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.TooltipFlag): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.item;

/** Whether advanced tooltips are on. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
