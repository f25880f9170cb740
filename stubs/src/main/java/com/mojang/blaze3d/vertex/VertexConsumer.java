// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.VertexConsumer); not the real game class.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Receives vertex data. The stand-in draws nothing: its consumers count the vertices they are given.
 */
public interface VertexConsumer {

    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(int, int, int, int) */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(int, int) */
    VertexConsumer m_7122_(int u, int v);

    /** uv2(int, int) */
    VertexConsumer m_7120_(int u, int v);

    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** color(float, float, float, float) */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return this.m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** overlayCoords(int) */
    default VertexConsumer m_86008_(int packedOverlay) {
        return this.m_7122_(packedOverlay & '\uffff', packedOverlay >> 16 & '\uffff');
    }

    /** uv2(int) */
    default VertexConsumer m_85969_(int packedLight) {
        return this.m_7120_(packedLight & '\uffff', packedLight >> 16 & '\uffff');
    }

    /** vertex(Matrix4f, float, float, float) */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f vector4f = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return this.m_5483_(vector4f.x(), vector4f.y(), vector4f.z());
    }

    /** normal(Matrix3f, float, float, float) */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f vector3f = matrix.transform(new Vector3f(x, y, z));
        return this.m_5601_(vector3f.x(), vector3f.y(), vector3f.z());
    }

    /** vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) */
    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float texU, float texV, int overlayUV, int lightmapUV, float normalX, float normalY, float normalZ) {
        this.m_5483_(x, y, z);
        this.m_85950_(red, green, blue, alpha);
        this.m_7421_(texU, texV);
        this.m_86008_(overlayUV);
        this.m_85969_(lightmapUV);
        this.m_5601_(normalX, normalY, normalZ);
        this.m_5752_();
    }
}
