package com.synotor.trafficsim.client;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.cmf.util.tuples.Tuple3d;
import com.synotor.trafficsim.TrafficSimulator;
import com.synotor.trafficsim.block.ControllerBlock;
import com.synotor.trafficsim.client.preview.PlacementHelper;
import com.synotor.trafficsim.client.render.RenderSettings;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.render.worldrenderers.WorldRenderer;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.item.ItemWrench;
import com.synotor.trafficsim.item.RendersNodes;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.network.packets.PacketRequestSignData;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.collision.CollisionFrame;
import com.synotor.trafficsim.simulation.data.SaveChunkCache;
import com.synotor.trafficsim.simulation.data.global.GlobalDataEssentials;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;
import com.synotor.trafficsim.simulation.inspection.InspectionSubject;
import com.synotor.trafficsim.simulation.pathing.Pathing;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.pathing.nodes.SpeedManager;
import com.synotor.trafficsim.simulation.pathing.routes.Route;
import com.synotor.trafficsim.simulation.player.ServerPlayerSettings;
import com.synotor.trafficsim.simulation.roads.RoadBuilderInfo;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.SMTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class ClientData {

    public static final DataManager DATA_MANAGER = new DataManager();
    public static final ScreenManager SCREEN_MANAGER = new ScreenManager();
    /**
     * World renderers the server sent for this client, by origin.
     */
    public static final Map<BlockPos, WorldRenderer> WORLD_RENDERERS = new HashMap<>();

    /** Whether nodes should be rendered in the world. */
    private static boolean shouldNodesRender = false;

    private static PlacementHelper placementHelper = new PlacementHelper();
    private static ServerPlayerSettings serverPlayerSettings = ServerPlayerSettings.createDefault();

    @Deprecated
    private static HashSet<String> requestedSigns = new HashSet<>();

    public static boolean didShowNoContentPacksInstalledWarning = false;

    @Nullable
    public static Tuple2d<RoadBuilderInfo, List<Tuple2d<BlockPos, WrapperBlockState>>> blockPatternCache = null;

    private static Inspection inspection;

    /** The render settings per page, loaded lazily from the client config. */
    private static Map<Integer, RenderSettings> renderSettingsMap = new HashMap<>();

    public static int selectedRenderSetting = 0;

    public static RenderSettings getRenderSettings() {
        return getRenderSettings(selectedRenderSetting);
    }

    public static RenderSettings getRenderSettings(int page) {
        RenderSettings renderSettings = renderSettingsMap.get(page);

        // Results are cached per page, so later config changes for a page already read are not
        // picked up. A page beyond the stored entries, or a negative page, throws
        // ArrayIndexOutOfBoundsException on the split index and gets defaults.
        if (renderSettings == null) {
            renderSettings = new RenderSettings();
            String data = "";

            try {
                // The config stores one settings string per page, separated by colons.
                data = TrafficSimulator.getClientConfig().RENDER_SETTINGS.get().split(":")[page];
            } catch (ArrayIndexOutOfBoundsException e) {
                // No stored settings for this page, the defaults are used.
            }

            renderSettings.readFromString(data);
            renderSettingsMap.put(page, renderSettings);
        }

        return renderSettings;
    }

    public static SaveChunkCache getSaveChunkCache(String dimension) {
        // There is one cache per dimension name, created on first access.
        return DATA_MANAGER.clientSaveChunkCache.computeIfAbsent(dimension, k -> new SaveChunkCache());
    }

    public static void clearSaveChunkCache() {
        DATA_MANAGER.clientSaveChunkCache.clear();
    }

    /**
     * Marks the image as recently used, resetting the timer after which an unused image gets unloaded.
     */
    public static void keepImageAlive(TSImage image) {
        DATA_MANAGER.keepImageAlive(image);
    }

    /**
     * If the data wasn't already requested, it will be requested, otherwise, nothing happens.
     */
    @Deprecated
    public static void tryRequestSignDataOf(String signName) {
        // Set.add returns false for a name already present, so each sign name is sent at most
        // once.
        if (!requestedSigns.add(signName)) {
            return;
        }

        TSNetwork.sendToServer(new PacketRequestSignData(signName));
    }

    public static TSCustomImage getOrRequestCustomImage(int id) {

        // Each id is requested only once. Until the image arrives this returns null, so callers
        // must handle null.
        if (!DATA_MANAGER.hasRequestedCustomImageInTick && !DATA_MANAGER.requestedCustomImages.contains(id)) {
            DATA_MANAGER.requestedCustomImages.add(id);
            TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.IMAGE, "" + id, -1));

            return null;
        }

        GlobalDataEssentials essentials = DATA_MANAGER.loadedCustomImages.get(id);

        // This also covers an id that was requested but has no entry yet.
        if (!(essentials instanceof TSCustomImage)) {
            return null;
        }

        return (TSCustomImage) essentials;
    }

    public static Inspection getInspection() {
        return inspection;
    }

    public static void setInspection(Inspection inspection) {
        ClientData.inspection = inspection;
    }

    /**
     * The vehicle inspection sent by PacketVehicleInspector, held as an inspection: the nodes of the
     * next road segments become its NEXT_NODES entry and the server-side hit boxes its
     * COLLISION_FRAME entry. It names no inspected vehicle, only the entity id of the vehicle that one
     * focuses (-1 for none).
     */
    public static class InspectedVehicle extends Inspection {

        public final int focusedCarEntityId;

        public InspectedVehicle(List<RoadSegment> nextRoadsegments, int focusedCarEntityId, AxisAlignedBB[] serverSideHitboxes) {
            super(new InspectionSubject());
            this.focusedCarEntityId = focusedCarEntityId;

            // The first segment adds its start node too, so the nodes run on from where the vehicle is.
            InspectionEntry nextNodes = new InspectionEntry(InspectionEntryType.NEXT_NODES);
            for (int i = 0; i < nextRoadsegments.size(); i++) {
                if (i == 0)
                    nextNodes.addData(nextRoadsegments.get(i).getFirstNode());
                nextNodes.addData(nextRoadsegments.get(i).getSecondNode());
            }
            putEntry(nextNodes);

            InspectionEntry collisionFrames = new InspectionEntry(InspectionEntryType.COLLISION_FRAME);
            for (AxisAlignedBB bb : serverSideHitboxes)
                collisionFrames.addData(CollisionFrame.fromAABB(bb));
            putEntry(collisionFrames);
        }
    }

    public static Route findRouteClientSide(Vector3i from, Vector3i to) {
        // Nodes are looked up by position; if either position has no node, there is no route.
        Node fromNode = DATA_MANAGER.sharedSimulationData.getData().getAllNodes().get(from);
        Node toNode = DATA_MANAGER.sharedSimulationData.getData().getAllNodes().get(to);

        if (fromNode == null || toNode == null) {
            return null;
        }

        // A new Pathing is built over all nodes on every call, so the cost grows with the node
        // count.
        Pathing pathing = new Pathing(DATA_MANAGER.sharedSimulationData.getData().getAllNodes().values());

        List<RoadSegment> path = pathing.findShortestPath(null, fromNode, toNode);

        // An empty path means the nodes are not connected.
        if (path.isEmpty()) {
            return null;
        }

        return new Route(path);
    }

    public static boolean shouldNodesRender() {
        return shouldNodesRender;
    }

    /**
     * Updates whether nodes should render, based on the render settings and the items the player holds.
     */
    public static void updateShouldNodesRender() {

        WrapperPlayer player = ClientHelper.getPlayer();

        if (player == null) {
            shouldNodesRender = false;
            return;
        }

        // When no specific item is required, nodes render whatever the player holds, but never
        // without a player.
        if (!getRenderSettings().requireCorrectItem) {
            shouldNodesRender = true;
            return;
        }

        // Index 0 is the main hand and index 1 the off hand.
        WrapperItemStack[] itemsInHands = player.getItemsInAllHands();
        WrapperItemStack mainHandItem = itemsInHands[0];
        WrapperItemStack offHandItem = itemsInHands[1];

        shouldNodesRender = canItemRenderNodes(mainHandItem) || canItemRenderNodes(offHandItem);
    }

    /**
     * Checks whether the provided item or the items block will render nodes. <br/>
     * Checks whether the item is annotated with RendersNodes or not.
     *
     * @param itemStack The item, which will be checked whether it has the Annotation RendersNodes present.
     */
    private static boolean canItemRenderNodes(WrapperItemStack itemStack) {
        // Only stacks whose class is in a com.synotor package are inspected; anything else never
        // renders nodes.
        if (itemStack == null || !(itemStack.getClass().getCanonicalName().startsWith("com.synotor"))) {
            return false;
        }

        WrapperItem item = itemStack.getItem();
        Class clazz = item.getClass();

        // If the item has a block, use that blocks annotation.
        if (item.isBlockItem()) {
            // For block items, the annotation is read from the block's class, not the item's.
            clazz = item.getBlock().getClass();
        }

        return clazz.isAnnotationPresent(RendersNodes.class);
    }

    public static SpeedManager.SpeedType getUsedSpeedType() {
        try {
            // valueOf is case-sensitive, and any unmatched config value falls back to KMH.
            return SpeedManager.SpeedType.valueOf(TrafficSimulator.getClientConfig().SPEED_TYPE.get());
        } catch (IllegalArgumentException iae) {
            return SpeedManager.SpeedType.KMH;
        }
    }

    public static PlacementHelper getPlacementHelper() {
        return placementHelper;
    }

    /**
     * Using the looked at block and entity pos, if a display at a controller the player looks at was hit,
     * it will return the display hit at the controller position it was hit at.
     *
     * @param reach The reach that the display clicking mechanic will use.
     * @return The display hit at the controller, or null if no display hit.
     */
    @Nullable
    public static Tuple2d<ControllerTileEntity, Display> getClickedSwitch(double reach) {

        WrapperPlayer player = ClientHelper.getPlayer();

        if (player == null) {
            return null;
        }

        final double initReach = reach;
        // The radius of reach + 10 is only a coarse prefilter. The predicate then narrows it per
        // controller using its switch extend.
        Set<WrapperTileEntity> nearbyControllers = ClientHelper.getWorld().getNearbyCustomTileEntities(player.getX(),
                player.getY(), player.getZ(), reach + 10, candidate -> {

                    if (!(candidate instanceof ControllerTileEntity)) {
                        return false;
                    }

                    WrapperController candidateController = ((ControllerTileEntity) candidate).getOrCreateController();

                    if (candidateController.getControllerType() == null) {
                        // Without a controller type there are no switches to check.
                        return false;
                    }

                    // Finds the greatest possible distance a point on any switch could have, to the player and extends
                    // the reach by that value.
                    double greatestExtendDistance = initReach + candidateController
                            .getControllerType().greatestSwitchExtend() + 2;

                    // Checks if the controller is even nearby.
                    return candidate.getPosition().distSqr(player.getX(), player.getY(), player.getZ(), true)
                            <= greatestExtendDistance * greatestExtendDistance;
                });

        if (nearbyControllers.isEmpty()) {
            return null;
        }

        Vector3d rayOrigin = player.getEyePosition();
        Vector3d rayDirection = player.getLookAngle();

        Tuple3d<BlockPos, Vector3d, WrapperDirection> lookedAtTuple = ClientHelper.getBlockLookedAt();

        // The second element is null when no block is hit, and then the full reach is kept.
        if (lookedAtTuple.getSecond() != null) {
            WrapperBlockState clickedBlockState = player.getWorld().getBlockState(lookedAtTuple.getFirst());

            // Controller blocks and replaceable blocks do not hide displays. Any other hit block
            // caps the reach at its distance, so displays behind it cannot be clicked.
            if (clickedBlockState.getBlock() instanceof ControllerBlock || clickedBlockState.isReplaceable()) {
                // Player looking at a controller block or a replaceable block, meaning using the reach as limit for
                // finding the display clicked.
            } else {
                // The player clicks a block which is no controller, reducing the accepted reach for displays
                // of controllers behind that block.
                reach = Math.min(reach, rayOrigin.distanceTo(lookedAtTuple.getSecond()));
            }
        }

        // The tile entity and the switch are always assigned together, so the tile entity is set
        // whenever a switch is returned.
        ControllerTileEntity tileEntity = null;
        Display clickedSwitch = null;
        double clickedSwitchDist = 0;

        for (WrapperTileEntity te : nearbyControllers) {

            WrapperController controller = ((ControllerTileEntity) te).getOrCreateController();
            // Block rotation is stored in 22.5 degree steps (16 per full turn) and negated, so
            // rotation 4 gives -90 degrees.
            float blockRotation = te.getBlockState().getRotation() * -22.5f;
            BlockPos blockPos = te.getPosition();
            Vector3d pos = new Vector3d(blockPos.getX() + .5, blockPos.getY() + .5, blockPos.getZ() + .5)
                    .add(controller.getOffset().offsetToVector());

            // Checking every switch that controller has for whether the player clicked one of them.
            for (Display display : controller.getControllerType().getSwitches()) {

                // Computing the 4 points of each display plane to be able to rotate it correctly and perform the
                // intersection test with a ray, where the ray is the players POV.
                double rox = display.getX();
                double roy = display.getY() - .5;
                double roz = display.getZ();
                float yRotRad = (float) Math.toRadians(display.getYRotation());
                float xRotRad = -(float) Math.toRadians(display.getXRotation());
                // Corner 1 is the display's top-left origin. The other corners go down by the
                // height and right by the width, at 16 pixels per block, so a 32x16 pixel display
                // spans 2 by 1 blocks. X is rotated before Y, and swapping the order moves the
                // corners of displays tilted on both axes.
                Vector3d displayC1 = new Vector3d(0, 0, 0).rotateX(xRotRad).rotateY(yRotRad).add(rox, roy, roz);
                Vector3d displayC2 = new Vector3d(0, -display.getHeightPixels() / 16f, 0)
                        .rotateX(xRotRad).rotateY(yRotRad).add(rox, roy, roz);
                Vector3d displayC3 = new Vector3d(display.getWidthPixels() / 16f, -display.getHeightPixels() / 16f, 0)
                        .rotateX(xRotRad).rotateY(yRotRad).add(rox, roy, roz);
                Vector3d displayC4 = new Vector3d(display.getWidthPixels() / 16f, 0, 0)
                        .rotateX(xRotRad).rotateY(yRotRad).add(rox, roy, roz);

                // The corners get the same offset and block rotation the controller is rendered
                // with, so the hit test matches what is drawn.
                List<Vector3d> vecs = RenderSystem.rotateVertices(
                        Arrays.asList(displayC1, displayC2, displayC3, displayC4),
                        pos,
                        renderer -> RenderUtil.applySMTransformToBlock(renderer, controller.getOffset(), blockRotation));

                Vector3d v0 = vecs.get(0);
                Vector3d v1 = vecs.get(1);
                Vector3d v2 = vecs.get(2);
                Vector3d v3 = vecs.get(3);

                // Finding the intersection between the ray and the plane made up from the 4 vertices of the display.

                Vector3d intersection = MathUtil.intersectionLinePlane3d(rayOrigin, rayDirection,
                        v0, v1, v2);

                double dist = rayOrigin.distanceTo(intersection);

                // Only the nearest hit over all controllers is kept. On an equal distance the
                // earlier hit stays.
                if (dist > reach || (clickedSwitch != null && clickedSwitchDist <= dist)) {
                    // Clicked display is out of range, or there is already a closer hit.
                    continue;
                }

                // Checks whether the intersected point with the displays plane is still inside the rectangle
                // defined by the displays vertices.

                double d0 = MathUtil.distancePointLineSegment3d(v0, v3, intersection);
                double d1 = MathUtil.distancePointLineSegment3d(v1, v2, intersection);
                double d2 = MathUtil.distancePointLineSegment3d(v0, v1, intersection);
                double d3 = MathUtil.distancePointLineSegment3d(v2, v3, intersection);

                boolean isInsideQuad = d0 <= display.getHeightPixels() / 16f &&
                        d1 <= display.getHeightPixels() / 16f &&
                        d2 <= display.getWidthPixels() / 16f &&
                        d3 <= display.getWidthPixels() / 16f;

                if (!isInsideQuad) {
                    // Did intersect the plane of the quad but is not within the quads borders.
                    continue;
                }

                clickedSwitch = display;
                clickedSwitchDist = dist;
                tileEntity = (ControllerTileEntity) te;
            }
        }

        return clickedSwitch != null ? new Tuple2d<>(tileEntity, clickedSwitch) : null;
    }

    public static Collection<VehicleEntity> getVehicleEntitiesNearby(WrapperPlayer player, double radius) {

        List<VehicleEntity> nearby = new ArrayList<>();

        // The bounding box is a cube, and the distance check trims it to a sphere. With radius 8,
        // vehicles up to about 13.9 blocks away in the cube's corners are excluded.
        for (WrapperEntity entity : player.getWorld().getEntities(null, player.getBoundingBox().expand(
                radius, radius, radius), entity
                -> entity instanceof VehicleEntity
                && entity.distanceToSqr(player.position()) <= radius * radius)) {
            nearby.add((VehicleEntity) entity);
        }

        return nearby;
    }

    public static ServerPlayerSettings getServerPlayerSettings() {
        return serverPlayerSettings;
    }

    public static float getUISoundVolume() {
        return .15f;
    }

    @Deprecated
    public static void fixTrafficLightOffset(TrafficLightTileEntity trafficLightTileEntity) {

        if (trafficLightTileEntity.getTrafficLightDataObject() == null) {
            return;
        }

        TrafficLight trafficLight = trafficLightTileEntity.getTrafficLightDataObject().createTrafficLightIfAbsent();
        SMTransform offset = new SMTransform(trafficLight.getOffset());
        WrapperDirection blockFacing = trafficLightTileEntity.getBlockState().getDirection();

        SMTransform finalOffset = offset;
        List<Vector3d> rotated = RenderSystem.rotateVertices(
                new ArrayList<>(Arrays.asList(new Vector3d(0, finalOffset.yOffset, 0))),
                new Vector3d(0, 0, 0),
                renderer -> {
                    RenderSystem.translate(renderer, finalOffset.xOffset, finalOffset.zOffset, finalOffset.zOffset);
                    RenderSystem.rotateDegreesX(renderer, finalOffset.xRotation);
                    RenderSystem.rotateDegreesY(renderer, finalOffset.yRotation);
                    RenderSystem.rotateDegreesZ(renderer, finalOffset.zRotation);
                });

        // Calculates the angle in which the model should be rotated.
        float modelRotation = MathUtil.angleXZDegrees(new Vector3d(0, 0, -1),
                new Vector3d(blockFacing.getStepX(), blockFacing.getStepY(), blockFacing.getStepZ()));

        // Rotate the rotation of the offset to get the facing for the prop.
        Vector3d rot = offset.rotationToVector().rotateY((float) Math.toRadians(modelRotation));
        offset.updateRotation(rot);

        Vector3d step = new Vector3d(blockFacing.getStepX(), blockFacing.getStepY(), blockFacing.getStepZ());

        // The prop is moved 0.875 of a block along the block's facing from the rotated offset.
        offset.updateOffset(rotated.get(0).add(step.multiply(.875)));

        TSNetwork.sendToServer(new ItemWrench.PacketFixTrafficLightOffset(trafficLight.getPosition(), offset));
    }
}
