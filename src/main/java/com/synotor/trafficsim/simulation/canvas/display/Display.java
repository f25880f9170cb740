package com.synotor.trafficsim.simulation.canvas.display;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;

import java.util.Arrays;
import java.util.List;

/**
 * A flat, pack-defined surface a canvas is drawn onto (traffic light bulbs, controller switches,
 * displays and vehicle parts). x, y and z place its top-left corner in blocks; width and height are
 * in canvas pixels, 16 to a block. The surface is turned by xRotation and yRotation (degrees) about
 * that corner.
 */
public class Display {

    public static final Color4f GENERIC_BACKGROUND_COLOR = new Color4f(0.1f, 0.1f, 0.1f, 1f);

    /**
     * Fields: identifier, x, y, z, width and height in pixels, x and y rotation; field 0 (the key)
     * is not read. For example "display screen 0 1 0.5 32 16 0 90". Missing fields or bad numbers
     * throw.
     */
    public static Display fromPackLine(String[] split) {
        String identifier = split[1];
        float x = Float.parseFloat(split[2]);
        float y = Float.parseFloat(split[3]);
        float z = Float.parseFloat(split[4]);
        float widthPixels = Float.parseFloat(split[5]);
        float heightPixels = Float.parseFloat(split[6]);
        float xRot = Float.parseFloat(split[7]);
        float yRot = Float.parseFloat(split[8]);
        return new Display(identifier, x, y, z, widthPixels, heightPixels, xRot, yRot);
    }

    private final String identifier;

    private float x;
    private float y;
    private float z;
    private float widthPixels;
    private float heightPixels;
    private float xRotation;
    private float yRotation;

    /**
     * Position, size and rotation stay at 0.
     */
    public Display(String identifier) {
        this.identifier = identifier;
    }

    public Display(String identifier, float x, float y, float z, float widthPixels, float heightPixels, float xRotation, float yRotation) {
        this.identifier = identifier;
        this.x = x;
        this.y = y;
        this.z = z;
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.xRotation = xRotation;
        this.yRotation = yRotation;
    }

    /**
     * The four corners of the surface in blocks, in the order top-left, bottom-left, bottom-right,
     * top-right, rotated the same way RenderUtil.renderDisplay draws it (x first, then y).
     */
    public List<Vector3d> getEdges() {
        float yRotRad = (float) Math.toRadians(yRotation);
        float xRotRad = -(float) Math.toRadians(xRotation);
        float width = widthPixels / 16f;
        float height = heightPixels / 16f;
        return Arrays.asList(
                new Vector3d(0, 0, 0).rotateX(xRotRad).rotateY(yRotRad).add(x, y, z),
                new Vector3d(0, -height, 0).rotateX(xRotRad).rotateY(yRotRad).add(x, y, z),
                new Vector3d(width, -height, 0).rotateX(xRotRad).rotateY(yRotRad).add(x, y, z),
                new Vector3d(width, 0, 0).rotateX(xRotRad).rotateY(yRotRad).add(x, y, z));
    }

    public String getIdentifier() {
        return identifier;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getWidthPixels() {
        return widthPixels;
    }

    public float getHeightPixels() {
        return heightPixels;
    }

    public float getXRotation() {
        return xRotation;
    }

    public float getYRotation() {
        return yRotation;
    }
}
