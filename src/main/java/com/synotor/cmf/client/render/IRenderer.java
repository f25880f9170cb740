/*
 * Extends the pose-stack view with the vertex consumer, buffer source, packed light and overlay
 * values, and partial tick a full render call needs.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;

public interface IRenderer extends ISimpleRenderer {
    public VertexConsumer getVertexBuilder();

    public MultiBufferSource getRenderTypeBuffer();

    public int getCombinedLight();

    public int getCombinedOverlay();
    public float getPartialTicks();
}
