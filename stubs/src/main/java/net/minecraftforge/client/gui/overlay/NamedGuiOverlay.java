// Stand-in for Forge 47 (net.minecraftforge.client.gui.overlay.NamedGuiOverlay); not the real Forge class.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * A HUD overlay by its id.
 */
public record NamedGuiOverlay(ResourceLocation id) {
}
