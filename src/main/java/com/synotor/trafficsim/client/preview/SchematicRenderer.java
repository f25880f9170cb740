/*
 * Builds and draws a client-side placement preview of a Schematic. The constructor wraps each
 * schematic entry in a RenderEntry, then links node and traffic-light-controller entries by index
 * to the entries they reference, matched by original block position. applyTransform moves every
 * previewable entry from its saved initial state, writing new positions, rotations and transforms
 * back into the schematic entries and their data objects. It then rewrites each connection list
 * from those index links so connections follow the moved blocks, and refreshes the bounds and the
 * set of unplaceable blocks. render draws the outlines, per-block previews, offset lines and
 * connections from whatever applyTransform last wrote.
 */
package com.synotor.trafficsim.client.preview;

import com.synotor.cmf.block.WrapperBlock;
import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.trafficsim.block.TrafficLightControlBoxBlock;
import com.synotor.trafficsim.block.TrafficNodeBlock;
import com.synotor.trafficsim.client.render.NodeTileEntityRenderer;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.render.RoadSegmentRenderer;
import com.synotor.trafficsim.client.render.TrafficLightControlBoxTileEntityRenderer;
import com.synotor.trafficsim.simulation.data.Schematic;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.util.java.ListUtil;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.text.TSColors;
import com.synotor.trafficsim.util.worldSavedData.MutableDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.YieldNodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightControllerSchematicDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

public class SchematicRenderer {

    /**
     * Building the renderer maps connections at once, which prunes references to positions outside
     * the schematic from its node and controller data objects.
     */
    public static SchematicRenderer of(Schematic schematic) {
        return new SchematicRenderer(schematic);
    }

    /**
     * Keeps the entry's original position, rotation and transform, so each applyTransform starts
     * from that initial state instead of adding onto earlier results written into parent.
     */
    private class RenderEntry {
        final Schematic.Entry parent;
        BlockPos initialBlockPos;
        int initialBlockRotation;
        Transform initialTransform;
        /**
         * Set only when the registered block implements Previewable; otherwise it stays null and
         * the entry is skipped by applyTransform and by the per-entry preview in render.
         */
        WrapperBlock previewable;

        /**
         * Stays empty unless applyTransform runs on an entry that has both an initial transform
         * and copy data.
         */
        Transform lastAppliedTransform = Transform.empty();

        RenderEntry(Schematic.Entry parent) {
            this.parent = parent;
            this.initialBlockPos = parent.blockPos;
            this.initialBlockRotation = parent.blockRotation;
            WrapperBlock block = WrapperBlock.byRegistryName(parent.blockRegistryName);
            if (block instanceof Previewable) previewable = block;

            // Only mutable data objects carry a transform; for any other entry initialTransform
            // stays null and the entry is later placed by block rotation alone.
            if (parent.copyData == null || !(parent.copyData.getDataObject() instanceof MutableDataObject)) return;
            MutableDataObject mutableDataObject = ((MutableDataObject) parent.copyData.getDataObject());
            initialTransform = mutableDataObject.getMutable(MutableDataObject.Mutation.TRANSFORM, Transform.class);
            if (initialTransform == null) return;
            // For place states that do not use block rotation with the offset, the y rotation's
            // sign is flipped here once, so 30 becomes -30 before applyTransform ever reads it.
            if (getPlaceState() != null && !getPlaceState().useBlockRotationWithOffset) {
                initialTransform.yRotation = -initialTransform.yRotation;
            }
        }

        /**
         * Uses the current (moved) position and last applied transform, so road segments built
         * from it start where the preview shows the node.
         */
        Node toNode() {
            return new Node(parent.blockPos.getX(), parent.blockPos.getY(), parent.blockPos.getZ(), lastAppliedTransform);
        }

        boolean isNode() {
            return previewable instanceof TrafficNodeBlock && parent.copyData != null &&
                    parent.copyData.getDataObject() instanceof NodeDataObject;
        }

        boolean isTrafficLightController() {
            return previewable instanceof TrafficLightControlBoxBlock && parent.copyData != null &&
                    parent.copyData.getDataObject() instanceof TrafficLightControllerSchematicDataObject;
        }

        PlaceState getPlaceState() {
            return getPreviewable() != null ? getPreviewable().getPlaceState() : null;
        }

        /**
         * The cast holds because previewable is only assigned when the block is a Previewable.
         */
        Previewable getPreviewable() {
            return previewable != null ? (Previewable) previewable : null;
        }
    }

