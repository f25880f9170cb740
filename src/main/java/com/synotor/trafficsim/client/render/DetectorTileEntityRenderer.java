/*
 * Draws debug lines for a detector block, and only while node rendering is enabled in the client
 * data. It draws a line from the block centre to each check hitbox computed from the stored check
 * positions, plus an outline of each hitbox, then the controllable id text. The hitboxes are in
 * world coordinates, so render shifts the origin back by the block position before drawing the
 * lines and shifts it forward again afterwards.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.tileentity.DetectorTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.DetectorDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DetectorTileEntityRenderer extends WrapperTileEntityRenderer {

    public DetectorTileEntityRenderer() {
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);

        DetectorTileEntity detectorTileEntity = (DetectorTileEntity) tileEntity;
        DetectorDataObject detector = detectorTileEntity.getDetectorDataObject();
        // Without a data object nothing is drawn, not even the id text.
        if (detector == null)
            return;

        if (!ClientData.shouldNodesRender())
            return;

        // With no check positions only the id text is drawn.
        if (!detector.checkPositions.isEmpty()) {
            List<BlockPos> checkPositions = new ArrayList<>();
            for (Vector3iDataObject dO : detector.checkPositions)
                checkPositions.add(new BlockPos(dO.toVector3i()));

            BlockPos blockPos = tileEntity.getPosition();
            // Makes the origin the world origin so the absolute hitbox coordinates line up. The
            // matching translate below has to stay exactly opposite, since no push or pop is used.
            RenderSystem.translate(this, -blockPos.getX(), -blockPos.getY(), -blockPos.getZ());
            renderDetectorLines(this, detectorTileEntity.getPosition(), checkPositions, detector.isZoneDetection, new Color4f(1, 0.65f, 0, 1));
            RenderSystem.translate(this, blockPos.getX(), blockPos.getY(), blockPos.getZ());
        }

        // A null offset places the text from the unshifted block origin.
        TileEntityRenderUtil.tryRenderControllableIdText(this, detector.controllableId, null);
    }

    private void renderDetectorLines(Renderer renderer, BlockPos blockPos, List<BlockPos> checkPositions, boolean isZoneDetection, Color4f lineColor) {
        // Adding 0.5 to each axis gives the centre of the detector block, where every line starts.
        Vector3d detectorPosition = new Vector3d(blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5);

        RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);
        Set<AxisAlignedBB> hitboxes = Detector.calculateCheckHitboxes(checkPositions, isZoneDetection);
        for (AxisAlignedBB bb : hitboxes) {
            RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, detectorPosition, bb.getCenter(), RenderProperties.of(lineColor));
            RenderUtil.renderLineBox(renderer, RenderMode.DEPTH_COLOR, bb, RenderProperties.of(lineColor));
        }
        RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
