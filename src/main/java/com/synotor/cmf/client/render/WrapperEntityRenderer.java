/*
 * Adapts a CustomEntityRenderer to the Renderer interface. The stack, buffer source and packed
 * light are read from the current delegate on every call, and init swaps in a different delegate.
 * The destination is always ENTITY, and getShadowRadius and shouldRender return null here.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.synotor.cmf.entity.WrapperEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;

public class WrapperEntityRenderer implements Renderer {

    private CustomEntityRenderer instance;

    public WrapperEntityRenderer(CustomEntityRenderer instance) {
        this.instance = instance;
    }

    public void init(CustomEntityRenderer instance) {
        this.instance = instance;
    }

    public void render(WrapperEntity entity) {

    }

    @Override
    public PoseStack getMatrixStack() {
        return instance.getMatrixStack();
    }

    @Override
    public MultiBufferSource getBufferSource() {
        return instance.getBuffer();
    }

    public int getPackedLight() {
        return instance.getPackedLight();
    }

    @Override
    public RenderDestination getDestination() {
        return RenderDestination.ENTITY;
    }

    public @Nullable Integer getShadowRadius() {
        return null;
    }

    public Boolean shouldRender(WrapperEntity entity, double eyeX, double eyeY, double eyeZ) {
        return null;
    }

}
