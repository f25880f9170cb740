package com.synotor.cmf.client.render;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;

/**
 * One vertex for RenderSystem.QUADS.draw: a float position, a texture coordinate (uv), a packed
 * light value (uv2) and a colour that only the COLOR_GRADIENT mode reads. uv, uv2 and color set
 * this vertex and return it, so they chain onto the constructor; add and rotateY return a new
 * vertex and leave this one as it was.
 */
public class Vertex {

    /**
     * The packed light value of full brightness (block and sky light 15), used until uv2 is set.
     */
    private static final int FULL_BRIGHT = 15728880;

    private final float x;
    private final float y;
    private final float z;
    private float u = 0;
    private float v = 0;
    private int uv2 = FULL_BRIGHT;
    private Color4f color = new Color4f(1, 1, 1, 1);

    public Vertex(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
    }

    public Vertex(Vector3d vec) {
        this(vec.x, vec.y, vec.z);
    }

    public Vertex uv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public Vertex uv2(int packedLight) {
        this.uv2 = packedLight;
        return this;
    }

    public Vertex color(Color4f color) {
        this.color = color;
        return this;
    }

    /**
     * Moves the position and keeps uv, uv2 and colour.
     */
    public Vertex add(double x, double y, double z) {
        return withPosition(this.x + x, this.y + y, this.z + z);
    }

    /**
     * Turns the position about the y axis through the origin by an angle in radians, the same way
     * as Vector3d.rotateY; uv, uv2 and colour are kept.
     */
    public Vertex rotateY(float angle) {
        Vector3d rotated = new Vector3d(x, y, z).rotateY(angle);
        return withPosition(rotated.x, rotated.y, rotated.z);
    }

    public Vertex copy() {
        return withPosition(x, y, z);
    }

    private Vertex withPosition(double x, double y, double z) {
        return new Vertex(x, y, z).uv(u, v).uv2(uv2).color(color);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getU() {
        return u;
    }

    public float getV() {
        return v;
    }

    public int getUV2() {
        return uv2;
    }

    public Color4f getColor() {
        return color;
    }
}
