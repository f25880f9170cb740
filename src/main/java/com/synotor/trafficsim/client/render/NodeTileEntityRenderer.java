/*
 * Draws a traffic node block and the roads leaving it. Road models are drawn whenever node data
 * exists. When node rendering is on, it also draws a speed-limit sign and name near the player,
 * the node model, lane lines for each outgoing segment, and lines to the traffic lights and yield
 * nodes this node gives way to. Road segments and connection lines use world coordinates, so the
 * block-relative frame is translated back by the block position before those passes. The static
 * highLightRoadSegment picks one segment to draw in yellow.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.ObjectRenderer;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.client.model.Models;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.simulation.pathing.Lane;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldNode;
import com.synotor.trafficsim.simulation.roads.RoadType;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.text.TSColors;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.YieldNodeDataObject;

import java.util.Arrays;
import java.util.List;

public class NodeTileEntityRenderer extends WrapperTileEntityRenderer {

    private static final WrapperResourceLocation SPEED_LIMIT_SIGN_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/block/speed_limit_sign.png");

    /**
     * Shared across all node renderers; the outgoing segment equal to it gets yellow centre and
     * expanse colours.
     */
    public static RoadSegment highLightRoadSegment = null;

    public NodeTileEntityRenderer() {
        super(null);
    }

    @Override
    public void render(WrapperTileEntity tileEntity) {
        super.render(tileEntity);

        NodeTileEntity nodeTileEntity = (NodeTileEntity) tileEntity;
        NodeDataObject node = nodeTileEntity.getNodeDataObject();
        // Without node data a new Transform stands in, so later code reads the offset without a
        // null check.
        Transform nodeOffset = node != null ? node.getOffset() : new Transform();
        BlockPos blockPos = nodeTileEntity.getPosition();

        if (ClientData.shouldNodesRender()) {
            if (node != null) {
                // Moves into the node's offset frame for the sign and name; the matching negative
                // translate after the model restores the frame before the road passes.
                RenderSystem.translate(this, nodeOffset.xOffset, nodeOffset.yOffset, nodeOffset.zOffset);
                WrapperPlayer player = ClientHelper.getPlayer();
                double distanceToNodeSqr = player.distanceToSqr(blockPos.getX(), blockPos.getY(), blockPos.getZ());
                // This is a squared limit, about 316 blocks; the name below uses 200, about 14
                // blocks.
                double maxDistanceSqr = 100000.0;
                if (distanceToNodeSqr <= maxDistanceSqr) {
                    renderSpeedLimit(node, player, distanceToNodeSqr, maxDistanceSqr);
                }
                if (distanceToNodeSqr <= 200.0 && !node.name.isEmpty()) {
                    RenderUtil.renderFloatingText(this, Arrays.asList(node.name), new Vector3d(0.5, 1.75, 0.5), 1.5f, false, true);
                }
            }

            if (Models.NODE != null && !ClientData.getPlacementHelper().shouldBlockHide(blockPos)) {
                boolean renderBlack = false;
                // While an inspection with NEXT_NODES is active, every node is drawn near black
                // unless its position is one of the listed next nodes.
                if (ClientData.getInspection() != null && ClientData.getInspection().hasEntryOfType(InspectionEntryType.NEXT_NODES)) {
                    renderBlack = true;
                    InspectionEntry nextNodes = ClientData.getInspection().getEntry(InspectionEntryType.NEXT_NODES);
                    for (int i = 0; i < nextNodes.getDataSize(); i++) {
                        if (nextNodes.asObject(i).equals(blockPos)) {
                            renderBlack = false;
                            break;
                        }
                    }
                }
                Color4f nodeRenderColor = renderBlack ? new Color4f(0.1f, 0.1f, 0.1f, 1) : new Color4f(1, 1, 1, 1);

                // With node data the yaw comes from the node offset, otherwise from the block
                // rotation; both are shifted by 180 and negated when applied.
                float nodeModelRotation = node != null ? nodeOffset.yRotation - 180 : TrafficNodeBlock.blockRotationToYaw(nodeTileEntity.getBlockState().getRotation()) - 180;
                RenderSystem.push(this);
                // Moving to (0.5, 0, 0.5) first makes the rotation turn about the block's centre
                // instead of its corner.
                RenderSystem.translate(this, 0.5, 0, 0.5);
                RenderSystem.rotateDegreesY(this, -nodeModelRotation);
                ObjectRenderer.renderRawModel(this, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                        RenderProperties.of(nodeRenderColor, new WrapperResourceLocation("trafficsim", "textures/block/" + nodeTileEntity.getBlockState().getBlock().wrapperBlockProperties.name + ".png"))
                                .packedLight(15728800),
                        Models.NODE);
                RenderSystem.pop(this);
            }

            if (node != null) {
                RenderSystem.translate(this, -nodeOffset.xOffset, -nodeOffset.yOffset, -nodeOffset.zOffset);
            }
        }

        if (node == null) return;

        // Road segments hold world positions, so the origin is moved from the block to world zero
        // and put back after the roads are drawn.
        RenderSystem.translate(this, -blockPos.getX(), -blockPos.getY(), -blockPos.getZ());
        renderRoads(this, nodeTileEntity.getOrCreateClientSideOutgoingRoadSegments());
        RenderSystem.translate(this, blockPos.getX(), blockPos.getY(), blockPos.getZ());

        if (ClientData.shouldNodesRender()) {
            // This translate is not undone here, so the lane lines and all connection lines below
            // are given in world coordinates.
            RenderSystem.translate(this, -blockPos.getX(), -blockPos.getY(), -blockPos.getZ());
            for (RoadSegment roadSegment : nodeTileEntity.getOrCreateClientSideOutgoingRoadSegments()) {
                // Expanse and text need the player close enough, as RoadSegmentRenderer decides;
                // the centre line follows only the render setting.
                boolean renderDetails = RoadSegmentRenderer.shouldDetailsRender(roadSegment, ClientHelper.getPlayer().getX(), ClientHelper.getPlayer().getZ());
                RoadSegmentRenderer.Properties renderProperties = new RoadSegmentRenderer.Properties()
                        .setRenderExpanse(renderDetails && ClientData.getRenderSettings().renderLaneExpanse)
                        .setRenderCenter(ClientData.getRenderSettings().renderLaneCenterLine)
                        .setRenderText(renderDetails);

                if (highLightRoadSegment != null && highLightRoadSegment.equals(roadSegment)) {
                    renderProperties.setCenterColorSupplier(rs -> new Color4f[]{ TSColors.BRIGHT_YELLOW });
                    renderProperties.setExpanseColorSupplier(yaw -> TSColors.BRIGHT_YELLOW);
                }

                // Positions are passed through unchanged because the frame is already at world
                // zero.
                RenderUtil.renderRoadSegment(roadSegment, this, vec -> vec, renderProperties);
            }

            // Lines are drawn only when there is something to link to or the node is moved away
            // from its block.
            if (!node.yieldNodes.isEmpty() || !node.trafficLightsToYieldTo.isEmpty() || !nodeOffset.isEmpty()) {
                Vector3d nodeCenterHigh = nodeCenterHigh(blockPos, nodeOffset);

                // One LINES batch holds the offset line and every connection line, and the two
                // connection helpers only draw into it.
                RenderSystem.LINES.begin(this, RenderMode.DEPTH_COLOR);
                // The orange line runs from the offset node's base, one below its raised centre,
                // to the bottom centre of its block, showing the offset.
                RenderSystem.LINES.draw(this, RenderMode.DEPTH_COLOR, nodeCenterHigh.subtract(0, 1, 0), new Vector3d(blockPos.getX() + 0.5, blockPos.getY(), blockPos.getZ() + 0.5), RenderProperties.of(TSColors.ORANGE));

                if (ClientData.getRenderSettings().renderNodeConnections) {
                    for (Vector3iDataObject yieldObj : node.trafficLightsToYieldTo)
                        renderTrafficLightConnection(this, nodeCenterHigh, yieldObj.x, yieldObj.y, yieldObj.z);

                    for (YieldNodeDataObject dO : node.yieldNodes)
                        renderYieldConnection(this, nodeCenterHigh, dO.toYieldNode());
                }

                RenderSystem.LINES.end(this, RenderMode.DEPTH_COLOR);
            }
        }
    }

    /**
     * The point one block above the node's block centre, moved by the node's offset: where its
     * connection lines start.
     */
    public static Vector3d nodeCenterHigh(BlockPos blockPos, Transform nodeOffset) {
        return new Vector3d(blockPos.getX() + nodeOffset.xOffset + 0.5, blockPos.getY() + nodeOffset.yOffset + 1, blockPos.getZ() + nodeOffset.zOffset + 0.5);
    }

    /**
     * Draws the link from a node to a traffic light it yields to, at (x, y, z). Only draws; any
     * LINES begin and end are left to the caller.
     */
    public static void renderTrafficLightConnection(Renderer renderer, Vector3d nodeCenterHigh, int x, int y, int z) {
        Vector3d yieldObjCenterHigh = new Vector3d(x + 0.5, y + 1, z + 0.5);
        // The midpoint splits the line into a red half at the node and a green half at the light;
        // a node centre at (0,1,0) and a light at (4,1,0) split at (2,1,0).
        Vector3d center = yieldObjCenterHigh.subtract(nodeCenterHigh).multiply(0.5, 0.5, 0.5).add(nodeCenterHigh);
        RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, nodeCenterHigh, center, RenderProperties.of(TSColors.CHRISTMAS_RED));
        RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, center, yieldObjCenterHigh, RenderProperties.of(TSColors.EMERALD_GREEN));
    }

    /**
     * Draws the link from a node to a node it yields to, in the yield type's colours. Only draws;
     * any LINES begin and end are left to the caller.
     */
    public static void renderYieldConnection(Renderer renderer, Vector3d nodeCenterHigh, YieldNode yieldNode) {
        Vector3d lastPos = nodeCenterHigh;
        // The line is cut into one equal part per colour, each starting where the last ended; with
        // 3 colours the points fall at 1/3, 2/3 and the full length.
        double factor = 1d / Double.valueOf(yieldNode.getYieldData().getYieldType().getColors().length);
        for (int i = 0; i < yieldNode.getYieldData().getYieldType().getColors().length; i++) {
            Color4f color = yieldNode.getYieldData().getYieldType().getColors()[i];
            Vector3d currentPos = new Vector3d(yieldNode.getPosition().getX() + 0.5, yieldNode.getPosition().getY() + 1, yieldNode.getPosition().getZ() + 0.5).subtract(nodeCenterHigh)
                    .multiply((i + 1) * factor, (i + 1) * factor, (i + 1) * factor).add(nodeCenterHigh);
            RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, lastPos, currentPos, RenderProperties.of(color));
            lastPos = currentPos;
        }
    }

    /**
     * Places road model pieces along every lane of each segment that has a road type with a model,
     * using world coordinates.
     */
    public static void renderRoads(Renderer renderer, List<RoadSegment> roadSegments) {
        for (RoadSegment roadSegment : roadSegments) {
            RoadType roadType = roadSegment.getRoadType();
            if (roadType == null || !roadType.hasModel()) continue;
            for (int h = 0; h < roadSegment.getNumberLanes(); h++) {
                Lane lane = roadSegment.getLaneByIndex(h);
                double length = lane.length();
                // Pieces are spaced at 99% of the model length before the remainder is spread out.
                double roadTypeLength = roadType.length * 0.99;
                // Lane length 10 with model length 3 gives 2.97 per piece, 3 parts, a rest of
                // 1.09, a spacing of about 3.333 and a limit of 4.
                int parts = (int) (length / roadTypeLength);
                double rest = length % roadTypeLength;
                double segmentLength = roadTypeLength + rest / parts;
                // Since the loop starts at 1, limit - 1 pieces are drawn; in the example that
                // gives 3 pieces at fractions 1/3, 2/3 and 1. A lane shorter than one piece gets
                // limit 1 and no piece.
                int limit = parts + (rest != 0 ? 1 : 0);

                float prevAngle = -1;
                for (int i = 1; i < limit; i++) {
                    // The fraction along the lane is i times the spacing divided by the lane
                    // length; a null location ends this lane early.
                    Location loc = lane.getLocation((float) (i * segmentLength / length));
                    if (loc == null) break;
                    // The last piece takes the end node's yaw, so it lines up with the segment's
                    // end.
                    if (i + 1 == limit) loc.setYaw(roadSegment.getSecondNode().getYaw());
                    // The turn from the previous piece selects the model variant, and the first
                    // piece uses 0.
                    float angleDifference = prevAngle != -1 ? MathUtil.angleDifferenceDegrees(prevAngle, loc.getYaw()) : 0;
                    RenderSystem.translate(renderer, loc.getX(), loc.getY(), loc.getZ());
                    RenderSystem.rotateDegreesY(renderer, -loc.getYaw());
                    RenderSystem.rotateDegreesX(renderer, loc.getPitch());
                    ModelStack model = roadType.getModel(angleDifference);
                    for (ModelGroup modelPart : model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER)) {
                        TSTexture texture = roadType.getTexture(model);
                        ObjectRenderer.renderRawModel(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
                                RenderProperties.of()
                                        .texture(new WrapperResourceLocation(texture.getPack(), "textures/road/" + texture.getLocation())),
                                modelPart.getRenderableObjects());
                    }
                    // The inverse steps run in reverse order to undo this piece's transform
                    // without a push and pop, so the next piece starts from the same frame.
                    RenderSystem.rotateDegreesX(renderer, -loc.getPitch());
                    RenderSystem.rotateDegreesY(renderer, loc.getYaw());
                    RenderSystem.translate(renderer, -loc.getX(), -loc.getY(), -loc.getZ());
                    prevAngle = loc.getYaw();
                }
            }
        }
    }

    private void renderSpeedLimit(NodeDataObject node, WrapperPlayer player, double distanceToPlayerSqr, double maxDistanceSqr) {
        Color4f renderColor;
        double rawSpeedLimit;

        // A manual limit wins in green, then a generated one in yellow; with neither, the sign is
        // red and shows 0.
        if (node.speedLimitKMH > 0) {
            renderColor = TSColors.EMERALD_GREEN;
            rawSpeedLimit = node.speedLimitKMH;
        } else if (node.generatedSpeedLimitKMH != null && node.generatedSpeedLimitKMH.getSpeedLimitKMH() > 0) {
            renderColor = TSColors.BRIGHT_YELLOW;
            rawSpeedLimit = node.generatedSpeedLimitKMH.getSpeedLimitKMH();
        } else {
            renderColor = TSColors.CHRISTMAS_RED;
            rawSpeedLimit = 0;
        }

        // The limit is converted from km/h to the chosen speed unit and rounded to a whole number.
        int speedLimit = (int) MathUtil.round(ClientData.getUsedSpeedType().fromKMH(rawSpeedLimit), 0);

        RenderSystem.push(this);

        // The sign stays fully opaque up to 80% of the squared limit, then fades linearly to 0 at
        // the limit; with 100000, a squared distance of 90000 gives 1 - 10000/20000 = 0.5.
        float alpha = (float) (1 - (Math.max(maxDistanceSqr * 0.8, distanceToPlayerSqr) - (maxDistanceSqr * 0.8)) / (maxDistanceSqr * 0.2));
        renderColor = renderColor.withAlpha(alpha);

        // render sign quad
        float scale = 0.4f;
        float x = 0.5f, y = 1.2f, z = 0.5f;
        RenderSystem.push(this);
        // These steps turn the sign by the player's yaw and pitch so it faces the player.
        RenderSystem.translate(this, x, y + 0.5 * scale, z + (-z * scale + 0.5 * scale));
        RenderSystem.rotateDegreesY(this, 270 - player.getYRot());
        RenderSystem.rotateDegreesZ(this, -player.getXRot());
        RenderSystem.translate(this, 0, 0.5 * scale, -0.5 * scale);
        RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_DEPTH_TEXTURE);
        // The quad lies in the local YZ plane and is 0.4 on each side.
        RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_DEPTH_TEXTURE, RenderProperties.of(renderColor, SPEED_LIMIT_SIGN_TEXTURE),
                new Vertex(0, -1 * scale, 0).uv(1, 1),
                new Vertex(0, -1 * scale, 1 * scale).uv(1, 0),
                new Vertex(0, 0, 1 * scale).uv(0, 0),
                new Vertex(0, 0, 0).uv(0, 1));
        RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_DEPTH_TEXTURE);
        RenderSystem.pop(this);

        // render number
        scale *= 0.5;
        RenderSystem.push(this);
        // Scaling by 1/16 of the scale turns font pixels into block units, which is why the
        // positions below are multiplied by 16 / scale; x = 0.5 becomes 40.
        RenderSystem.scale(this, 0.0625f * scale, 0.0625f * scale, 0.0625f * scale);
        float numberDigits = String.valueOf(speedLimit).length();
        // Each digit counts as 5 pixels with a 1-pixel gap between digits, so "120" is 17 pixels
        // wide.
        float numberWidthPixels = numberDigits * 5 + (numberDigits - 1);

        float textX = 16 / scale * x;
        float textY = 16 / scale * (y + (0.5f * scale) * 2);
        float textZ = 16 / scale * z;
        // The text is shifted 0.2 scaled units against the look direction.
        Vector3d textToPlayer = player.getLookAngle().normalize().multiply(-0.2, -0.2, -0.2);
        RenderSystem.translate(this, textX + textToPlayer.x, textY + textToPlayer.y, textZ + textToPlayer.z);
        RenderSystem.rotateDegreesY(this, -player.getYRot());
        RenderSystem.rotateDegreesX(this, player.getXRot());
        RenderSystem.rotateDegreesZ(this, 180);
        // Half the width and 3.5 pixels of height centre the text on the anchor.
        RenderSystem.translate(this, -numberWidthPixels / 2f, -3.5, 0);
        FontSystem.drawString(this, TextBuilder.of(TextColor.BLACK).text("" + speedLimit), TextProperties.of().shadow(false));
        RenderSystem.pop(this);
        // This pop closes the outer push taken before the sign, restoring the node-offset frame
        // for the caller.
        RenderSystem.pop(this);
    }

    /**
     * Roads and lines can reach far beyond the block, so it is drawn even when the block itself is
     * out of view.
     */
    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