    /**
     * Holds indexes into entries rather than positions, so targets' positions can be re-read after
     * every move.
     */
    private class NodeInfo {
        private final int node;

        private NodeInfo(int node) {
            this.node = node;
        }

        /**
         * Each list follows the order of the matching data object list once doMapping has pruned
         * it, which applyTransform relies on when writing positions back by list.
         */
        private final List<Integer> yieldNodes = new ArrayList<>();
        private final List<Integer> trafficLights = new ArrayList<>();
        private final List<Integer> roadSegments = new ArrayList<>();
    }


    /**
     * Set in render just before each entry's preview is drawn, so preview code can read the
     * rotation of the entry being drawn; afterwards they keep the last entry's values.
     */
    public static int currentRenderBlockRotation = 0;
    public static WrapperDirection currentRenderBlockDirection = WrapperDirection.NORTH;

    private final Schematic schematic;
    /**
     * Taken once from the schematic's place position and used as the rotation pivot for every
     * move.
     */
    private Vector3d schematicPivot;
    private AxisAlignedBB schematicAABB;
    /**
     * Offset of the new place location (plus the transform's offset) from the schematic's original
     * place block; render draws a three-block-tall purple line at the pivot plus this vector.
     */
    private Vector3d lastMoveVec = new Vector3d(0, 0, 0);
    private final List<RenderEntry> entries = new ArrayList<>();
    private final Map<Integer, NodeInfo> nodeInfoMap = new HashMap<>(); // Entries index -> Node Info object
    private final Map<Integer, List<Integer>> controllablesMap = new HashMap<>(); // Entries index -> entries index list

    /**
     * Keyed by data object and cleared on every applyTransform, since cached segments carry the
     * node positions of the previous move.
     */
    private final Map<RoadSegmentDataObject, RoadSegment> roadSegmentCache = new HashMap<>();
    /**
     * Starts empty, so isCanAllBlocksBePlaced reports true until applyTransform runs while a
     * client world exists.
     */
    private Set<BlockPos> blocksThatCantBePlaced = new HashSet<>();

    private SchematicRenderer(Schematic schematic) {
        this.schematic = schematic;
        this.schematicPivot = schematic.getPlacePos();
        updateSchematicAABB();
        for (Schematic.Entry e : schematic.getEntries()) {
            entries.add(new RenderEntry(e));
        }
        // Must run after every entry is added, because lookups scan the whole entries list.
        doMapping();
    }

    private void doMapping() {
        for (int i = 0; i < entries.size(); i++) {
            RenderEntry entry = entries.get(i);
            // Entries without copy data have no connections to link.
            if (entry.parent.copyData == null) continue;
            if (entry.isNode()) {
                NodeInfo nodeInfo = new NodeInfo(i);
                NodeDataObject nodeDataObject = (NodeDataObject) entry.parent.copyData.getDataObject();
                // Loops over a copy so entries can be removed from the live list mid-loop;
                // references whose target is not in the schematic are dropped, keeping the data
                // object list and the index list equal in length and order.
                for (YieldNodeDataObject dO : new ArrayList<>(nodeDataObject.yieldNodes))
                    if (!findEntryWithBlockPos(dO.toYieldNode().getPosition(), (index) -> nodeInfo.yieldNodes.add(index)))
                        nodeDataObject.yieldNodes.remove(dO);
                for (Vector3iDataObject dO : new ArrayList<>(nodeDataObject.trafficLightsToYieldTo))
                    if (!findEntryWithBlockPos(dO.toVector3i(), (index) -> nodeInfo.trafficLights.add(index)))
                        nodeDataObject.trafficLightsToYieldTo.remove(dO);
                // Outgoing road segments are matched by the position of their second node.
                for (RoadSegmentDataObject dO : new ArrayList<>(nodeDataObject.outgoingRoadSegments))
                    if (!findEntryWithBlockPos(dO.getSecondNodePos(), (index) -> nodeInfo.roadSegments.add(index)))
                        nodeDataObject.outgoingRoadSegments.remove(dO);
                this.nodeInfoMap.put(i, nodeInfo);
            } else if (entry.isTrafficLightController()) {
                TrafficLightControllerSchematicDataObject controllerDataObject = ((TrafficLightControllerSchematicDataObject)
                        entry.parent.copyData.getDataObject());
                List<Integer> foundControllables = new ArrayList<>();
                // Controllables are pruned the same way, so the controller's list matches
                // foundControllables.
                for (Vector3iDataObject bP : new ArrayList<>(controllerDataObject.controllables))
                    if (!findEntryWithBlockPos(bP.toVector3i(), (index) -> foundControllables.add(index)))
                        controllerDataObject.controllables.remove(bP);
                controllablesMap.put(i, foundControllables);
            }
        }
    }

