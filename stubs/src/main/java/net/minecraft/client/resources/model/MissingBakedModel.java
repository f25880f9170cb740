// Stand-in for Minecraft 1.20.1 (the model bakery's missing model); not the real game class.
package net.minecraft.client.resources.model;

/**
 * The model the game answers when no model is loaded for a block or item. The stand-in loads no
 * model files, so every lookup answers this one; it holds no quads.
 */
public final class MissingBakedModel implements BakedModel {
    public static final MissingBakedModel INSTANCE = new MissingBakedModel();

    private MissingBakedModel() {
    }

    @Override
    public boolean m_7539_() {
        return true;
    }

    @Override
    public boolean m_7547_() {
        return true;
    }
}
