// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.ModelBlockRenderer); not the real game class.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class ModelBlockRenderer {

    /**
     * Forge renderModel: puts the model's quads into the consumer. The stand-in's models (see
     * MissingBakedModel) hold no quads, so nothing is put.
     */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model, float red, float green, float blue,
                            int packedLight, int packedOverlay, ModelData modelData, @Nullable RenderType renderType) {
        // No quads to put: models are not loaded in the stand-in.
    }
}
