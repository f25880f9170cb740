/*
 * Draws the client-side world overlays for each frame after the world has been rendered. The event
 * method shifts the renderer by the negative camera position so that every helper can draw in
 * plain world coordinates, and it undoes that shift at the end. In between it draws, in order:
 * previews for the held tool (position connector, road builder, road painter), the stored road
 * paint near the player, the placement helper preview, the static highlight box, optional debug
 * hitboxes, and the collision data of the vehicle under inspection. State is shared through
 * ClientData (inspection results, the cached road builder block pattern, the save-chunk cache) and
 * through the cached vertex data stored on finalized RoadPaint objects.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.WrapperRenderWorldLastEvent;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.item.ItemPosConnector;
import com.synotor.trafficsim.item.ItemRoadBuilder;
import com.synotor.trafficsim.item.ItemRoadPainter;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.collision.CollisionFrame;
import com.synotor.trafficsim.simulation.collision.CollisionPath;
import com.synotor.trafficsim.simulation.collision.CylinderBB;
import com.synotor.trafficsim.simulation.collision.EntityMO;
import com.synotor.trafficsim.simulation.collision.MotionState;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.data.TSChunk;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.simulation.inspection.ObstacleInspectionData;
import com.synotor.trafficsim.simulation.inspection.VehicleInspectionData;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.decisionmaking.states.DecisionBlockState;
import com.synotor.trafficsim.simulation.roads.BlockPattern;
import com.synotor.trafficsim.simulation.roads.RoadBuilderInfo;
import com.synotor.trafficsim.simulation.roads.paint.BezierDesign;
import com.synotor.trafficsim.simulation.roads.paint.ImageDesign;
import com.synotor.trafficsim.simulation.roads.paint.LineDesign;
import com.synotor.trafficsim.simulation.roads.paint.LineDesignRenderHelper;
import com.synotor.trafficsim.simulation.roads.paint.PaintDesign;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaint;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaintType;
import com.synotor.trafficsim.simulation.roads.paint.RoadPainterInfo;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringUtil;
import com.synotor.trafficsim.util.text.TSColors;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class OnRenderWorldLast implements WrapperRenderWorldLastEvent {

    /**
     * Read on each frame; while it is non-null, a one-block orange line box is drawn at this
     * position, and setting it back to null removes the box.
     */
    public static BlockPos highLightPos; //global position that gets highlighted in the world

    static {
        highLightPos = null;
    }

    /**
     * Runs once per rendered frame. Every RenderSystem.translate made here is paired with an
     * opposite translate, so the renderer leaves in the same state it arrived in. Helpers that
     * take world coordinates rely on the camera shift applied first.
     */
    @Override
    public void event(WrapperWorld world, Renderer renderer, float partialTicks) {

        WrapperPlayer player = ClientHelper.getPlayer();
        Vector3d offset = ClientHelper.getCameraPostion();

        // From here on, world coordinates map straight onto render space. The shift is reversed by
        // the matching translate at the very end of the method.
        RenderSystem.translate(renderer, -offset.x, -offset.y, -offset.z);

        WrapperItemStack mainHandItem = player.getMainHandItem();
        // The connector preview is drawn only when the held item is an ItemPosConnector whose tag
        // holds the clicked positions. Each stored long is turned back into a BlockPos by
        // BlockPos.of.
        if (mainHandItem != null &&
                mainHandItem.getItem() instanceof ItemPosConnector &&
                mainHandItem.getTag() != null &&
                mainHandItem.getTag().contains("clicked_positions")) {

            ItemPosConnector item = (ItemPosConnector) mainHandItem.getItem();
            List<BlockPos> clickedPositions = new ArrayList<>();
            for (long l : mainHandItem.getTag().getLongArray("clicked_positions")) {
                clickedPositions.add(BlockPos.of(l));
            }
            // The indicator draws only when exactly one position has been clicked. The item
            // supplies the distance limit that turns the line red.
            renderPosConnectorConnectionIndicator(renderer, clickedPositions, 0, item.getMaxConnectionDistance());

        }

        RoadBuilderInfo roadBuilderInfo = null;

        if (mainHandItem != null &&
                mainHandItem.getItem() instanceof ItemRoadBuilder &&
                mainHandItem.getTag() != null &&
                mainHandItem.getTag().contains("road_builder_info")) {

            // Only an ItemRoadBuilder with a road_builder_info compound yields an info object. Any
            // other item leaves it null.
            roadBuilderInfo = RoadBuilderInfo.fromNBT(mainHandItem.getTag().getCompound("road_builder_info"));

        }

        // Called even when the info is null. In that case the cached block pattern, if there is
        // one, is kept and still drawn, because renderRoadBuilder reuses the cache whenever no
        // info is given.
        renderRoadBuilder(renderer, partialTicks, roadBuilderInfo);

        RoadPainterInfo roadPainterInfo = null;

        if (mainHandItem != null &&
                mainHandItem.getItem() instanceof ItemRoadPainter &&
                mainHandItem.getTag() != null &&
                mainHandItem.getTag().contains("painter_info")) {

            // The painter info is read from the painter_info compound, in the same way as the road
            // builder info.
            roadPainterInfo = RoadPainterInfo.fromNBT(mainHandItem.getTag().getCompound("painter_info"));

        }

        // Stored paint is drawn on every frame whatever the player holds. The painter info only
        // matters here for its remove radius, which tints paint inside the removal area red.
        renderRoadPaint(roadPainterInfo,world, renderer, partialTicks);
        if (roadPainterInfo != null) {
            // The cursor preview and the in-progress paint are drawn only while a painter with
            // info is held.
            renderRoadPainter(renderer, partialTicks, roadPainterInfo);
        }

        renderPlacementHelper(renderer);

        if (highLightPos != null) {

            // The box spans exactly one block, from the block's minimum corner to that corner plus
            // one on each axis.
            AxisAlignedBB highLightPosBB = new AxisAlignedBB(
                    highLightPos.getX(), highLightPos.getY(), highLightPos.getZ(),
                    highLightPos.getX() + 1, highLightPos.getY() + 1, highLightPos.getZ() + 1);

            RenderUtil.renderLineBox(renderer, RenderMode.DEPTH_COLOR, highLightPosBB, RenderProperties.of().color(TSColors.ORANGE));

        }

        // Debug hitboxes draw only while the client's hitbox display is switched on. Entities are
        // searched within 50 blocks of the player's bounding box in every direction.
        if (ClientHelper.shouldRenderHitBoxes()) {

            int bbsRendered = 0;

            // The player is passed as the entity to exclude only in first person, so the player's
            // own box is not drawn around the camera. In third person null is passed instead.
            for (WrapperEntity entity : world.getEntities(ClientHelper.isInFirstPerson() ? player : null,
                    player.getBoundingBox().expand(50, 50, 50), null)) {

                // The check runs before the counter is incremented, so up to 51 entities get
                // boxes: the counter takes the values 0 to 50 before the break triggers.
                if (bbsRendered > 50) break;
                // Only entities that can act as obstacles, or that are vehicles, get boxes.
                if (!EntityMO.canEntityBeObstacle(entity) && !(entity instanceof VehicleEntity)) continue;

                int bbIndex = 0;
                Color4f bbColor = getBBColor(entity);
                // Whatever color getBBColor picks, its alpha is forced to 0.5 so that the
                // cylinders stay see-through.
                bbColor = new Color4f(bbColor.getRed(), bbColor.getGreen(), bbColor.getBlue(), 0.5f);

                // The per-tick movement, scaled by partialTicks, is applied as a translation so
                // that boxes follow the entity between ticks. Every way out of this loop body must
                // undo this translation.
                double eox = (entity.getX() - entity.getXOld()) * partialTicks;
                double eoy = (entity.getY() - entity.getYOld()) * partialTicks;
                double eoz = (entity.getZ() - entity.getZOld()) * partialTicks;

                RenderSystem.translate(renderer, eox, eoy, eoz);

                //==-- render obstacle data... --==//

                ObstacleInspectionData obstacleInspectionData = obstacleInspectionDataFromEntity(entity);

                // Floating text is drawn only for entities the current inspection lists as known
                // obstacles.
                if (obstacleInspectionData != null) {
                    renderFloatingObstacleInfo(renderer, entity, obstacleInspectionData);
                }

                //==-- ... render collision bb --==//

                double eWidth = entity.getBbWidth();
                // A plain entity gets a square footprint: its length is set equal to its bounding
                // box width.
                double eLength = eWidth;
                double eHeight = entity.getBbHeight();

                // For vehicles, the vehicle type's dimensions replace the entity's own bounding
                // box.
                if (entity instanceof VehicleEntity) {
                    VehicleType vehicleType = ((VehicleEntity) entity).getVehicleType();

                    if (vehicleType == null) {
                        // Leaving early must undo the motion translation. Otherwise every later
                        // entity and the final camera restore would be offset by it.
                        RenderSystem.translate(renderer, -eox, -eoy, -eoz);
                        continue;
                    }

                    eWidth = vehicleType.width;
                    eLength = vehicleType.length;
                    eHeight = vehicleType.height;

                    //render trailers
                    for (Trailer trailer : ((VehicleEntity) entity).getTrailers()) {

                        for (CylinderBB bb : CylinderBB.fromBounds(trailer.getLocation(),
                                trailer.getTrailerType().width,
                                trailer.getTrailerType().length,
                                trailer.getTrailerType().height)) {

                            // Every even-indexed cylinder is lifted by 0.005 for the draw and
                            // lowered again afterwards, so that the caps of neighbouring cylinders
                            // do not lie in the same plane. bbIndex keeps counting from the
                            // trailers into the main body, so the alternation runs across both.
                            if (bbIndex%2 == 0) RenderSystem.translate(renderer, 0, 0.005, 0);
                            renderCylinderBB(renderer, bb, bbColor);
                            if (bbIndex%2 == 0) RenderSystem.translate(renderer, 0, -0.005, 0);
                            bbIndex++;

                        }

                    }

                }

                //render actual obstacle
                for (CylinderBB bb : CylinderBB.fromBounds(
                        new Location(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot()),
                        eWidth, eLength, eHeight)) {

                    // The main body is split into cylinders from its position, yaw and pitch.
                    // These continue the same even and odd lift pattern as the trailer cylinders
                    // above.
                    if (bbIndex%2 == 0) RenderSystem.translate(renderer, 0, 0.005, 0);
                    renderCylinderBB(renderer, bb, bbColor);
                    if (bbIndex%2 == 0) RenderSystem.translate(renderer, 0, -0.005, 0);
                    bbIndex++;

                }

                // Undoes the motion translation applied at the start of this iteration.
                RenderSystem.translate(renderer, -eox, -eoy, -eoz);

                // Counted only for entities that reach this point. A vehicle with no type leaves
                // through the continue above and is not counted.
                bbsRendered++;

            }

        }

        //inspected vehicle boxes
        if (ClientData.getInspection() != null && ClientData.getInspection().getSubject().getVehicleId() != -1) {

            // A vehicle id of -1 means the inspection subject has no vehicle, so there are no
            // paths or hitboxes to show. Collision paths are drawn even when hitbox display is
            // off, while the server-side hitbox needs it on.
            renderInspectedVehicleCollisionPaths(renderer);

            if (ClientHelper.shouldRenderHitBoxes()) {

                renderInspectedVehicleHitbox(renderer);

            }

        }

        // Reverses the camera translation applied at the start of the event.
        RenderSystem.translate(renderer, offset.x, offset.y, offset.z);

    }

    /**
     * Returns the known-obstacle inspection record whose identifier matches
     * Obstacle.identifierFrom(entity), found by a linear scan of the KNOWN_OBSTACLE entry. It
     * returns null when there is no inspection, when the inspection has no such entry, or when
     * nothing matches.
     */
    private ObstacleInspectionData obstacleInspectionDataFromEntity(WrapperEntity entity) {

        if (ClientData.getInspection() != null && ClientData.getInspection().hasEntryOfType(InspectionEntryType.KNOWN_OBSTACLE)) {

            String obstacleId = Obstacle.identifierFrom(entity);
            InspectionEntry entry = ClientData.getInspection().getEntry(InspectionEntryType.KNOWN_OBSTACLE);

            for (int i = 0; i < entry.getDataSize(); i++) {

                ObstacleInspectionData obstacleInspectionData = (ObstacleInspectionData) entry.asObject(i);

                if (obstacleInspectionData.getObstacleId().equals(obstacleId)) return obstacleInspectionData;

            }

            return null;

        } else return null;

    }

    /**
     * Builds the lines of text shown above an inspected obstacle and draws them 5.0 in scale above
     * the entity. Decision lines, the path recalculation bar, the block position and the obstacle
     * id appear only when advanced inspection data is switched on. Those decision lines also need
     * vehicle data. At most one motion label is added in every case.
     */
    private void renderFloatingObstacleInfo(Renderer renderer, WrapperEntity entity, ObstacleInspectionData obstacleInspectionData) {

        List<String> obstacleInfo = new ArrayList<>();

        if (ClientData.getRenderSettings().renderAdvancedInspectionData && obstacleInspectionData.getVehicleInspectionData() != null) {

            VehicleInspectionData vehicleInspectionData = obstacleInspectionData.getVehicleInspectionData();

            if (!vehicleInspectionData.getDecisions().isEmpty()) {

                // Decisions are walked from last to first, and each decision's reasons are
                // appended before its numbered name, so the list is filled in reverse reading
                // order. With two decisions the list becomes: the reasons of decision 2, "2.
                // name", the reasons of decision 1, "1. name", then the header.
                for (int i = vehicleInspectionData.getDecisions().size() - 1; i >= 0; i--) {

                    VehicleInspectionData.Decision decision = vehicleInspectionData.getDecisions().get(i);

                    // SUCCESS maps to green and RUNNING to blue. Every other status, including any
                    // status added later, maps to red.
                    TextColor color = decision.getStatus() == DecisionBlockState.Status.SUCCESS ? TextColor.GREEN :
                            ( decision.getStatus() == DecisionBlockState.Status.RUNNING ? TextColor.BLUE : TextColor.RED );

                    for (String reason : decision.getReasons()) {
                        obstacleInfo.add(TextBuilder.of(color).text(reason).toMCString());
                    }

                    obstacleInfo.add(TextBuilder.of(color).text((i+1) + ". " + decision.getName()).toMCString());

                }

                // The header and a blank line are appended after all the decisions, which fits the
                // reversed filling order above.
                obstacleInfo.add(TextBuilder.of(TextColor.YELLOW).text("Decisions:").toMCString());
                obstacleInfo.add(" ");

            }

            // The bar is built from the ticks left until the vehicle recalculates its path.
            obstacleInfo.add(TextBuilder.of(StringUtil.createProgressBar(20,
                    vehicleInspectionData.getTicksToPathRecalculation(), 20, TextColor.GREEN)).toMCString());

        }

        // The branches rule each other out. "Motionless" needs MOTIONLESS without
        // MOTIONLESS_INDEFINITELY. "Static" needs MOTIONLESS_INDEFINITELY. The traffic-light label
        // shows only when neither motionless case applies.
        if (!obstacleInspectionData.hasMotionState(MotionState.MOTIONLESS_INDEFINITELY) &&
                obstacleInspectionData.hasMotionState(MotionState.MOTIONLESS)) {
            obstacleInfo.add(TextBuilder.of(TextColor.YELLOW).text("Motionless").toMCString());
        } else if (obstacleInspectionData.hasMotionState(MotionState.MOTIONLESS_INDEFINITELY)) {
            obstacleInfo.add(TextBuilder.of(TextColor.RED).text("Static").toMCString());
        } else if (obstacleInspectionData.hasMotionState(MotionState.STOPPING_FOR_TRAFFIC_LIGHT)) {
            obstacleInfo.add(TextBuilder.of(TextColor.YELLOW).text("Stopping for traffic light").toMCString());
        }

        if (ClientData.getRenderSettings().renderAdvancedInspectionData) {

            BlockPos entityBlockPos = entity.blockPosition();
            obstacleInfo.add(TextBuilder.of(TextColor.YELLOW).text(
                    entityBlockPos.getX() + ", " + entityBlockPos.getY() + ", " + entityBlockPos.getZ()).toMCString());

            obstacleInfo.add(TextBuilder.of(TextColor.YELLOW).text(obstacleInspectionData.getObstacleId()).toMCString());

        }

        // When advanced data is off and no motion label applies, there is nothing to draw, so no
        // empty text block is rendered.
        if (obstacleInfo.isEmpty()) return;

        //render floating text 1 block above entity

        double heightAboveEntity = entity.getBbHeight() + 1.0f;

        // The text sits 1 block above the top of the entity: the entity's bounding box height plus
        // 1. For a vehicle with a known type, the type height replaces the bounding box height. A
        // type height of 2.5 puts the text 3.5 above the entity position.
        if (entity instanceof VehicleEntity) {
            VehicleType vehicleType = ((VehicleEntity) entity).getVehicleType();
            if (vehicleType != null) heightAboveEntity = vehicleType.height + 1.0D;
        }

        RenderUtil.renderFloatingText(renderer, obstacleInfo, entity.position().add(0, heightAboveEntity, 0),
                5.0F, true, false);

    }

    /**
     * Picks the hitbox color by priority, and the first match wins. Parts whose parent vehicle id
     * equals the inspected vehicle id are emerald green. The obstacle recorded as having cut the
     * path is red. Any known obstacle is yellow. Everything else, including every entity when no
     * inspection is active, is baby blue.
     */
    private Color4f getBBColor(WrapperEntity entity) {

        Inspection inspection = ClientData.getInspection();

        if (inspection != null) {

            if (entity instanceof VehicleEntity &&
                    inspection.getSubject().getVehicleId() == ((VehicleEntity) entity).getParentVehicleId()) {
                return TSColors.EMERALD_GREEN;
            }

            if (inspection.hasEntryOfType(InspectionEntryType.OBSTACLE_THAT_CUT_PATH)) {

                // Only the first value of the OBSTACLE_THAT_CUT_PATH entry is compared, as an
                // identifier string.
                String obstacleIdentifier = inspection.getEntry(InspectionEntryType.OBSTACLE_THAT_CUT_PATH).asString(0);

                if (obstacleIdentifier.equals(Obstacle.identifierFrom(entity))) {
                    return TSColors.CHRISTMAS_RED;
                }

            }

            if (inspection.hasEntryOfType(InspectionEntryType.KNOWN_OBSTACLE)) {

                String obstacleIdentifier = Obstacle.identifierFrom(entity);

                InspectionEntry knownObstacles = inspection.getEntry(InspectionEntryType.KNOWN_OBSTACLE);

                if (knownObstacles != null) {
                    for (int j = 0; j < knownObstacles.getDataSize(); j++) {

                        ObstacleInspectionData obstacleInspectionData = (ObstacleInspectionData) knownObstacles.asObject(j);

                        if (obstacleInspectionData.getObstacleId().equals(obstacleIdentifier)) {
                            return TSColors.BRIGHT_YELLOW;
                        }

                    }
                }

            }

        }

        return TSColors.BABY_BLUE;

    }

    /**
     * Draws the collision frame stored as the first value of the COLLISION_FRAME entry. Each of
     * its cylinders is drawn in half-transparent dark green, and one line box outlines the whole
     * frame. The caller guarantees that an inspection exists.
     */
    private void renderInspectedVehicleHitbox(Renderer renderer) {

        if (ClientData.getInspection().hasEntryOfType(InspectionEntryType.COLLISION_FRAME)) {

            CollisionFrame collisionFrame = (CollisionFrame) ClientData.getInspection().getEntry(InspectionEntryType.COLLISION_FRAME).asObject(0);

            for (CylinderBB serverSideBB : collisionFrame.getCollisionCylinders()) {

                renderCylinderBB(renderer, serverSideBB, new Color4f(
                        TSColors.DARK_GREEN.getRed(),
                        TSColors.DARK_GREEN.getGreen(),
                        TSColors.DARK_GREEN.getBlue(),
                        0.5f));

            }

            RenderUtil.renderLineBox(renderer, RenderMode.DEPTH_COLOR,
                    collisionFrame.getAllEncompassingBB(), RenderProperties.of(TSColors.DARK_GREEN));

        }

    }

    private void renderVehicleStats(Renderer renderer, Vector3d vehiclePosition, VehicleInspectionData data) {}

    /**
     * Draws a flat disc at every point of every collision path in the inspection, raised 0.5 above
     * the point and with the path's circle radius. The disc is drawn as a fan of wedges in
     * 30-degree steps. The loop runs for 0, 30, and so on up to 360 degrees, which is 13 passes.
     * The first pass yields a zero-width wedge, because the previous and current outer points are
     * both the start vector, so 12 visible wedges close the circle.
     */
    private void renderInspectedVehicleCollisionPaths(Renderer renderer) {

        if (!ClientData.getInspection().hasEntryOfType(InspectionEntryType.COLLISION_PATH)) return;
        InspectionEntry collisionPaths = ClientData.getInspection().getEntry(InspectionEntryType.COLLISION_PATH);

        // All discs share one QUADS batch, which is opened here and closed after the loop.
        RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR);

        for (int i = 0; i < collisionPaths.getDataSize(); i++) {

            //do not render the collision path when in first person and we have reached last collision path

            if (i+1 != collisionPaths.getDataSize() || !ClientHelper.isInFirstPerson()) {

                // In first person the last path is skipped. The first path is drawn emerald green
                // and every later one baby blue.
                CollisionPath cp = (CollisionPath) collisionPaths.asObject(i);
                Color4f color = i == 0 ? TSColors.EMERALD_GREEN : TSColors.BABY_BLUE;
                double degreesPerIteration = 30;

                for (Vector3d point : cp.getPoints()) {

                    double x = point.x;
                    double y = point.y + 0.5d;
                    double z = point.z;

                    Vector3d start = new Vector3d(x, y, z);
                    // The radius vector points along +z from the disc center. It is then rotated
                    // about the y axis to trace the rim.
                    Vector3d vec = new Vector3d(x, y, z + cp.getCircleRadius()).subtract(start);
                    Vector3d prevOutside = start.add(vec);

                    int degrees = 0;
                    while (degrees <= 360) {

                        Vector3d v = vec.rotateY((float) Math.toRadians(degrees));
                        Vector3d outsidePoint = start.add(v);

                        // Each quad repeats the center as its fourth vertex, so it covers the
                        // triangle formed by the center and two neighbouring rim points.
                        RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR, RenderProperties.of(color),
                                new Vertex(x, y, z),
                                new Vertex(prevOutside.x, prevOutside.y, prevOutside.z),
                                new Vertex(outsidePoint.x, outsidePoint.y, outsidePoint.z),
                                new Vertex(x, y, z));

                        prevOutside = outsidePoint;

                        degrees += degreesPerIteration;

                    }

                }

            }

        }

        RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR);

    }

    /**
     * Draws a see-through cylinder rising from bb's lower center by bb's height, in 45-degree
     * steps. That gives 9 passes from 0 to 360 degrees, with the first pass having zero width, so
     * 8 real wedges. Each pass draws a bottom cap triangle, a top cap triangle and one side quad.
     * The method opens and closes its own QUADS batch, so every caller in this class calls it
     * outside its own QUADS batches.
     */
    public static void renderCylinderBB(Renderer renderer, CylinderBB bb, Color4f color) {

        RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR);
        double degreesPerIteration = 45;

        double x = bb.getCenterLow().x;
        double y = bb.getCenterLow().y;
        double z = bb.getCenterLow().z;

        Vector3d start = new Vector3d(x, y, z);
        Vector3d vec = new Vector3d(x, y, z + bb.getRadius()).subtract(start);
        Vector3d prevOutside = start.add(vec);

        int degrees = 0;
        while (degrees <= 360) {

            Vector3d v = vec.rotateY((float) Math.toRadians(degrees));
            Vector3d outsidePoint = start.add(v);

            Vertex v0 = new Vertex(x, y, z);
            Vertex v1 = new Vertex(prevOutside.x, prevOutside.y, prevOutside.z);
            Vertex v2 = new Vertex(outsidePoint.x, outsidePoint.y, outsidePoint.z);
            Vertex v3 = new Vertex(x, y + bb.getHeight(), z);
            Vertex v4 = new Vertex(prevOutside.x, prevOutside.y + bb.getHeight(), prevOutside.z);
            Vertex v5 = new Vertex(outsidePoint.x, outsidePoint.y + bb.getHeight(), outsidePoint.z);

            // The bottom triangle lists its rim vertices in the opposite order to the top
            // triangle, so the two caps face away from each other.
            RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                    v0, v2, v1, v0);
            RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                    v3, v4, v5, v3);

            // The side face joins the current and previous rim points at the bottom to the same
            // points at the top.
            RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color),
                    v2, v5, v4, v1);

            prevOutside = outsidePoint;

            degrees += degreesPerIteration;

        }

        RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR);

    }

    /**
     * Finds the blocks the road builder would place from the selected node's outgoing road
     * segments, and draws them as see-through block previews. The result is cached in
     * ClientData.blockPatternCache together with the info it was built from. It is rebuilt only
     * when a non-null info no longer equals the cached one. With a null info the cache is reused
     * as it is.
     */
    private void renderRoadBuilder(Renderer renderer, float partialTicks, @Nullable RoadBuilderInfo roadBuilderInfo) {

        Tuple2d<RoadBuilderInfo, List<Tuple2d<BlockPos, WrapperBlockState>>> blockPattern = null;

        if (ClientData.blockPatternCache != null) {

            if (roadBuilderInfo != null && !roadBuilderInfo.equals(ClientData.blockPatternCache.getFirst())) {
                blockPattern = null;
            } else {
                blockPattern = ClientData.blockPatternCache;
            }

        }

        BlockPos selBlock = roadBuilderInfo != null ? roadBuilderInfo.getSelectedBlock() : null;

        // A pattern is generated only with a selected block and a non-empty pattern block list.
        // selBlock being non-null implies that roadBuilderInfo is non-null as well.
        if (blockPattern == null && selBlock != null && !roadBuilderInfo.getPattern().getBlockList().isEmpty()) {

            //==-- create the block list to render --==//

            List<Tuple2d<BlockPos, WrapperBlockState>> blockList = new ArrayList<>();

            // If the selected block is not a node, the list stays empty but is still cached. So no
            // rebuild is tried again until the info changes.
            WrapperTileEntity tileEntity = ClientHelper.getWorld().getBlockEntity(selBlock);
            if (tileEntity != null && tileEntity instanceof NodeTileEntity) {

                NodeTileEntity nodeTileEntity = (NodeTileEntity) tileEntity;

                Map<BlockPattern.BlockUse, Set<BlockPos>> blockPositionsMap =
                        roadBuilderInfo.generateBlockMap(nodeTileEntity.getOrCreateClientSideOutgoingRoadSegments());

                for (BlockPattern.BlockUse blockUse : blockPositionsMap.keySet()) {
                    for (BlockPos blockPos : blockPositionsMap.get(blockUse)) {

                        //find corresponding block
                        BlockPattern.Block patternBlock = roadBuilderInfo.getPattern().getBlockAt(
                                blockPos.getX(), blockPos.getY(), blockPos.getZ(), blockUse);

                        // Positions for which the pattern has no block, or whose block name is not
                        // registered, are skipped silently.
                        if (patternBlock == null) continue;
                        WrapperBlock block = WrapperBlock.byRegistryName(patternBlock.getBlockName());
                        if (block == null) continue;

                        blockList.add(new Tuple2d<>(blockPos, block.getDefaultBlockState()));

                    }
                }

            }

            // The new pattern is both stored in the cache and used for drawing in this same frame.
            blockPattern = ClientData.blockPatternCache = new Tuple2d<>(roadBuilderInfo, blockList);

        } else if (blockPattern == null) {
            // Nothing could be built and no cache matched, so any stale cache is cleared.
            ClientData.blockPatternCache = null;
        }

        //==-- render the drawn blocks --==//

        if (selBlock != null) {

            // The selection box is 0.01 larger than the block on every side, giving a 1.02 cube,
            // so its lines do not sit flush with the block faces.
            RenderUtil.renderLineBox(renderer, RenderMode.DEPTH_COLOR,
                    new AxisAlignedBB(selBlock.getX() - 0.01D, selBlock.getY() - 0.01D, selBlock.getZ() - 0.01D,
                            selBlock.getX() + 1.01D, selBlock.getY() + 1.01D, selBlock.getZ() + 1.01D),
                    RenderProperties.of(TSColors.BABY_BLUE));

        }

        if (blockPattern != null) {

            for (Tuple2d<BlockPos, WrapperBlockState> tuple : blockPattern.getSecond()) {

                double tx = tuple.getFirst().getX();
                // Previews are lifted 0.02 plus the pattern's y offset. For example, with a y
                // offset of 1, a block at y = 64 is drawn at 65.02.
                double ty = tuple.getFirst().getY() + 0.02D + blockPattern.getFirst().getYOffset();
                double tz = tuple.getFirst().getZ();

                // The overlay flag is set when the block could not be placed at the target
                // position. That target is the pattern position moved by the y offset, checked
                // against the pattern's replace-blocks setting.
                boolean renderBlockOverlay = !RoadBuilderInfo.canPlaceBlockAt(
                        blockPattern.getFirst().isReplacesBlocks(),
                        ClientHelper.getWorld().getBlockState(tuple.getFirst().add(0, blockPattern.getFirst().getYOffset(), 0)));

                RenderSystem.translate(renderer, tx, ty, tz);

                RenderSpecific.renderBlock(renderer, RenderProperties.of(), RenderMode.TRANSPARENT_DEPTH_TEXTURE,
                        tuple.getSecond(), renderBlockOverlay);

                RenderSystem.translate(renderer, -tx, -ty, -tz);

            }

        }

    }

    /**
     * Draws every stored road paint in the save chunks around the player, all in one textured
     * QUADS batch. A chunk is skipped when its box, padded by 32 blocks on x and z and spanning y
     * from -400 to 400, is out of view. It is also skipped when the distance from the chunk's
     * minimum x/z corner to the player is above the configured road paint view distance. Only
     * paint within the painter's remove radius of the looked-at point switches to the red removal
     * color.
     */
    private void renderRoadPaint(@Nullable RoadPainterInfo roadPainterInfo, WrapperWorld world, Renderer renderer, float partialTicks) {

        int chunkBoxExtra = 16*2; //makes sure blocks that are outside the view frustrum aren't culled as well
        double maxRoadPaintRenderDistance = TrafficSimulator.getClientConfig().ROAD_PAINT_VIEW_DISTANCE.get();

        WrapperPlayer player = ClientHelper.getPlayer();
        BlockPos blockPos = player.blockPosition();

        double removeRadius = roadPainterInfo != null ? roadPainterInfo.removeRadius : 0.0D;
        Vector3d removeLocation = null;

        // The looked-at point is needed only when the painter is in removal mode, that is, with a
        // positive radius.
        if (removeRadius > 0.0D) {
            removeLocation = ClientHelper.getBlockLookedAt().getSecond();
        }

        RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF);

        for (int[] adjSaveChunk : TSSaveData.getAdjacentSaveChunks(blockPos.getX(), blockPos.getZ(), false)) {

            long adjSaveChunkLong = TSChunk.intsToLong(adjSaveChunk[0], adjSaveChunk[1]);

            Map<Long, TSChunk> chunkMap = ClientData.getSaveChunkCache(world.getDimensionName()).getChunkMapAt(adjSaveChunkLong);
            // Save chunks with no cached data on the client are skipped.
            if (chunkMap == null) continue;

            for (TSChunk chunk : chunkMap.values()) {

                Tuple2d<Integer, Integer> xz = TSChunk.getXZ(chunk.getChunkCoordinatesLong());

                if (!ClientHelper.isInFieldOfView(new AxisAlignedBB(
                            xz.getFirst() - chunkBoxExtra, -400, xz.getSecond() - chunkBoxExtra,
                            xz.getFirst() + 16 + chunkBoxExtra, 400, xz.getSecond() + 16 + chunkBoxExtra)) ||
                            MathUtil.distance(xz.getFirst(), xz.getSecond(), player.getX(), player.getZ()) > maxRoadPaintRenderDistance) {

                    continue;

                }

                for (RoadPaint roadPaint : chunk.getRoadPaintList()) {

                    // Paint without a type cannot pick a design, so it is skipped.
                    if (roadPaint.getPaintType() == null) continue;

                    int renderType = 0; //0 = normal, 1 = painting, 2 = removal

                    if (removeLocation != null && roadPaint.getPaintType().design.distanceTo(roadPaint.getPaintLocations(),
                            removeLocation) <= removeRadius) {
                        renderType = 2;
                    }

                    // Render type 1 (painting) is never chosen here. The finalized flag lets
                    // Bezier paint reuse and store its cached vertices.
                    renderRoadPaint(renderer, roadPaint, roadPaint.getPaintLocations(), renderType, true);

                }

            }

        }

        RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF);

    }

    /**
     * Draws the painter cursor and the paint being placed. The stored paint locations are copied
     * before the cursor location is appended, so the preview never changes the painter's own
     * paint. In removal mode a red cylinder marks the area and no cursor location is added.
     */
    private void renderRoadPainter(Renderer renderer, float partialTicks, RoadPainterInfo roadPainterInfo) {

        WrapperPlayer player = ClientHelper.getPlayer();

        PaintDesign design = roadPainterInfo.roadPaint.getPaintType().design;

        //==-- try render paint map preview... --==//

        Tuple3d<BlockPos, Vector3d, WrapperDirection> lookTuple = ClientHelper.getBlockLookedAt();

        BlockPos blockLookedAt = lookTuple.getFirst();
        Vector3d blockLookedAtPrecise = lookTuple.getSecond();
        WrapperDirection lookedAtFace = lookTuple.getThird();
        List<Vector3d> paintLocations = new ArrayList<>(roadPainterInfo.roadPaint.getPaintLocations());

        if (blockLookedAt != null) {

            if (roadPainterInfo.removeRadius <= 0.0D) {

                Color4f selectorColor = TSColors.BABY_BLUE;

                // Color shows progress. Blue means nothing has been placed yet, yellow means fewer
                // locations than the design requires, and green means enough locations have been
                // placed.
                if (!paintLocations.isEmpty()) { //already placing
                    if (paintLocations.size() < design.getRequiredLocationsAmount()) selectorColor = TSColors.BRIGHT_YELLOW;
                    else selectorColor = TSColors.EMERALD_GREEN;
                }

                // The flag passed is the opposite of the sneak key, so holding shift switches the
                // location mode used by getPaintLocation.
                Vector3d paintLocation = RoadPaint.getPaintLocation(blockLookedAt, lookedAtFace, blockLookedAtPrecise,
                        !player.isShiftKeyDown(), roadPainterInfo.gridPrecision);

                paintLocations.add(paintLocation);

                // Half the box size, so the cursor cube is 0.0625 on each side.
                double boxSizeBy2 = 0.03125d;

                AxisAlignedBB bb = new AxisAlignedBB(paintLocation.x - boxSizeBy2, paintLocation.y - boxSizeBy2, paintLocation.z - boxSizeBy2,
                        paintLocation.x + boxSizeBy2, paintLocation.y + boxSizeBy2, paintLocation.z + boxSizeBy2);

                RenderUtil.renderLineBox(renderer, RenderMode.DEPTH_COLOR, bb, RenderProperties.of(selectorColor));

            } else { //instead of a paint preview we render a colored cylinder for the removal area

                //gets the "cursor" location
                Vector3d removeLocation = RoadPaint.getPaintLocation(blockLookedAt, lookedAtFace, blockLookedAtPrecise,
                        false, roadPainterInfo.gridPrecision);

                // The cylinder starts one radius below the cursor and is two radii tall, so the
                // cursor sits at its vertical center. With radius 2, it spans from 2 below the
                // cursor to 2 above it.
                CylinderBB bb = new CylinderBB(removeLocation.add(0, -roadPainterInfo.removeRadius, 0),
                        roadPainterInfo.removeRadius*2, roadPainterInfo.removeRadius);

                renderCylinderBB(renderer, bb, TSColors.CHRISTMAS_RED.withAlpha(0.5F));

            }

        }

        // Nothing to preview when no block is looked at and no locations are stored.
        if (paintLocations.isEmpty()) return;

        //==-- render previous paint... --==//

        RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF);

        // Render type 1 draws the paint at half alpha. The flag false makes Bezier paint draw its
        // control markers and recompute its vertices instead of caching them.
        renderRoadPaint(renderer, roadPainterInfo.roadPaint, paintLocations,
                1, false);

        RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF);

    }

    /**
     * Dispatches on the concrete design class. A design that is none of the three handled kinds
     * draws nothing.
     */
    private void renderRoadPaint(Renderer renderer, RoadPaint paint, List<Vector3d> paintLocations, int renderType, boolean isFinalized) {

        PaintDesign design = paint.getPaintType().design;

        if (design instanceof BezierDesign) {
            renderBezierDesign(renderer, paint, (BezierDesign) design, paintLocations, renderType, isFinalized);
        } else if (design instanceof LineDesign) {
            renderLineDesign(renderer, paint, (LineDesign) design, paintLocations, renderType, isFinalized);
        } else if (design instanceof ImageDesign) {
            renderImageDesign(renderer, paint, (ImageDesign) design, paintLocations, renderType, isFinalized);
        }

    }

    /**
     * Draws the texture as a single quad centered on the first location. The second location only
     * gives the facing direction, and the image size comes from the design's width and height
     * times the paint scales. Example with a paint facing up, l1 = (0,0,0), l2 = (0,0,5), height
     * 2, width 1 and scales 1: the forward half vector is (0,0,1) and the side half vector is
     * (-0.5,0,0). That gives corners (-0.5,0,-1), (-0.5,0,1), (0.5,0,1) and (0.5,0,-1).
     */
    private void renderImageDesign(Renderer renderer, RoadPaint paint, ImageDesign imageDesign,
                                   List<Vector3d> locations, int renderType, boolean isFinalized) {

        //image "box" consists of 4 vertices with y = 0
        //the box is scaled by "length" and rotated direction
        //the box is created by rotating the direction 90 degrees to the left and right and multiplying that
        //vector by width

        if (locations.size() < 2) return;

        Color4f imgColor = colorFromRenderType(paint, renderType);
        WrapperResourceLocation imageTexture = paint.getPaintType().textures[0].toPackResourceLocation("roadpaint");

        Vector3d l1 = locations.get(0);
        Vector3d l2 = locations.get(1);

        // If the two locations are farther apart than the design's maximum location distance,
        // nothing is drawn.
        if (l1.distanceTo(l2) > imageDesign.getMaxLocationDistance()) return; //prevent overly long paints

        if (paint.getPaintType().renderLayer != 0) { //apply render layer
            // Each render layer lifts the paint by a fixed step, RENDER_LAYER_HEIGHT times the
            // layer number.
            l1 = l1.add(0, RoadPaintType.RENDER_LAYER_HEIGHT * paint.getPaintType().renderLayer, 0);
            l2 = l2.add(0, RoadPaintType.RENDER_LAYER_HEIGHT * paint.getPaintType().renderLayer, 0);
        }

        double scaleWidth = paint.getScaleWidth();
        double scaleLength = paint.getScaleLength();

        Vector3d l1ToL2Norm = l2.subtract(l1).normalize();
        Vector3d l1ToL2ImgHeight = l1ToL2Norm.multiply(imageDesign.height/2.0D*scaleLength);

        Vector3d l1ToL2Clockwise;

        // The side vector must lie in the painted surface. For paint facing up or down, the
        // forward vector is rotated 90 degrees in the horizontal plane, with opposite signs for
        // the two cases. For paint on a side face, the side vector is the cross product of the
        // forward vector and the face's horizontal normal.
        if (paint.getDirection().getStepY() > 0) {
            l1ToL2Clockwise = new Vector3d(-l1ToL2ImgHeight.z, 0, l1ToL2ImgHeight.x).normalize().multiply(imageDesign.width/2.0D*scaleWidth);
        } else if (paint.getDirection().getStepY() < 0) {
            l1ToL2Clockwise = new Vector3d(l1ToL2ImgHeight.z, 0, -l1ToL2ImgHeight.x).normalize().multiply(imageDesign.width/2.0D*scaleWidth);
        } else {
            l1ToL2Clockwise = l1ToL2Norm.cross(
                        new Vector3d(paint.getDirection().getStepX(), 0, paint.getDirection().getStepZ())
                ).normalize().multiply(imageDesign.width/2.0D*scaleWidth);
        }

        // The corners go from the back to the front of the image, with u = 1 on the positive side
        // and v = 1 at the back. The four vertices are passed in order around the quad.
        Vertex v1 = new Vertex(l1.add(l1ToL2Clockwise.add(l1ToL2ImgHeight.multiply(-1)))).uv(1,1);
        Vertex v4 = new Vertex(l1.add(l1ToL2Clockwise.multiply(-1).add(l1ToL2ImgHeight.multiply(-1)))).uv(0,1);

        Vertex v2 = new Vertex(l1.add(l1ToL2Clockwise.add(l1ToL2ImgHeight))).uv(1,0);
        Vertex v3 = new Vertex(l1.add(l1ToL2Clockwise.multiply(-1).add(l1ToL2ImgHeight))).uv(0,0);

        RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF,
                RenderProperties.of(imgColor, imageTexture), v1, v2, v3, v4);

    }

    /**
     * Draws a straight line design from the start to the end given by LineDesignRenderHelper,
     * cycling through the design's segments. Each segment length is the segment's length times the
     * paint's length scale, cut short by whatever length remains. Example with segments of 1 and
     * 0.5 over 2.2: pieces of 1 (segment 0), 0.5 (segment 1) and 0.7 (segment 0, cut short).
     */
    private void renderLineDesign(Renderer renderer, RoadPaint paint, LineDesign lineDesign,
                                  List<Vector3d> locations, int renderType, boolean isFinalized) {

        if (locations.size() < 2) return;

        Color4f lineColor = colorFromRenderType(paint, renderType);

        LineDesignRenderHelper designInit = LineDesignRenderHelper.init(locations, paint, lineDesign);

        // A null helper means the locations could not be turned into a line, so nothing is drawn.
        if (designInit == null) return;

        // A single-segment design is drawn as one piece covering the whole length.
        if (lineDesign.segments.length == 1) { //only 1 line segment

            designInit.renderLineSegment(renderer, 0, designInit.lineStart.distanceTo(designInit.lineEnd),
                    designInit.lineStart, designInit.lineEnd,
                    paint, lineDesign, lineColor);

        } else {

            int segIndex = 0;
            double lengthLeft = designInit.lineStart.distanceTo(designInit.lineEnd);
            Vector3d currentLoc = designInit.lineStart;

            while (lengthLeft > 0.0D) {

                double segmentLength = Math.min(lengthLeft, lineDesign.segments[segIndex].length * paint.getScaleLength());

                Vector3d nextLoc = currentLoc.add(designInit.lineStartToLineEnd.normalize().multiply(segmentLength));

                designInit.renderLineSegment(renderer, segIndex, segmentLength, currentLoc, nextLoc,
                        paint, lineDesign, lineColor);

                segIndex++;
                // After the last segment the index wraps back to 0, so the pattern repeats along
                // the line.
                if (segIndex >= lineDesign.segments.length) segIndex = 0;
                currentLoc = nextLoc;
                lengthLeft -= segmentLength;

            }

        }

    }

    /**
     * Draws a Bezier design, which needs at least 4 locations. While the paint is being placed,
     * purple 2-block vertical markers show the first up to 4 locations. Finalized paint stores the
     * computed quads on the paint and reuses them on later frames. Preview paint recomputes them
     * on every frame.
     */
    private void renderBezierDesign(Renderer renderer, RoadPaint paint, BezierDesign bezierDesign,
                                    List<Vector3d> locations, int renderType, boolean isFinalized) {

        if (!isFinalized) {

            RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);

            for (int i = 0; i < locations.size() && i < 4; i++) {

                Vector3d loc = locations.get(i);

                RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR,
                        loc, loc.add(0, 2, 0),
                        RenderProperties.of(TSColors.PURPLE));

            }

            RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);

        }

        if (locations.size() < 4) return;

        LineDesignRenderHelper designInit = LineDesignRenderHelper.init(locations, paint, bezierDesign);

        if (designInit == null) return;

        Color4f bezierColor = colorFromRenderType(paint, renderType);
        // Cached vertices are used only for finalized paint. An empty or missing cache falls
        // through to a fresh computation below.
        List<List<Vertex[]>> renderVertices = paint.getComplexShapeData() != null && isFinalized ?
                paint.getComplexShapeData().renderVertices : new ArrayList<>();

        if (renderVertices.isEmpty()) { //compute the Bezier
            renderVertices = designInit.calculateBezierRenderVertices(locations, paint, bezierDesign);
        }

        // Stored again even when the vertices came from the cache, which replaces the shape data
        // with an equal copy.
        if (isFinalized && !renderVertices.isEmpty()) { //set the vertex data

            RoadPaint.ComplexShapeData csd = new RoadPaint.ComplexShapeData();
            csd.renderVertices = renderVertices;
            paint.setComplexShapeData(csd);

        }

        //render the arcs

        for (int segIndex = 0; segIndex < renderVertices.size() && paint.getPaintType().textures.length > segIndex; segIndex++) {

            // Vertex group i is drawn with texture i of the paint type. Groups with no matching
            // texture, or whose texture is null, are skipped.
            TSTexture texture = paint.getPaintType().textures[segIndex];

            if (texture != null) {

                for (int i = 0; i < renderVertices.get(segIndex).size(); i++) {

                    Vertex[] arr = renderVertices.get(segIndex).get(i);

                    // Only the first four entries of each vertex array form the quad.
                    Vertex v1 = arr[0];
                    Vertex v2 = arr[1];
                    Vertex v3 = arr[2];
                    Vertex v4 = arr[3];

                    RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF,
                            RenderProperties.of(bezierColor, texture.toPackResourceLocation("roadpaint")),
                            v1, v2, v3, v4);

                }

            }

        }

    }

    /**
     * Maps the render type to a color. Type 1 (painting) is the paint color at alpha 0.5, type 2
     * (removal) is solid red, and every other value is the paint's own color.
     */
    private Color4f colorFromRenderType(RoadPaint paint, int renderType) {

        if (renderType == 1) { //paint
            return paint.getColor().withAlpha(0.5F);
        } else if (renderType == 2) { //remove
            return TSColors.CHRISTMAS_RED;
        } else {

            return paint.getColor();

        }

    }

    /**
     * Draws a line from the single clicked block to a point one block above the looked-at block, a
     * white drop line back down to that block's center, and a floating distance label. It returns
     * without drawing when the number of clicked positions is not exactly 1, or when no block is
     * looked at.
     */
    public static void renderPosConnectorConnectionIndicator
            (Renderer renderer, List<BlockPos> clickedPositions, double textHeightOffset,
             double maxConnectionDistance) {

        if (clickedPositions.size() != 1) {
            return;
        }

        BlockPos lastPosition = clickedPositions.get(clickedPositions.size() - 1);

        BlockPos lookedAtBlock = ClientHelper.getBlockLookedAt().getFirst();
        if (lookedAtBlock == null) return;

        // The squared distance is measured to the center of the looked-at block. Anything above
        // 1,000,000, which is 1000 blocks squared, is not drawn.
        double distanceSqr = lastPosition.distSqr(
                lookedAtBlock.getX() + 0.5D, lookedAtBlock.getY() + 0.5D, lookedAtBlock.getZ() + 0.5D,
                true);

        //distance; dont render anything when over 1 kilometer
        if (distanceSqr > 1000000) return;

        // Compared in squared form to avoid a square root. With a maximum of 64 blocks, any
        // squared distance above 4096 turns the line red.
        Color4f lineColor = distanceSqr > maxConnectionDistance * maxConnectionDistance ?
                TSColors.CHRISTMAS_RED : TSColors.EMERALD_GREEN;

        RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);

        RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR,

                new Vector3d(
                        lastPosition.getX() + 0.5D, lastPosition.getY() + 0.5D, lastPosition.getZ() + 0.5D),
                new Vector3d(
                        lookedAtBlock.getX() + 0.5D, lookedAtBlock.getY() + 0.5D + 1, lookedAtBlock.getZ() + 0.5D),
                RenderProperties.of(lineColor));

        RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR,

                new Vector3d(
                        lookedAtBlock.getX() + 0.5D, lookedAtBlock.getY() + 0.5D + 1, lookedAtBlock.getZ() + 0.5D),
                new Vector3d(
                        lookedAtBlock.getX() + 0.5D, lookedAtBlock.getY() + 0.5D, lookedAtBlock.getZ() + 0.5D),
                RenderProperties.of(TSColors.WHITE));

        RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);

        //==-- render connection distance --==//

        double distanceRounded = MathUtil.round(Math.sqrt(distanceSqr), 1);

        // The label shows the real distance rounded to one decimal. A squared distance of 200
        // gives about 14.142, which is shown as "14.1m".
        RenderUtil.renderFloatingText(renderer, new ArrayList<>(Arrays.asList(distanceRounded + "m")),
                new Vector3d(lookedAtBlock.getX() + 0.5D, lookedAtBlock.getY() + 0.5D + 1, lookedAtBlock.getZ() + 0.5D),
                1.5F, false, false);

    }

    /**
     * Hands the current previewable and its data object to the previewable's own preview
     * rendering. Nothing is drawn when the placement helper has nothing to preview.
     */
    private void renderPlacementHelper(Renderer renderer) {

        Tuple2d<Previewable, TSDataObject> previewable = ClientData.getPlacementHelper().getCurrentPreviewable();
        if (previewable == null) return;

        previewable.getFirst().renderPlacementPreview(renderer, previewable.getSecond());

    }

}
