// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.platform.Window); not the real game class.
package com.mojang.blaze3d.platform;

/**
 * The game window: no real window is opened; it has the game's default size (854 x 480) and the
 * GUI scale the game picks for it (2).
 */
public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        this.guiScale = calculateScale(width, height);
    }

    /** calculateScale with the automatic setting (0) and no Unicode font, as the game does it. */
    private static int calculateScale(int width, int height) {
        int scale = 1;
        while (scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            ++scale;
        }
        return scale;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        int scaled = width / guiScale;
        return (double) width / guiScale > scaled ? scaled + 1 : scaled;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        int scaled = height / guiScale;
        return (double) height / guiScale > scaled ? scaled + 1 : scaled;
    }
}
