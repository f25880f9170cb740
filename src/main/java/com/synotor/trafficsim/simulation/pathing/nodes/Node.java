/*
 * A road-network node at an integer block position (it is itself a BlockPos) that carries routing
 * data: the road segments touching it, the positions and traffic lights it must yield to, a manual
 * and a generated speed limit, a district, a cluster number, a name, a positional offset and a
 * pathing-ban matcher. A segment counts as outgoing when this node is its first node and as
 * inbound when this node is its second, and the segment queries filter the single adjacency set
 * that way. Neither of the two NodeDataObject loaders touches the adjacency set, so segments are
 * linked separately through addAdjacentRoadSegment. The add methods keep at most one yield entry
 * per position, but the list setters replace whole lists without that check.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.YieldType;
import com.synotor.trafficsim.simulation.program.TSMatcher;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.YieldNodeDataObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class Node extends BlockPos {

    /**
     * RGBA
     */
    public static final Color4f COLOR = new Color4f(3f / 255f, 195f / 255f, 6f / 255f, 1);

    /**
     * Entries are matched by position only; addYieldNode keeps positions unique within this list.
     */
    private List<YieldNode> nodesToYieldTo = new ArrayList<>();
    private List<BlockPos> trafficLightsToYieldTo = new ArrayList<>();
    private HashSet<RoadSegment> adjacentRoadSegments = new HashSet<>();
    /**
     * Manual limit; zero or negative counts as unset, so getActualSpeedLimitKMH falls back to the
     * generated limit.
     */
    private double speedLimitKMH;
    /**
     * Fallback limit, null until assigned.
     */
    private SpeedLimitContainer generatedSpeedLimitKMH;
    private District district;
    private int cluster;
    private String name = "";
    private Transform offset;

    /**
     * Starts as an empty matcher, and setPathingBanMatcher ignores null.
     */
    private TSMatcher pathingBanMatcher = new TSMatcher();

    public Node(int x, int y, int z, Transform offset) {
        super(x, y, z);
        this.offset = offset;
        // Zero marks the manual limit as unset from the start.
        setSpeedLimitKMH(0);
    }

    /**
     * Adopts all relevant data contained in the DO
     */
    public Node writeAllButRoadSegments(NodeDataObject nDO) {
        // doesn't apply adjacent road segments, as they would get doubled up etc.
        setX(nDO.getPosition().getX());
        setY(nDO.getPosition().getY());
        setZ(nDO.getPosition().getZ());
        setSpeedLimitKMH(nDO.speedLimitKMH);
        setOffset(nDO.getOffset());

        // Fresh lists are built instead of clearing the current ones, so a list handed out earlier
        // by a getter is left unchanged.
        List<YieldNode> nodesToYieldTo = new ArrayList<>();
        for (YieldNodeDataObject dO : nDO.yieldNodes) {
            nodesToYieldTo.add(dO.toYieldNode());
        }
        List<BlockPos> trafficLightsToYieldTo = new ArrayList<>();
        for (Vector3iDataObject pos : nDO.trafficLightsToYieldTo) {
            trafficLightsToYieldTo.add(new BlockPos(pos.toVector3i()));
        }
        setNodesToYieldTo(nodesToYieldTo);
        setTrafficLightsToYieldTo(trafficLightsToYieldTo);
        // A null matcher in the data object keeps the current matcher.
        if (nDO.pathingBanMatcher != null)
            pathingBanMatcher = nDO.pathingBanMatcher.toTSMatcher();
        // setName ignores null, so a missing name keeps the current one.
        setName(nDO.name);
        return this;
    }

    /**
     * Copies only the speed limit, offset, matcher and name; position, yield lists and segments
     * stay as they are.
     */
    public void writeCopyRelevantData(NodeDataObject nDO) {
        setSpeedLimitKMH(nDO.speedLimitKMH);
        setOffset(nDO.getOffset());
        if (nDO.pathingBanMatcher != null)
            pathingBanMatcher = nDO.pathingBanMatcher.toTSMatcher();
        setName(nDO.name);
    }

    public boolean mustYieldTo(Vector3i node) {
        return mustYieldTo(node.getX(), node.getY(), node.getZ());
    }

    /**
     * Linear scan comparing coordinates one by one rather than comparing objects.
     */
    public boolean mustYieldTo(int x, int y, int z) {
        for (YieldNode node : nodesToYieldTo) {
            if (node.getPosition().getX() == x && node.getPosition().getY() == y && node.getPosition().getZ() == z)
                return true;
        }
        return false;
    }


    public HashSet<RoadSegment> getAdjacentRoadSegments() {
        return adjacentRoadSegments;
    }

    /**
     * A segment whose first and second node are both this node appears in both the outgoing and
     * the inbound list.
     */
    public List<RoadSegment> getOutgoingRoadSegments() {
        List<RoadSegment> result = new ArrayList<>();
        for (RoadSegment adj : adjacentRoadSegments)
            if (adj.getFirstNode().equals(this))
                result.add(adj);
        return result;
    }


    public List<RoadSegment> getInboundRoadSegments() {
        List<RoadSegment> result = new ArrayList<>();
        for (RoadSegment adj : adjacentRoadSegments)
            if (adj.getSecondNode().equals(this))
                result.add(adj);
        return result;
    }

    /**
     * Keeps the caller's set itself, so later changes through either reference affect both.
     */
    public void setAdjacentRoadSegments(HashSet<RoadSegment> adjacentRoadSegments) {
        this.adjacentRoadSegments = adjacentRoadSegments;
    }

    /**
     * Adds the given road segment to the adjacent road segments set.
     */
    public void addAdjacentRoadSegment(RoadSegment roadSegment) {
        adjacentRoadSegments.add(roadSegment);
    }

    /**
     * Removes the given road segment from the adjacent road segments set.
     */
    public void removeAdjacentRoadSegment(RoadSegment roadSegment) {
        adjacentRoadSegments.remove(roadSegment);
    }

    /**
     * Returns false and keeps the existing entry when one already sits at this position, even if
     * the given YieldData differs.
     */
    public boolean addYieldNode(BlockPos pos, YieldData yieldData) {
        for (YieldNode yieldNode : nodesToYieldTo) {
            if (MathUtil.isSameAs(yieldNode.getPosition(), pos))
                return false;
        }
        nodesToYieldTo.add(new YieldNode(pos, yieldData));
        return true;
    }

    /**
     * Removes only the first match and returns at once.
     */
    public boolean removeYieldNode(Vector3i node) {
        for (int i = 0; i < nodesToYieldTo.size(); i++) {
            if (MathUtil.isSameAs(nodesToYieldTo.get(i).getPosition(), node)) {
                nodesToYieldTo.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates are skipped silently; unlike addYieldNode there is no return value to tell them
     * apart.
     */
    public void addYieldTrafficLight(BlockPos trafficLight) {
        for (Vector3i tl : trafficLightsToYieldTo) {
            if (MathUtil.isSameAs(tl, trafficLight))
                return;
        }
        trafficLightsToYieldTo.add(trafficLight);
    }

    public boolean removeYieldTrafficLight(BlockPos trafficLight) {
        for (int i = 0; i < trafficLightsToYieldTo.size(); i++) {
            if (MathUtil.isSameAs(trafficLightsToYieldTo.get(i), trafficLight)) {
                trafficLightsToYieldTo.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Empty when no block entity is at this position or when it is of another type.
     */
    public Optional<NodeTileEntity> getTileEntity(WrapperWorld world) {
        final WrapperTileEntity tileEntity = world.getBlockEntity(getBlockPos());

        if (tileEntity != null && tileEntity instanceof NodeTileEntity) {
            return Optional.of((NodeTileEntity) tileEntity);
        }
        return Optional.empty();
    }

    /**
     * Uses the segment's isSameAs rather than equals to match the candidate.
     */
    public boolean containsOutgoingRoadsegment(RoadSegment roadSegment) {
        for (RoadSegment adj : adjacentRoadSegments)
            if (adj.getFirstNode().equals(this) && adj.isSameAs(roadSegment))
                return true;
        return false;
    }

    public boolean hasOutgoingRoadSegment(Predicate<RoadSegment> roadSegmentPredicate) {
        for (RoadSegment adj : adjacentRoadSegments)
            if (adj.getFirstNode().equals(this) && roadSegmentPredicate.test(adj))
                return true;
        return false;
    }

    public boolean hasInboundRoadSegment(Predicate<RoadSegment> roadSegmentPredicate) {
        for (RoadSegment adj : adjacentRoadSegments)
            if (adj.getSecondNode().equals(this) && roadSegmentPredicate.test(adj))
                return true;
        return false;
    }

    public double getSpeedLimitKMH() {
        return speedLimitKMH;
    }

    public void setSpeedLimitKMH(double speedLimitKMH) {
        this.speedLimitKMH = speedLimitKMH;
    }

    public SpeedLimitContainer getGeneratedSpeedLimitKMH() {
        return generatedSpeedLimitKMH;
    }

    public void setGeneratedSpeedLimitKMH(SpeedLimitContainer generatedSpeedLimitKMH) {
        this.generatedSpeedLimitKMH = generatedSpeedLimitKMH;
    }

    /**
     * Example: manual 0 and generated 30 give 30; manual 60 gives 60 whatever is generated; manual
     * 0 with no generated container gives 0.
     */
    public double getActualSpeedLimitKMH() {
        if (speedLimitKMH > 0) {
            return speedLimitKMH;
        } else {
            return generatedSpeedLimitKMH != null ? generatedSpeedLimitKMH.getSpeedLimitKMH() : 0;
        }
    }

    public void setNodesToYieldTo(List<YieldNode> nodesToYieldTo) {
        this.nodesToYieldTo = nodesToYieldTo;
    }

    public List<YieldNode> getNodesToYieldTo() {
        return nodesToYieldTo;
    }

    /**
     * True when any yield entry has this type; false for an empty list.
     */
    public boolean hasYieldType(YieldType type) {
        for (YieldNode yieldNode : nodesToYieldTo) {
            if (yieldNode.getYieldData().getYieldType() == type)
                return true;
        }
        return false;
    }

    public List<BlockPos> getTrafficLightsToYieldTo() {
        return trafficLightsToYieldTo;
    }

    public void setTrafficLightsToYieldTo(List<BlockPos> trafficLightsToYieldTo) {
        this.trafficLightsToYieldTo = trafficLightsToYieldTo;
    }

    /**
     * Only block coordinates are printed; offset and name are left out.
     */
    public String toString() {
        return "[" + getBlockX() + ", " + getBlockY() + ", " + getBlockZ() + "]";
    }

    public int getCluster() {
        return cluster;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public District getDistrict() {
        return district;
    }

    public void setDistrict(District district) {
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name == null)
            return;
        this.name = name;
    }

    public Transform getOffset() {
        return offset;
    }

    public void setOffset(Transform offset) {
        this.offset = offset;
    }

    /**
     * Returns this node itself, so changing the result's coordinates moves the node.
     */
    public BlockPos getBlockPos() {
        return this;
    }

    /**
     * Centres X and Z in the block but not Y, then adds the offset; e.g. block (10, 64, -3) with
     * zero offset gives (10.5, 64, -2.5). The offset is dereferenced, so it must be set.
     */
    public Vector3d getJunction() {
        return new Vector3d(
                getBlockX() + 0.5 + offset.xOffset,
                getBlockY() + offset.yOffset,
                getBlockZ() + 0.5 + offset.zOffset);
    }

    /**
     * Each of these three getters builds a new junction vector to read one component.
     */
    public double getJunctionX() {
        return getJunction().x;
    }

    public double getJunctionY() {
        return getJunction().y;
    }

    public double getJunctionZ() {
        return getJunction().z;
    }

    /**
     * Measured from the integer block corner, not from getJunction; e.g. point (3, 4, 0) against a
     * node at the origin gives 25.
     */
    public double distanceSqr(double x, double y, double z) {
        return Math.pow(x - getBlockX(), 2) + Math.pow(y - getBlockY(), 2) + Math.pow(z - getBlockZ(), 2);
    }

    /**
     * This and the two getters below are deprecated aliases of getX, getY and getZ.
     */
    @Deprecated
    public int getBlockX() {
        return getX();
    }

    @Deprecated
    public int getBlockY() {
        return getY();
    }

    @Deprecated
    public int getBlockZ() {
        return getZ();
    }

    public TSMatcher getPathingBanMatcher() {
        return pathingBanMatcher;
    }

    public void setPathingBanMatcher(TSMatcher pathingBanMatcher) {
        if (pathingBanMatcher == null)
            return;
        this.pathingBanMatcher = pathingBanMatcher;
    }

    /**
     * Reads the yaw from the offset's y rotation.
     */
    @Deprecated
    public float getYaw() {
        return offset.yRotation;
    }
}
