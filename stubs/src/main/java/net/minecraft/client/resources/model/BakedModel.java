// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.model.BakedModel); not the real game class.
package net.minecraft.client.resources.model;

public interface BakedModel {
    /** isGui3d */
    boolean m_7539_();

    /** usesBlockLight */
    boolean m_7547_();
}
