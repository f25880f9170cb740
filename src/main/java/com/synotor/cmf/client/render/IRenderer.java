package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.client.renderer.IRenderTypeBuffer;

/**
 * Full drawing context: matrix stack plus buffers, packed light, overlay and partial ticks.
 */
public interface IRenderer extends ISimpleRenderer {
    public IVertexBuilder getVertexBuilder();

    public IRenderTypeBuffer getRenderTypeBuffer();

    public int getCombinedLight();

    public int getCombinedOverlay();
    public float getPartialTicks();
}
