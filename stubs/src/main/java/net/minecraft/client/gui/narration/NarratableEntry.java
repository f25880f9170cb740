// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.narration.NarratableEntry); not the real game class.
package net.minecraft.client.gui.narration;

/**
 * Marks a screen element that the narrator can read. The stand-in has no narrator.
 */
public interface NarratableEntry {
}
