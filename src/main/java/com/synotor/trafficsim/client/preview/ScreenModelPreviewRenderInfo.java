package com.synotor.trafficsim.client.preview;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;

/**
 * Used for when rendering models in gui that preview a 3d block/entity/item when the model can be moved around
 */
public class ScreenModelPreviewRenderInfo {
    public final Renderer renderer;
    public double x, y, z;
    public double maxWidth, maxHeight;

    public Vector3d scale = new Vector3d(1, 1, 1);
    public Vector3d rotation = new Vector3d(0, 0, 0);

    public ScreenModelPreviewRenderInfo(Renderer renderer, double x, double y, double z, double maxWidth, double maxHeight) {
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.z = z;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void applyDefaultTransform(AxisAlignedBB bounds) {
        float scale = scaleFromBB(bounds);
        // x and y are added to, so calling this twice shifts the model twice.
        this.x += maxWidth / 2.0;
        this.y += maxHeight - ((maxHeight - bounds.getHeight() * scale) / 2.0) + bounds.getMinY() * scale;
        applyDefaultScale(bounds);
    }

    public void applyDefaultScale(AxisAlignedBB bounds) {
        float scale = scaleFromBB(bounds);
        this.scale.x = scale;
        // The negative Y scale flips the model vertically.
        this.scale.y = -scale;
        this.scale.z = scale;
        this.rotation.y = -30;
    }

    /**
     * Moves to x, y, z, then scales and turns about X, Y and Z. The caller pushes and pops around
     * it.
     */
    public void applyTransform() {
        RenderSystem.translate(renderer, x, y, z);
        RenderSystem.scale(renderer, (float) scale.x, (float) scale.y, (float) scale.z);
        RenderSystem.rotateDegreesX(renderer, (float) rotation.x);
        RenderSystem.rotateDegreesY(renderer, (float) rotation.y);
        RenderSystem.rotateDegreesZ(renderer, (float) rotation.z);
    }

    /**
     * Fits the longest edge into the smaller cell side, capped at the cell size. With cell 100, a
     * longest edge of 4 gives 25 and an edge of 0.5 gives 100.
     */
    public float scaleFromBB(AxisAlignedBB bounds) {
        double cellSize = Math.min(maxWidth, maxHeight);
        return (float) Math.min(cellSize, cellSize / bounds.getLongestEdge());
    }

}