    /**
     * @return Whether it found an entry with the given vec
     */
    private boolean findEntryWithBlockPos(Vector3i pos, Consumer<Integer> consumer) {
        // Linear scan against initial (unmoved) positions; on duplicate positions only the first
        // index is reported, and the consumer runs at most once.
        for (int i = 0; i < entries.size(); i++) {
            if (pos.equals(entries.get(i).initialBlockPos)) {
                consumer.accept(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Results come back in the same order as indexList.
     */
    private <T> List<T> collectFromEntries(List<Integer> indexList, Function<RenderEntry, T> collector) {
        List<T> result = new ArrayList<>();
        for (int index : indexList) {
            result.add(collector.apply(entries.get(index)));
        }
        return result;
    }

    /**
     * The schematic box is green only while no block is in blocksThatCantBePlaced, red otherwise.
     */
    public void render(Renderer renderer) {
        // The push and pop around the method keep the per-entry translations from leaking into
        // later rendering.
        RenderSystem.push(renderer);
        // -- Render movement offset
        RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);
        RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR,
                schematicPivot.add(lastMoveVec),
                schematicPivot.add(lastMoveVec.x, lastMoveVec.y + 3, lastMoveVec.z),
                RenderProperties.of(TSColors.PURPLE));
        RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);

        // -- Render Schematic AABB
        RenderUtil.renderLineBox(renderer, RenderMode.COLOR, this.schematicAABB,
                RenderProperties.of(isCanAllBlocksBePlaced() ? TSColors.DARK_GREEN : TSColors.CHRISTMAS_RED));


        // Each preview is drawn with the matrix moved to the block, then moved back by the same
        // amount so the next entry starts from the pushed state.
        for (RenderEntry entry : entries) {
            Previewable previewable = entry.getPreviewable();
            if (previewable == null) continue;

            // -- Render Each Entry
            RenderSystem.translate(renderer, entry.parent.blockPos.getX(), entry.parent.blockPos.getY(), entry.parent.blockPos.getZ());

            // Set current rotation properties
            SchematicRenderer.currentRenderBlockRotation = entry.parent.blockRotation;
            // The direction is derived from the entry's current, possibly rotated, block rotation.
            SchematicRenderer.currentRenderBlockDirection = entry.parent.blockDirection(entry.parent.blockRotation);

            // The data object passed is null when the entry has no copy data.
            previewable.renderPlacementPreview(renderer, entry.parent.copyData != null ? entry.parent.copyData.getDataObject() : null);

            RenderSystem.translate(renderer, -entry.parent.blockPos.getX(), -entry.parent.blockPos.getY(), -entry.parent.blockPos.getZ());
        }

        // -- Render transform offset lines
        for (RenderEntry entry : entries) {
            // The orange line starts at the block's center and runs along the transform's offset;
            // nothing is drawn when the offset is empty.
            if (!entry.lastAppliedTransform.isOffsetEmpty()) {
                Vector3d start = new Vector3d(entry.parent.blockPos).add(0.5, 0.5, 0.5);
                Vector3d end = start.add(entry.lastAppliedTransform.offsetToVector());
                RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);
                RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, start, end, RenderProperties.of(TSColors.ORANGE));
                RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);
            }
            // This box loop covers every entry, including ones without a preview, and marks red
            // those that cannot be placed.
            Color4f blockBoxColor = blocksThatCantBePlaced.contains(entry.parent.blockPos) ? TSColors.CHRISTMAS_RED : TSColors.WHITE;
            RenderUtil.renderLineBox(renderer, RenderMode.COLOR,
                    new AxisAlignedBB(entry.parent.blockPos, entry.parent.blockPos.add(1, 1, 1)),
                    RenderProperties.of(blockBoxColor));
        }


        // Render node connections
        WrapperPlayer player = ClientHelper.getPlayer();
        for (NodeInfo nodeInfo : nodeInfoMap.values()) {
            RenderEntry nodeEntry = entries.get(nodeInfo.node);
            // Entries in nodeInfoMap were nodes at mapping time; the check guards the cast below.
            if (!nodeEntry.isNode()) continue;
            NodeDataObject nodeDataObject = ((NodeDataObject) nodeEntry.parent.copyData.getDataObject());
            // Connection lines start from the node's raised center, which takes the applied
            // transform into account.
            Vector3d nodeCenterHigh = NodeTileEntityRenderer.nodeCenterHigh(nodeEntry.parent.blockPos, nodeEntry.lastAppliedTransform);
            for (Vector3iDataObject tL : nodeDataObject.trafficLightsToYieldTo)
                NodeTileEntityRenderer.renderTrafficLightConnection(renderer, nodeCenterHigh, tL.x, tL.y, tL.z);
            for (YieldNodeDataObject yN : nodeDataObject.yieldNodes)
                NodeTileEntityRenderer.renderYieldConnection(renderer, nodeCenterHigh, yN.toYieldNode());

            for (RoadSegmentDataObject rS : nodeDataObject.outgoingRoadSegments) {
                RoadSegment roadSegment = getOrCreateRoadSegment(nodeEntry, rS);
                // Whether centers and text are drawn depends on the player's X and Z distance to
                // the segment.
                boolean renderDetails = RoadSegmentRenderer.shouldDetailsRender(roadSegment, player.getX(), player.getZ());
                // Segment points are passed through unchanged.
                RenderUtil.renderRoadSegment(roadSegment, renderer, (v) -> v,
                        new RoadSegmentRenderer.Properties().setRenderCenter(renderDetails).setRenderText(renderDetails));
            }
        }

        // Render traffic light controllers connections
        for (Integer tlControllerIndex : controllablesMap.keySet()) {
            RenderEntry tlControllerEntry = entries.get(tlControllerIndex);
            // Guards the cast below, as for nodes.
            if (!tlControllerEntry.isTrafficLightController()) continue;
            TrafficLightControllerSchematicDataObject dataObject = (TrafficLightControllerSchematicDataObject)
                    tlControllerEntry.parent.copyData.getDataObject();
            // Draws lines from the controller's current position to each controllable position
            // held in its data object.
            TrafficLightControlBoxTileEntityRenderer.renderLines(renderer,
                    tlControllerEntry.parent.blockPos, ListUtil.convert(dataObject.controllables, Vector3iDataObject::toBlockPos));
        }

        RenderSystem.pop(renderer);
    }

    /**
     * Built once per data object until the next applyTransform; the first node comes from the
     * moved entry, the second from the position and offset held in the data object.
     */
    private RoadSegment getOrCreateRoadSegment(RenderEntry firstNodeEntry, RoadSegmentDataObject dataObject) {
        RoadSegment result = roadSegmentCache.get(dataObject);
        if (result == null) {
            Vector3i secondNodePos = dataObject.getSecondNodePos();
            result = RoadSegment.create(firstNodeEntry.toNode(),
                    new Node(secondNodePos.getX(), secondNodePos.getY(), secondNodePos.getZ(), dataObject.getSecondNodeOffset()),
                    dataObject.toRoadSegmentProperties());
            roadSegmentCache.put(dataObject, result);
        }
        return result;
    }

    /**
     * Moves the whole preview by transform, relative to placeLoc, and must run before render
     * reflects any move.
     */
    public void applyTransform(Transform transform, BlockPos placeLoc) {
        // For a zero offset, placeLoc (10,64,5) and an original place block of (8,64,5),
        // lastMoveVec becomes (2,0,0).
        this.lastMoveVec = transform
                .offsetToVector()
                .add(placeLoc.getX(), placeLoc.getY(), placeLoc.getZ())
                .subtract(new Vector3d(schematic.getPlaceBlockPos()));
        for (int i = 0; i < entries.size(); i++) {
            RenderEntry entry = entries.get(i);
            // Non-previewable entries keep their original positions.
            if (entry.previewable == null) continue;

            // Starting yaw comes from the entry's initial rotation sector for rotatable blocks, or
            // from its initial direction for directional ones; it stays 0 for neither.
            float blockRotation = 0;
            if (entry.previewable.getDefaultRotation() != null) {
                blockRotation = TrafficNodeBlock.blockRotationToYaw(entry.initialBlockRotation);
            } else if (entry.previewable.getDefaultDirection() != null) {
                WrapperDirection dir = entry.parent.blockDirection(entry.initialBlockRotation);
                // The direction's angle from (0,0,-1) in the XZ plane is turned into a yaw; a
                // direction equal to (0,0,-1) gives angle 0 and yaw 90.
                blockRotation = 180 - MathUtil.angleXZDegrees(new Vector3d(0, 0, -1),
                        new Vector3d(dir.getStepX(), dir.getStepY(), dir.getStepZ())) - 90;
            }

            Transform initialTransform = entry.initialTransform;
            if (entry.getPlaceState() != null) {
                // Entries with an offset that do not combine it with block rotation start from 0;
                // invertYRotation then maps r to -r-180, so 90 becomes -270.
                if (!entry.getPlaceState().useBlockRotationWithOffset && entry.getPlaceState().hasOffset) blockRotation = 0;
                if (entry.getPlaceState().invertYRotation) blockRotation = -blockRotation - 180;
            }

            // placeDelta equals placeLoc minus the original place block; adding it as a pure
            // translation folds both the user transform and the change of place location into one
            // transform, rotated about schematicPivot.
            Vector3d placeDelta = lastMoveVec.subtract(transform.offsetToVector());
            Tuple2d<BlockPos, Transform> result = RenderUtil.calculateNewLocalTransform(entry.initialBlockPos, initialTransform,
                    entry.getPlaceState(), blockRotation, transform.add(new Transform((float) placeDelta.x, (float) placeDelta.y,
                            (float) placeDelta.z, 0, 0, 0)), schematicPivot);
            // Overwrites the live position; initialBlockPos still holds the original, so repeated
            // calls do not compound.
            entry.parent.blockPos = result.getFirst();

            // Entries carrying a transform get it written into their data object; others have the
            // resulting yaw turned back into a block rotation, as one of 16 sectors or as a
            // direction ordinal.
            if (entry.initialTransform != null && entry.parent.copyData != null) {
                entry.parent.copyData.mutateDataObject(MutableDataObject.Mutation.TRANSFORM, result.getSecond());
                entry.lastAppliedTransform = result.getSecond(); // So we won't have to find the DO data again
            } else if (entry.previewable.getDefaultRotation() != null) {
                entry.parent.blockRotation = MathUtil.getRotationSector(result.getSecond().yRotation - 90, 16);
            } else if (entry.previewable.getDefaultDirection() != null) {
                entry.parent.blockRotation = WrapperDirection.fromYRot(result.getSecond().yRotation - 90).ordinal();
            }
        }
        // Update Connection info data
        this.roadSegmentCache.clear();
        for (int i = 0; i < entries.size(); i++) {
            RenderEntry entry = entries.get(i);
            // Writes each connection list from the mapped target entries' freshly updated
            // positions, in the same order as the pruned data object lists.
            if (nodeInfoMap.containsKey(i)) {
                NodeInfo nodeInfo = nodeInfoMap.get(i);
                entry.parent.copyData.mutateDataObject(MutableDataObject.Mutation.TRAFFIC_LIGHTS_TO_YIELD_TO,
                        collectFromEntries(nodeInfo.trafficLights, (e) -> e.parent.blockPos));
                entry.parent.copyData.mutateDataObject(MutableDataObject.Mutation.YIELD_NODE_POSITIONS,
                        collectFromEntries(nodeInfo.yieldNodes, (e) -> e.parent.blockPos));
                entry.parent.copyData.mutateDataObject(MutableDataObject.Mutation.OUTGOING_ROAD_SEGMENTS_POSITIONS,
                        collectFromEntries(nodeInfo.roadSegments, (e) -> e.parent.blockPos));
                // Targets without an initial transform contribute an empty transform here.
                entry.parent.copyData.mutateDataObject(MutableDataObject.Mutation.OUTGOING_ROAD_SEGMENTS_TRANSFORMS,
                        collectFromEntries(nodeInfo.roadSegments, (e) -> e.lastAppliedTransform));
            } else if (entry.isTrafficLightController()) {
                // computeIfAbsent returns, and stores, an empty list if the controller has no
                // mapping.
                entry.parent.copyData.mutateDataObject(MutableDataObject.Mutation.CONTROLLABLE_POSITIONS,
                        collectFromEntries(controllablesMap.computeIfAbsent(i, (k) -> new ArrayList<>()), (e) -> e.parent.blockPos));
            }
        }
        // Bounds are recomputed only after the new positions have been written into the entries.
        updateSchematicAABB();
        // Without a client world the previous set of unplaceable blocks is kept.
        if (ClientHelper.getWorld() != null) {
            this.blocksThatCantBePlaced = schematic.getBlocksThatCantBePlaced(ClientHelper.getWorld());
        }
    }

    private void updateSchematicAABB() {
        this.schematicAABB = schematic.calculateBounds();
    }

    public boolean isCanAllBlocksBePlaced() {
        return blocksThatCantBePlaced.isEmpty();
    }

    public Schematic getSchematic() {
        return schematic;
    }
}
