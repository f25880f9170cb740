package com.synotor.trafficsim.client.render.worldrenderers;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.ISimpleRenderer;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.RenderWorld;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.Color4f;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.List;

/**
 * DetectorWorldRenderer. Renders the detection line(s) and boxes from the detector at its origin to the detected positions or zones.
 */
public class DetectorRenderer extends PosConnectorWorldRenderer {

    private static final Color4f lineColor = new Color4f(1.0F, 0.65F, 0.0F, 1.0F);

    private boolean isZoneDetection;

    public DetectorRenderer(BlockPos origin) {
        super(origin);
    }

    public DetectorRenderer(BlockPos origin, boolean isZoneDetection, List<List<BlockPos>> positions) {
        super(origin, positions);
        this.isZoneDetection = isZoneDetection;
    }

    /**
     * Renders the detection lines for the DetectorRenderer at the given origin block(s).
     * 
     * @param renderer Renderer to render things with
     * @param partialTicks deltaTime between ticks
     */
    public void render(ISimpleRenderer renderer, float partialTicks) {
        if(positions.isEmpty())
            return;
        Vector3d offset = ClientHelper.getCameraPostion();
        RenderSystem.translate(renderer, -offset.x, -offset.y, -offset.z);
        renderDetectorLines(renderer, getOrigin(), positions.get(0), isZoneDetection);
        RenderSystem.translate(renderer, offset.x, offset.y, offset.z);
    }

    /**
     * Renders the detector lines for a detector based on the given blockPos, a list of node positions and whether or not this is a zone detection.
     * @param renderer Rendered to render things with
     * @param blockPos BlockPos to use as the origin
     * @param nodes List of node positions; in zone detection, consecutive pairs are the corners of a zone
     * @param isZoneDetection Whether or not this is a zone detection rather than a single position detection
     */
    public static void renderDetectorLines(ISimpleRenderer renderer, BlockPos blockPos, List<BlockPos> nodes, boolean isZoneDetection) {
        Vector3d detectorPosition = new Vector3d(blockPos.getX() + 0.5D, blockPos.getY() + 0.5D, blockPos.getZ() + 0.5D);
        if(isZoneDetection && nodes.size() % 2 == 0) {
            for(int i = 0; i < nodes.size(); i += 2) {
                BlockPos[] minMax = MathUtil.createMinMax(nodes.get(i), nodes.get(i+1));
                RenderWorld.renderLine(renderer, detectorPosition, new Vector3d(minMax[0].getX(), minMax[0].getY(), minMax[0].getZ()).add(new Vector3d((minMax[1].getX() - minMax[0].getX())/2.0F, (minMax[1].getY()-minMax[0].getY())/2.0F, (minMax[1].getZ()-minMax[0].getZ())/2.0F)), lineColor, 2);
                RenderWorld.renderLineBox(renderer, new AxisAlignedBB(minMax[0].getX(), minMax[0].getY(), minMax[0].getZ(), minMax[1].getX(), minMax[1].getY(), minMax[1].getZ()), lineColor, 2);
            }
        } else {
            for(BlockPos node : nodes) {
                RenderWorld.renderLine(renderer, detectorPosition, new Vector3d(node.getX() + 0.5D, node.getY() + 0.5D, node.getZ() + 0.5D), lineColor, 2);
                RenderWorld.renderLineBox(renderer, new AxisAlignedBB(node.getX(), node.getY(), node.getZ(), node.getX() + 1, node.getY() + 1, node.getZ() + 1), lineColor, 2);
            }
        }
    }

    @Override
    public void encode(PacketBuffer buffer) {
        super.encode(buffer);
        buffer.writeBoolean(isZoneDetection);
    }

    @Override
    protected void _decode(PacketBuffer buffer) {
        super._decode(buffer);
        isZoneDetection = buffer.readBoolean();
    }
}
