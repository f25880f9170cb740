/*
 * Gives drawing code three things from a render target: the destination, the pose stack that
 * transforms act on, and the buffer source that vertices go to. dynamic builds one from plain
 * values, as rotateVertices does with a fresh stack and a null buffer.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

public interface Renderer {

    RenderDestination getDestination();
    PoseStack getMatrixStack();
    MultiBufferSource getBufferSource();

    /**
     * getBufferSource returns the captured buffer argument; the bufferSource field is set to that
     * same reference.
     */
    static Renderer dynamic(RenderDestination destination, PoseStack matrixStack, MultiBufferSource buffer) {
        class Dyn implements Renderer {
            RenderDestination destination;
            PoseStack matrixStack;
            MultiBufferSource bufferSource;

            @Override
            public RenderDestination getDestination() {
                return destination;
            }

            @Override
            public PoseStack getMatrixStack() {
                return matrixStack;
            }

            @Override
            public MultiBufferSource getBufferSource() {
                return buffer;
            }

        }

        Dyn dyn = new Dyn();
        dyn.destination = destination;
        dyn.matrixStack = matrixStack;
        dyn.bufferSource = buffer;
        return dyn;
    }

}
