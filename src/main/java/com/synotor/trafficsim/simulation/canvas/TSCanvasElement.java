/*
 * Base for elements placed on a canvas, holding position, size, rotation, flips, a tag and a
 * render layer. Setters round positions and sizes to four decimals and rotation to two. Width and
 * height setters ignore values that are not positive. Subclasses provide copy and can use
 * writeDefaultData to carry over the shared fields; renderLayer is assigned by the owning canvas.
 */
package com.synotor.trafficsim.simulation.canvas;

import com.synotor.trafficsim.util.math.MathUtil;

public abstract class TSCanvasElement {
    private float rawX, rawY, rawWidth, rawHeight;
    private float rotationDegrees;
    private boolean flipVertically, flipHorizontally;
    /**
     * Used by TSCanvas as the key for animation state, so elements with the same tag, including
     * the default empty one, share it.
     */
    private String tag = "";

    /**
     * Render layer, usually unused unless there is overlapping, which will make overlapping elements be rendered on a layer further front
     */
    private int renderLayer;

    public abstract TSCanvasElement copy();

    /**
     * Copies through the setters, so rounding and the positive-size checks apply again.
     * renderLayer is not copied because the canvas recomputes it.
     */
    protected void writeDefaultData(TSCanvasElement element) {
        setRawX(element.getRawX());
        setRawY(element.getRawY());
        setRawWidth(element.getRawWidth());
        setRawHeight(element.getRawHeight());
        setRotationDegrees(element.rotationDegrees);
        setFlipVertically(element.isFlipVertically());
        setFlipHorizontally(element.isFlipHorizontally());
        setTag(element.tag);
    }

    /**
     * Treats each element as the rectangle from (x, y) to (x + width, y + height), turned by its
     * own rotation.
     */
    public boolean intersects(TSCanvasElement other) {
        return MathUtil.isRotatedRecIntersectingRotatedRec(rawX, rawY, rawX + rawWidth, rawY + rawHeight, rotationDegrees, other.rawX, other.rawY, other.rawX + other.rawWidth, other.rawY + other.rawHeight, other.rotationDegrees);
    }

    /**
     * Defaults that subclasses can override.
     */
    public int getTextFieldsRequired() {
        return 6;
    }

    public int getButtonsRequired() {
        return 2;
    }

    public void setBounds(float rawX, float rawY, float rawWidth, float rawHeight) {
        this.rawX = rawX;
        this.rawY = rawY;
        this.rawWidth = rawWidth;
        this.rawHeight = rawHeight;
    }

    /**
     * A positive amount shrinks the width, which is kept within 0.05 to 1,000,000, and the height
     * is scaled by the same factor to keep proportions. Example: width 2, height 1, amount 0.5
     * gives width 1.5 and height 0.75. The factor uses the width after rounding.
     */
    public void resize(float amount) {
        float oldWidth = rawWidth;
        setRawWidth(MathUtil.clamp(rawWidth - amount, 0.05f, 1_000_000f));
        setRawHeight(rawHeight * (rawWidth / oldWidth));
    }

    public float getRawX() {
        return rawX;
    }

    public void setRawX(float rawX) {
        this.rawX = (float) MathUtil.round(rawX, 4);
    }

    public float getRawY() {
        return rawY;
    }

    public void setRawY(float rawY) {
        this.rawY = (float) MathUtil.round(rawY, 4);
    }

    public float getRawWidth() {
        return rawWidth;
    }

    /**
     * Zero or negative values are silently ignored and the previous width stays.
     */
    public void setRawWidth(float rawWidth) {
        if(rawWidth <= 0)
            return;
        this.rawWidth = (float) MathUtil.round(rawWidth, 4);
    }

    public float getRawHeight() {
        return rawHeight;
    }

    public void setRawHeight(float rawHeight) {
        if(rawHeight <= 0)
            return;
        this.rawHeight = (float) MathUtil.round(rawHeight, 4);
    }

    public float getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Rounded to two decimals before normalising with yawTo360, so the stored value may differ
     * from the argument.
     */
    public void setRotationDegrees(float rotationDegrees) {
        this.rotationDegrees = MathUtil.yawTo360((float) MathUtil.round(rotationDegrees, 2));
    }

    public int getRenderLayer() {
        return renderLayer;
    }

    public void setRenderLayer(int renderLayer) {
        this.renderLayer = renderLayer;
    }

    public boolean isFlipVertically() {
        return flipVertically;
    }

    public void setFlipVertically(boolean flipVertically) {
        this.flipVertically = flipVertically;
    }

    public boolean isFlipHorizontally() {
        return flipHorizontally;
    }

    public void setFlipHorizontally(boolean flipHorizontally) {
        this.flipHorizontally = flipHorizontally;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
