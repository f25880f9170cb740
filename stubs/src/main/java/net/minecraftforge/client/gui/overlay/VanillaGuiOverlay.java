// Stand-in for Forge 47 (net.minecraftforge.client.gui.overlay.VanillaGuiOverlay); not the real Forge class.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * The game's own HUD overlays that the mod names.
 */
public enum VanillaGuiOverlay {
    DEBUG_TEXT("debug_text");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", id));
    }

    public NamedGuiOverlay type() {
        return this.type;
    }
}
