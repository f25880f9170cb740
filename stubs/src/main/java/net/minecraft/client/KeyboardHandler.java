// Stand-in for Minecraft 1.20.1 (net.minecraft.client.KeyboardHandler); not the real game class.
package net.minecraft.client;

/**
 * The keyboard: the stand-in keeps the clipboard in memory (there is no window system to ask).
 */
public class KeyboardHandler {
    private String clipboard = "";

    /** getClipboard */
    public String m_90876_() {
        return this.clipboard;
    }

    /** setClipboard */
    public void m_90911_(String text) {
        if (!text.isEmpty()) {
            this.clipboard = text;
        }
    }
}
