// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.DynamicTexture); not the real game class.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * A texture made from an image in memory. Nothing is uploaded: the texture keeps its image.
 */
public class DynamicTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** close: frees the image */
    public void close() {
        if (this.pixels != null) {
            this.pixels.close();
            this.pixels = null;
        }
    }
}
