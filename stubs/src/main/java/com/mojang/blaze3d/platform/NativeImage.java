// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.platform.NativeImage); not the real game class.
package com.mojang.blaze3d.platform;

/**
 * An RGBA image held in a plain int array (one packed int a pixel, as the caller writes it).
 */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("An image of " + width + "x" + height + " has no pixels");
        }
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) {
        checkAllocated();
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException("Pixel " + x + "," + y + " is not in the " + width + "x" + height + " image");
        }
        pixels[x + y * width] = abgr;
    }

    private void checkAllocated() {
        if (pixels == null) {
            throw new IllegalStateException("The image has been closed");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }
}
