// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.OverlayTexture); not the real game class.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY = pack(0, 10) */
    public static final int f_118083_ = pack(0, 10);

    /** The overlay of a hurt (red) or white-flashing entity: u from the flash amount, v 3 when hurt, else 10. */
    public static int m_118090_(float u, boolean hurt) {
        return pack((int) (u * 15.0F), hurt ? 3 : 10);
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
