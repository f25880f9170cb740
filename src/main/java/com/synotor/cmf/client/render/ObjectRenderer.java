/*
 * Writes the packed vertex data of RenderableObject models into Minecraft vertex consumers. The
 * public overloads set mirrorVertically to false when it is not given. They all end in one method
 * that picks a RenderType from the mode and properties and gets a consumer from the renderer's
 * buffer source. That method then calls a private loop that transforms each vertex by the current
 * pose. Each model's vertex data is read to the end and then rewound, so the same model can be
 * drawn again.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synotor.cmf.client.obj.RenderableObject;
import com.synotor.cmf.util.Color4f;

import java.util.Collection;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class ObjectRenderer {
    public static void renderRawModel(Renderer renderer, RenderMode renderMode, RenderProperties properties, Collection<RenderableObject> rawModel) {
        renderRawModel(renderer, renderMode, properties, rawModel, false);
    }

    /**
     * Each object gets its own RenderType lookup and its own m_109912_ call, because the loop
     * hands over one object at a time.
     */
    public static void renderRawModel(Renderer renderer, RenderMode renderMode, RenderProperties properties, Collection<RenderableObject> rawModel, boolean mirrorVertically) {
        for (RenderableObject model : rawModel) {
            renderRenderableObject(renderer, renderMode, properties, model, mirrorVertically);
        }
    }

    public static void renderRenderableObject(Renderer renderer, RenderMode renderMode, RenderProperties properties, RenderableObject model) {
        renderRenderableObject(renderer, renderMode, properties, model, false);
    }

    public static void renderRenderableObject(Renderer renderer, RenderMode renderMode, RenderProperties properties, RenderableObject model, boolean mirrorVertically) {
        RenderType renderType = CMFRenderType.from(renderMode, properties);
        MultiBufferSource buffer = renderer.getBufferSource();
        renderRenderableObject(buffer.m_6299_(renderType), renderer.getMatrixStack().m_85850_(), model, properties.getColor(), mirrorVertically, properties.getPackedLight());

        // Only a BufferSource gets the m_109912_ call with this render type; other
        // MultiBufferSource implementations are left untouched.
        if (buffer instanceof MultiBufferSource.BufferSource)
            ((MultiBufferSource.BufferSource) buffer).m_109912_(renderType);
    }

    private static void renderRenderableObject(VertexConsumer builder, PoseStack.Pose stackEntry, RenderableObject model, Color4f color, boolean mirrorVertically, int combinedLight) {
        Matrix4f matrix4f = stackEntry.m_252922_();
        Matrix3f matrix3f = stackEntry.m_252943_();
        float r = color.getRed();
        float g = color.getGreen();
        float b = color.getBlue();
        float a = color.getAlpha();

        // Each vertex takes eight floats in order: position x, y, z, texture u, v, then normal x,
        // y, z. The remaining count is expected to be a multiple of eight.
        while (model.vertices.hasRemaining()) {
            // With mirrorVertically the first coordinate becomes 1 - x, so 0.25 maps to 0.75.
            // Setting w to 1 lets the 4x4 pose translate positions.
            Vector4f pv = new Vector4f(
                    mirrorVertically ? (1 - model.vertices.get()) : model.vertices.get(),
                    model.vertices.get(),
                    model.vertices.get(),
                    1.0F
            );
            matrix4f.transform(pv);

            float u = model.vertices.get();
            float v = model.vertices.get();

            Vector3f nv = new Vector3f(
                    model.vertices.get(),
                    model.vertices.get(),
                    model.vertices.get()
            );
            // Normals use the 3x3 matrix, which carries no translation.
            matrix3f.transform(nv);

            builder.m_5954_(
                    pv.x(), pv.y(), pv.z(),
                    r, g, b, a,
                    u, v,
                    OverlayTexture.f_118083_,
                    combinedLight,
                    nv.x(), nv.y(), nv.z()
            );
        }
        // Rewinding lets the next call read this model from its first vertex again.
        model.vertices.rewind();
    }
}
