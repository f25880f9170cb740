// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.ItemRenderer); not the real game class.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.MissingBakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {

    /** getModel: no item models are loaded, so the missing model */
    public BakedModel m_174264_(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        return MissingBakedModel.INSTANCE;
    }

    /**
     * render: puts the model's quads into the buffers. The stand-in's models hold no quads, so
     * nothing is put.
     */
    public void m_115143_(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, BakedModel model) {
        // No quads to put: models are not loaded in the stand-in.
    }
}
