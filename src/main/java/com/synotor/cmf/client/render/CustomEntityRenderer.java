/*
 * Adapts a WrapperEntityRenderer to the game's entity renderer. Each draw call stores the pose
 * stack, buffer source and packed light in fields, then hands a wrapped entity to the wrapper,
 * which reads those values back through the getters. Visibility is decided by the wrapper when it
 * gives an answer, and by the inherited check otherwise.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synotor.cmf.world.WrapperWorld;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class CustomEntityRenderer extends EntityRenderer<Entity>{

    private WrapperEntityRenderer wrapperEntityRenderer;
    private PoseStack matrixStack;
    private MultiBufferSource buffer;
    private int packedLight;

    public CustomEntityRenderer(EntityRendererProvider.Context context, WrapperEntityRenderer wrapperEntityRenderer) {
        super(context);
        this.wrapperEntityRenderer = wrapperEntityRenderer;
        // init receives this renderer before the shadow radius is read, so a radius the wrapper
        // settles during init is picked up below.
        wrapperEntityRenderer.init(this);
        // A null radius keeps the inherited value. Otherwise the radius is used as given.
        if (wrapperEntityRenderer.getShadowRadius() != null) {
            this.f_114477_ = wrapperEntityRenderer.getShadowRadius().floatValue();
        }
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack matrixStack, MultiBufferSource buffer, int packedLightIn) {
        // These fields are overwritten on every call and keep the last call's values afterwards.
        // Before the first draw the getters return null and 0.
        this.matrixStack = matrixStack;
        this.buffer = buffer;
        this.packedLight = packedLightIn;
        this.wrapperEntityRenderer.render(WrapperWorld.get(entity).wrapEntity(entity));
    }

    public PoseStack getMatrixStack() {
        return this.matrixStack;
    }

    public MultiBufferSource getBuffer() {
        return this.buffer;
    }

    public int getPackedLight() {
        return this.packedLight;
    }

    @Override
    public boolean m_5523_(Entity entity, Frustum camera, double camX, double camY, double camZ) {
        Boolean shouldRender = this.wrapperEntityRenderer.shouldRender(WrapperWorld.get(entity).wrapEntity(entity), camX, camY, camZ);
        // A null answer defers to the inherited frustum check, while true or false overrides it.
        return shouldRender == null ? super.m_5523_(entity, camera, camX, camY, camZ) : shouldRender;
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return null;
    }
}
