// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.narration.NarrationSupplier); not the real game class.
package net.minecraft.client.gui.narration;

/**
 * Supplies narration text. The stand-in has no narrator.
 */
public interface NarrationSupplier {
}
