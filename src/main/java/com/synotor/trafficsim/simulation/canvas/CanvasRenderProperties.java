/*
 * Mutable set of rendering options for a canvas, built by chaining setters that each return the
 * same instance. The copy constructor lets a caller start from an existing configuration and
 * adjust a separate instance. Getters return stored values unchanged.
 */
package com.synotor.trafficsim.simulation.canvas;

import com.synotor.cmf.util.Vector3d;

public class CanvasRenderProperties {
    /**
     * Starts fully opaque.
     */
    private float alpha = 1f;
    private boolean cropElementsToScreen = false;
    private boolean renderBackgroundDisplay = false;
    private boolean lightAffected = false;
    /**
     * Kept independently of lightAffected; setting one does not change the other.
     */
    private int packedLight = 15728640;
    private boolean allowTransparentBackground = false;
    /**
     * Defaults to the +Y direction (0, 1, 0).
     */
    private Vector3d normal = new Vector3d(0, 1.0, 0);
    private int circularBackgroundValue = 0;

    public CanvasRenderProperties() {
    }

    /**
     * Primitive fields are copied by value, but normal is assigned by reference. Mutating the
     * vector from getNormal on either instance is therefore seen by both, unless one of them first
     * gets a new vector through setNormal.
     */
    public CanvasRenderProperties(CanvasRenderProperties original) {
        this.alpha = original.alpha;
        this.cropElementsToScreen = original.cropElementsToScreen;
        this.renderBackgroundDisplay = original.renderBackgroundDisplay;
        this.lightAffected = original.lightAffected;
        this.packedLight = original.packedLight;
        this.normal = original.normal;
        this.allowTransparentBackground = original.allowTransparentBackground;
        this.circularBackgroundValue = original.circularBackgroundValue;
    }

    /**
     * Each setter returns this so calls can chain, for example new
     * CanvasRenderProperties().setAlpha(0.5f).setLightAffected(true). No validation is done, so an
     * alpha outside 0 to 1 is stored as given.
     */
    public CanvasRenderProperties setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public CanvasRenderProperties setCropElementsToScreen(boolean cropElementsToScreen) {
        this.cropElementsToScreen = cropElementsToScreen;
        return this;
    }

    public CanvasRenderProperties setRenderBackgroundDisplay(boolean renderBackgroundDisplay) {
        this.renderBackgroundDisplay = renderBackgroundDisplay;
        return this;
    }

    public CanvasRenderProperties setLightAffected(boolean lightAffected) {
        this.lightAffected = lightAffected;
        return this;
    }

    public CanvasRenderProperties setPackedLight(int packedLight) {
        this.packedLight = packedLight;
        return this;
    }

    public CanvasRenderProperties setAllowTransparentBackground(boolean allowTransparentBackground) {
        this.allowTransparentBackground = allowTransparentBackground;
        return this;
    }

    public CanvasRenderProperties setCircularBackgroundValue(int circularBackgroundValue) {
        this.circularBackgroundValue = circularBackgroundValue;
        return this;
    }

    /**
     * Stores the given reference without copying it, and accepts null.
     */
    public CanvasRenderProperties setNormal(Vector3d normal) {
        this.normal = normal;
        return this;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isCropElementsToScreen() {
        return cropElementsToScreen;
    }

    public boolean isRenderBackgroundDisplay() {
        return renderBackgroundDisplay;
    }

    public boolean isLightAffected() {
        return lightAffected;
    }

    public boolean isAllowTransparentBackground() {
        return allowTransparentBackground;
    }

    public int getCircularBackgroundValue() {
        return circularBackgroundValue;
    }

    /**
     * Returns the stored instance itself, not a copy.
     */
    public Vector3d getNormal() {
        return normal;
    }

    public int getPackedLight() {
        return packedLight;
    }
}
