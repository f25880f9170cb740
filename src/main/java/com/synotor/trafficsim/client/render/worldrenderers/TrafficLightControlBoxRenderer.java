/*
 * Draws straight lines in a fixed colour from a control box's block centre to each position in the
 * first position list. It works in world coordinates shifted by the camera position. The positions
 * and a trailing boolean flag travel through the packet format inherited from
 * PosConnectorWorldRenderer.
 */
package com.synotor.trafficsim.client.render.worldrenderers;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.ISimpleRenderer;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.RenderWorld;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.Color4f;

import java.util.List;

public class TrafficLightControlBoxRenderer extends PosConnectorWorldRenderer {

    private static final Color4f lineColor = new Color4f(1.0F, 0.65F, 0.0F, 1.0F);

    private boolean isZoneDetection;

    public TrafficLightControlBoxRenderer(BlockPos origin) {
        super(origin);
    }

    public TrafficLightControlBoxRenderer(BlockPos origin, List<List<BlockPos>> positions) {
        super(origin, positions);
    }

    @Override
    public void render(ISimpleRenderer renderer, float partialTicks) {
        // Nothing is drawn until a list exists, and only the first list is used.
        if(positions.isEmpty())
            return;
        Vector3d offset = ClientHelper.getCameraPostion();
        // Translating by the negated camera position lets absolute block coordinates be drawn, and
        // the opposite translate afterwards restores the renderer's transform.
        RenderSystem.translate(renderer, -offset.x, -offset.y, -offset.z);
        renderLines(renderer, getOrigin(), positions.get(0));
        RenderSystem.translate(renderer, offset.x, offset.y, offset.z);
    }

    public static void renderLines(ISimpleRenderer renderer, BlockPos blockPos, List<BlockPos> connectedPositions) {
        // Lines join block centres, so origin 0, 64, 0 starts at 0.5, 64.5, 0.5.
        Vector3d controllerPosition = new Vector3d(blockPos.getX() + 0.5D, blockPos.getY() + 0.5D, blockPos.getZ() + 0.5D);
        for(BlockPos trafficLight : connectedPositions)
            RenderWorld.renderLine(renderer, controllerPosition, new Vector3d(trafficLight.getX() + 0.5D, trafficLight.getY() + 0.5D, trafficLight.getZ() + 0.5D), lineColor, 2);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        super.encode(buffer);
        // The flag follows the position lists written by super.encode.
        buffer.writeBoolean(isZoneDetection);
    }

    @Override
    protected void _decode(PacketBuffer buffer) {
        super._decode(buffer);
        // The flag must be read after super._decode, matching encode, or later fields would be
        // misread.
        isZoneDetection = buffer.readBoolean();
    }
}
