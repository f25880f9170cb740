// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.BlockRenderDispatcher); not the real game class.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.MissingBakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    /** getModelRenderer */
    public ModelBlockRenderer m_110937_() {
        return this.modelRenderer;
    }

    /** getBlockModel: no block models are loaded, so the missing model */
    public BakedModel m_110910_(BlockState state) {
        return MissingBakedModel.INSTANCE;
    }
}
