/*
 * Holds per-draw settings: color, texture, line width, normal and packed light. Instances come
 * from the of factories and are adjusted with chainable setters that return the same instance.
 * Factories and setters store the references they are given, so later changes to a passed Color4f
 * show through.
 */
package com.synotor.cmf.client.render;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperResourceLocation;

public class RenderProperties {

    public static RenderProperties of() {
        return new RenderProperties();
    }

    public static RenderProperties of(Color4f color) {
        RenderProperties properties = new RenderProperties();
        properties.color = color;
        return properties;
    }

    public static RenderProperties of(Color4f color, WrapperResourceLocation texture) {
        RenderProperties properties = new RenderProperties();
        properties.color = color;
        properties.texture = texture;
        return properties;
    }

    /**
     * Copies color through copy() and rebuilds the texture from the source location's two parts.
     * Normal and packedLight are not carried over and keep the defaults below. other.color must be
     * non-null.
     */
    public static RenderProperties of(RenderProperties other) {
        RenderProperties properties = new RenderProperties();
        properties.color = other.color.copy();

        if (other.texture != null)
            properties.texture = new WrapperResourceLocation(other.texture.self().m_135827_(), other.texture.self().m_135815_());

        properties.lineWidth = other.lineWidth;

        return properties;
    }



    /**
     * Defaults are opaque white, no texture (null), line width 2, normal (0, 1, 0) and packed
     * light 15728640.
     */
    private Color4f color = new Color4f(1, 1, 1, 1);
    private WrapperResourceLocation texture;
    private int lineWidth = 2;
    private Vector3d normal = new Vector3d(0, 1, 0);
    private int packedLight = 15728640;

    /**
     * Private, so instances only come from the of factories.
     */
    private RenderProperties() {}


    public RenderProperties color(Color4f color) {
        this.color = color;
        return this;
    }

    public RenderProperties texture(WrapperResourceLocation texture) {
        this.texture = texture;
        return this;
    }

    public RenderProperties lineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public RenderProperties normal(Vector3d normal) {
        this.normal = normal;
        return this;
    }

    public RenderProperties packedLight(int packedLight) {
        this.packedLight = packedLight;
        return this;
    }


    public Color4f getColor() {
        return color;
    }

    public WrapperResourceLocation getTexture() {
        return texture;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public Vector3d getNormal() {
        return normal;
    }

    public int getPackedLight() {
        return packedLight;
    }
}
