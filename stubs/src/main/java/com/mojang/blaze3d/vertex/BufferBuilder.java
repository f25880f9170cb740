// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.vertex.BufferBuilder); not the real game class.
package com.mojang.blaze3d.vertex;

/**
 * Collects vertices. Nothing is uploaded: the builder counts the vertices it is given (ended with
 * endVertex), so what a renderer emitted can be read back. {@link #totalVertices()} counts over all
 * builders, for a caller that wants everything a piece of code emitted wherever it went.
 */
public class BufferBuilder implements VertexConsumer {
    private static long allVertices;

    private int vertices;
    private int pendingVertices;

    public BufferBuilder(int capacity) {
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices++;
        pendingVertices++;
        allVertices++;
    }

    /** Vertices given since the last draw of this builder's batch. */
    public int pendingVertexCount() {
        return pendingVertices;
    }

    /** Ends the current batch (the stand-in draws nothing). */
    public void drawBatch() {
        pendingVertices = 0;
    }

    /** Vertices given to any builder since start. */
    public static long totalVertices() {
        return allVertices;
    }
}
