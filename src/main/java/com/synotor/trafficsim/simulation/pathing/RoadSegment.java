/*
 * Models one road between two nodes and derives all of its geometry from the two nodes plus a
 * RoadSegmentProperties object. The constructor calls setup, which works in a fixed order: it
 * computes the center and Y range, then the lane areas, then the bounding box, then the lane
 * length extremes. The XZ shape is either a flattened cubic Bezier or a straight line. Heights are
 * then laid on by 2D distance travelled, and each further lane is offset sideways from lane 0. The
 * cached geometry serves capacity and obstacle checks, block placement, pathing lookups,
 * intersection detection and per-lane guiding paths. Only the nodes and properties are sent over
 * the network.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.collision.CollisionPath;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.pathing.algorithms.strict.StrictPathFinder;
import com.synotor.trafficsim.simulation.pathing.lanearea.LaneArea;
import com.synotor.trafficsim.simulation.pathing.lanearea.PathLaneArea;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.simulation.roads.BlockPattern;
import com.synotor.trafficsim.simulation.roads.RoadType;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.NodeDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.RoadSegmentDataObject;

import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

public class RoadSegment {

    /**
     * Plain factory; the constructor runs setup at once, so the segment's geometry is ready on
     * return.
     */
    public static RoadSegment create(Node firstNode, Node secondNode, RoadSegmentProperties properties) {
        return new RoadSegment(firstNode, secondNode, properties);
    }

    /**
     * Overwrites the XZ algorithm in the caller's properties object before building, choosing it
     * from both junctions and offsets, so the passed properties are changed as a side effect.
     */
    public static RoadSegment createDynamically(Node firstNode, Node secondNode, RoadSegmentProperties properties) {
        properties.setAlgorithmXZ(PathCreation.AlgorithmXZ.fromNodes(firstNode.getJunction(), secondNode.getJunction(), firstNode.getOffset(), secondNode.getOffset()));
        return create(firstNode, secondNode, properties);
    }

    /**
     * Prefers the incoming segment, falls back to the outgoing one, and returns default properties
     * when both are null; values are applied into a fresh object rather than sharing the source's.
     */
    public static RoadSegmentProperties roadSegmentPropertiesFrom(@Nullable RoadSegment incomingRoadSegment, @Nullable RoadSegment outgoingRoadSegment) {
        RoadSegmentProperties properties = new RoadSegmentProperties();
        RoadSegment toCopyFrom = incomingRoadSegment != null ? incomingRoadSegment : outgoingRoadSegment != null ? outgoingRoadSegment : null;
        if (toCopyFrom != null) {
            properties.apply(toCopyFrom.getProperties());
        }
        return properties;
    }

    /**
     * Rebuilds segments from saved node data, creating new Node instances from the stored
     * positions and offsets; inbound selects the inbound list, otherwise the outgoing list is
     * used.
     */
    public static List<RoadSegment> createDummyRoadSegments(NodeDataObject nodeDataObject, boolean inbound) {
        List<RoadSegment> result = new ArrayList<>();
        for (RoadSegmentDataObject dataObject : inbound ? nodeDataObject.inboundRoadSegments : nodeDataObject.outgoingRoadSegments) {
            Node firstNode = new Node(dataObject.getFirstNodePos().getX(), dataObject.getFirstNodePos().getY(), dataObject.getFirstNodePos().getZ(), dataObject.getFirstNodeOffset());
            Node secondNode = new Node(dataObject.getSecondNodePos().getX(), dataObject.getSecondNodePos().getY(), dataObject.getSecondNodePos().getZ(), dataObject.getSecondNodeOffset());
            result.add(new RoadSegment(firstNode, secondNode, dataObject.toRoadSegmentProperties()));
        }
        return result;
    }

    /**
     * Per-lane cache keyed by lane index, filled lazily by getOrCreateGuidingPath.
     */
    private HashMap<Integer, Path> guidingPaths = new HashMap<>();
    private final Node firstNode;
    private final Node secondNode;
    /**
     * Zero-size placeholder until setupAllEncompassingBB replaces it with the union of all lane
     * boxes.
     */
    private AxisAlignedBB allEncompassingBB = new AxisAlignedBB(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    private Vector3d center;

    /**
     * Height range of the two junctions, with maxY >= minY; getYAtProgress interpolates inside it.
     */
    private double maxY, minY;
    private List<Lane> lanes = new ArrayList<>();

    /**
     * Shortest and longest lane length, filled in by setup.
     */
    private double minLength, maxLength;

    private final RoadSegmentProperties properties;

    /**
     * Tri-state cache for hasIntersection(TrafficSimulation): null means not yet computed, so
     * setting it back to null forces a recompute.
     */
    public Boolean hasIntersection = null;

    private RoadSegment(Node firstNode, Node secondNode, RoadSegmentProperties properties) {
        this.firstNode = firstNode;
        this.secondNode = secondNode;
        this.properties = properties;
        setup();
    }

    /**
     * The order is required: generatePathLaneAreas calls getYAtProgress, which needs minY and
     * maxY, and the bounding box is built from the lanes.
     */
    public void setup() {
        // Midpoint of the junctions, first + (second - first) * 0.5; for example, junctions at x 0
        // and 10 give x 5.
        this.center = secondNode.getJunction()
                .subtract(firstNode.getJunction())
                .multiply(0.5, 0.5, 0.5)
                .add(firstNode.getJunction());
        // Assume the first junction is higher, then swap below when the second is higher.
        this.maxY = firstNode.getJunctionY();
        this.minY = secondNode.getJunctionY();
        if (secondNode.getJunctionY() > firstNode.getJunctionY()) {
            this.maxY = secondNode.getJunctionY();
            this.minY = firstNode.getJunctionY();
        }
        this.generatePathLaneAreas();
        this.setupAllEncompassingBB();
        // Reset the extremes so any lane length replaces them on the first comparison.
        this.minLength = Double.MAX_VALUE;
        this.maxLength = 0.0;
        for (Lane lane : lanes) {
            if (lane.length() < minLength) {
                minLength = lane.length();
            }
            if (lane.length() > maxLength) {
                maxLength = lane.length();
            }
        }
    }

    /**
     * Only the nodes and properties are written, in the order decode reads them; decode rebuilds
     * the geometry from these.
     */
    public void encode(DataCoder buffer) throws IOException {
        TSNetwork.writeNode(this.firstNode, buffer);
        TSNetwork.writeNode(this.secondNode, buffer);
        this.properties.encode(buffer);
    }

    /**
     * Goes through the private constructor, so lanes, box and lengths are recomputed on the
     * receiving side.
     */
    public static RoadSegment decode(DataCoder buffer) throws IOException {
        Node firstNode = TSNetwork.readNode(buffer);
        Node secondNode = TSNetwork.readNode(buffer);
        RoadSegmentProperties properties = RoadSegmentProperties.decode(buffer);
        return new RoadSegment(firstNode, secondNode, properties);
    }

    /**
     * @return the closest distance to either node 1 or node 2 in blocks
     */
    public double closestDistanceToNodes(Vector3d loc) {
        return closestDistanceToNodes(loc.x, loc.y, loc.z);
    }

    /**
     * @return the closest Euclidean distance to either node 1 or node 2 in blocks
     */
    public double closestDistanceToNodes(double x, double y, double z) {
        // Compares squared distances and takes a single square root of the smaller one.
        double distance1 = firstNode.distanceSqr(x, y, z);
        double distance2 = secondNode.distanceSqr(x, y, z);
        return Math.sqrt(Math.min(distance1, distance2));
    }

    /**
     * laneIndex must be a valid lane index, because getLaneByIndex returns null outside
     * 0..lanes-1.
     */
    public Location getLocation(float progress, int laneIndex) {
        Lane lane = getLaneByIndex(laneIndex);
        return lane.getLaneArea().getCenterLocationAt(progress);
    }

    /**
     * True when either end, first or second, equals the given node.
     */
    public boolean hasNode(Node node) {
        return this.firstNode.equals(node) || this.secondNode.equals(node);
    }

    /**
     * Union of every lane's box; lane 0 seeds the extremes, so at least one lane must exist.
     */
    private void setupAllEncompassingBB() {
        AxisAlignedBB firstAEBB = lanes.get(0).getLaneArea().createAllEncompassingBB(this);
        double minX = firstAEBB.getMinX();
        double minY = firstAEBB.getMinY();
        double minZ = firstAEBB.getMinZ();
        double maxX = firstAEBB.getMaxX();
        double maxY = firstAEBB.getMaxY();
        double maxZ = firstAEBB.getMaxZ();
        for (int laneIndex = 1; laneIndex < getNumberLanes(); laneIndex++) {
            AxisAlignedBB aebb = lanes.get(laneIndex).getLaneArea().createAllEncompassingBB(this);
            if (aebb.getMinX() < minX) {
                minX = aebb.getMinX();
            }
            if (aebb.getMinY() < minY) {
                minY = aebb.getMinY();
            }
            if (aebb.getMinZ() < minZ) {
                minZ = aebb.getMinZ();
            }
            if (aebb.getMaxX() > maxX) {
                maxX = aebb.getMaxX();
            }
            if (aebb.getMaxY() > maxY) {
                maxY = aebb.getMaxY();
            }
            if (aebb.getMaxZ() > maxZ) {
                maxZ = aebb.getMaxZ();
            }
        }
        this.allEncompassingBB = new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * A capacity from 0 to 50 inclusive blocks non-persistent spawning. Negative or larger
     * capacities defer to the spawn flag, so 30 gives false and -1 or 80 asks the properties.
     */
    public boolean canSpawnNonPersistentTraffic() {
        if (getProperties().getCapacity() >= 0 && getProperties().getCapacity() <= 50) {
            return false;
        }
        return this.properties.canSpawnVehiclesDynamically();
    }

    /**
     * A capacity of -1 or below means unlimited and is never full. Zero is always full. Otherwise
     * the method counts obstacles up to the capacity.
     */
    public boolean isAtMaxCapacity(Collection<Obstacle> obstaclesToCheck) {
        if (getProperties().getCapacity() <= -1) {
            return false;
        }
        if (getProperties().getCapacity() == 0) {
            return true;
        }
        return hasNumberObstaclesOnIt(this.getProperties().getCapacity(), obstaclesToCheck);
    }

    /**
     * Stops as soon as the count reaches number; a number of zero or less is trivially reached.
     * Each obstacle's own height is used as both vertical tolerances.
     */
    public boolean hasNumberObstaclesOnIt(int number, Collection<Obstacle> obstaclesToCheck) {
        if (number <= 0) {
            return true;
        }
        int obstaclesOnThisRoadSegment = 0;
        for (Obstacle obstacle : obstaclesToCheck) {
            if (this.containsObstacle(obstacle, obstacle.getHeight(), obstacle.getHeight())) {
                obstaclesOnThisRoadSegment++;
            }
            if (obstaclesOnThisRoadSegment >= number) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the first call for a lane, follows that lane across this segment only and attaches a
     * collision path of half-width laneWidth / 2.05, slightly under half a lane; a width of 4
     * gives about 1.95. Later calls reuse the cached path and only update its collision height.
     */
    public Path getOrCreateGuidingPath(int laneIndex, double height) {
        Path guidingPath = guidingPaths.get(laneIndex);
        if (guidingPath == null) {
            Path pathAlongCenterLine = StrictPathFinder.followLane(0, laneIndex, 0.0f, new ArrayList<>(Arrays.asList(this)), Double.MAX_VALUE).getFirst();
            pathAlongCenterLine.setFixedCollisionPath(new CollisionPath(pathAlongCenterLine, this.getLaneWidth() / 2.05, height, 0.0, 0.0));
            guidingPath = pathAlongCenterLine;
            guidingPaths.put(laneIndex, guidingPath);
        } else {
            guidingPath.getFixedCollisionPath().setHeight(height);
        }
        return guidingPath;
    }

    /**
     * An empty lanes collection selects every lane. Each integer XZ column inside the bounding box
     * is tested for the chosen lanes.
     */
    public Map<BlockPattern.BlockUse, Set<BlockPos>> getBlockPositionsOnRoadSegment(Collection<Integer> lanes, boolean generateSteps) {
        int minX = MathHelper.floor(this.allEncompassingBB.getMinX());
        int maxX = MathHelper.floor(this.allEncompassingBB.getMaxX());
        int minZ = MathHelper.floor(this.allEncompassingBB.getMinZ());
        int maxZ = MathHelper.floor(this.allEncompassingBB.getMaxZ());
        Map<BlockPattern.BlockUse, Set<BlockPos>> blockPositions = new HashMap<>();
        for (int laneIndex = 0; laneIndex < getNumberLanes(); laneIndex++) {
            if (lanes.isEmpty() || lanes.contains(laneIndex)) {
                Lane lane = getLaneByIndex(laneIndex);
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        // A column counts when any of four sample points, set 0.4 or 0.6 into the
                        // block, lies in the lane area, so blocks only grazed at a corner are
                        // still covered.
                        if (lane.getLaneArea().contains(x + 0.4, z + 0.4) ||
                                lane.getLaneArea().contains(x + 0.6, z + 0.6) ||
                                lane.getLaneArea().contains(x + 0.4, z + 0.6) ||
                                lane.getLaneArea().contains(x + 0.6, z + 0.4)) {
                            // The height comes from the lane's progress at this column. For laneY
                            // 64.5 the fraction is 0.5, so a step piece goes at y 64 when steps
                            // are enabled, and a full block goes at y 63.
                            double laneY = getYAtProgress(lane.getLaneArea().getProgress(x, z));
                            double decimal = laneY - (int) laneY;
                            // Fractions below 0.0625 get no step piece, only the block underneath.
                            if (generateSteps && decimal >= 0.0625 && decimal < 1.0) {
                                blockPositions.computeIfAbsent(BlockPattern.BlockUse.getFromHeight(decimal), k -> new HashSet<>()).add(new BlockPos(x, (int) laneY, z));
                            }
                            blockPositions.computeIfAbsent(BlockPattern.BlockUse.BLOCK, k -> new HashSet<>()).add(new BlockPos(x, (int) laneY - 1, z));
                        }
                    }
                }
            }
        }
        return blockPositions;
    }

    /**
     * The result is cached after the first call. Cheap filters run before the pairwise lane
     * center-line tests: self, shared nodes, center distance and box overlap.
     */
    public boolean hasIntersection(TrafficSimulation simulation) {
        if (this.hasIntersection != null) {
            return this.hasIntersection;
        }
        // Set before scanning, so a search that finds nothing is still cached as false.
        this.hasIntersection = false;
        for (RoadSegment rs : simulation.getData().getRoadSegments()) {
            if (rs == this) {
                continue;
            }
            if (this.getFirstNode().equals(rs.getFirstNode()) || this.getFirstNode().equals(rs.getSecondNode()) || this.getSecondNode().equals(rs.getFirstNode())) {
                continue;
            }
            // Two segments whose centers are farther apart than the sum of their longest lanes
            // cannot touch; for example, lengths 10 and 12 with centers 25 apart are skipped.
            if (rs.getCenter().distanceTo(this.center) > rs.maxLength + this.maxLength) {
                continue;
            }
            // The vertical expansion of 0.5 lets boxes at nearly the same height still count as
            // overlapping.
            if (!this.getAllEncompassingAABB().expand(0.0, 0.5, 0.0).intersects(rs.getAllEncompassingAABB())) {
                continue;
            }
            for (Lane thisLane : this.lanes) {
                for (Lane otherLane : rs.lanes) {
                    this.hasIntersection = thisLane.getLaneArea().laneCenterIntersectsOtherCenter(otherLane.getLaneArea());
                    if (this.hasIntersection) {
                        return true;
                    }
                }
            }
        }
        return this.hasIntersection;
    }

    /**
     * Quick reject when the obstacle is farther from the center than lane 0 is long. Vehicles are
     * then judged by the road segment they report as current, not by position; other obstacles are
     * tested geometrically.
     */
    public boolean containsObstacle(Obstacle obstacle, double maxVerticalDistanceBelow, double maxVerticalDistanceAbove) {
        if (this.getCenter().distanceTo(obstacle.getPosition()) > this.getLaneByIndex(0).length()) {
            return false;
        }
        if (obstacle instanceof Vehicle) {
            Vehicle vehicle = (Vehicle) obstacle;
            if (vehicle.getCurrentRoadSegment() != null) {
                return vehicle.getCurrentRoadSegment().isSameAs(this);
            } else {
                return false;
            }
        } else {
            return this.contains(obstacle.getPosition().x, obstacle.getPosition().y, obstacle.getPosition().z, maxVerticalDistanceBelow, maxVerticalDistanceAbove);
        }
    }

    public boolean contains(double x, double y, double z, double maxVerticalDistanceBelow, double maxVerticalDistanceAbove) {
        // Cheap box test first; the box is grown vertically by the larger of the two tolerances
        // before the exact per-lane check.
        if (!this.allEncompassingBB.expand(0.0, Math.max(maxVerticalDistanceAbove, maxVerticalDistanceBelow), 0.0).contains(x, y, z)) {
            return false;
        }
        Vector3d pos = new Vector3d(x, y, z);
        for (Lane lane : this.lanes) {
            if (lane.getLaneArea().contains(pos, maxVerticalDistanceAbove, maxVerticalDistanceBelow)) {
                return true;
            }
        }
        return false;
    }

    public RoadSegmentProperties getProperties() {
        return this.properties;
    }

    /**
     * Deprecated accessors forward to the shared properties object.
     */
    @Deprecated
    public RoadType getRoadType() {
        return this.properties.getRoadType();
    }

    /**
     * Setters only change the properties; lanes, box, center and lengths keep their old values
     * until setup runs again.
     */
    @Deprecated
    public void setRoadType(RoadType roadType) {
        this.properties.setRoadType(roadType);
    }

    @Deprecated
    public byte getPathingAlgorithmXZ() {
        return this.properties.getAlgorithmXZ();
    }

    @Deprecated
    public void setPathingAlgorithmXZ(byte algorithmXZ) {
        this.properties.setAlgorithmXZ(algorithmXZ);
    }

    @Deprecated
    public byte getPathingAlgorithmY() {
        return this.properties.getAlgorithmY();
    }

    @Deprecated
    public void setPathingAlgorithmY(byte algorithmY) {
        this.properties.setAlgorithmY(algorithmY);
    }

    /**
     * Same node-pair comparison as equals, against a non-null RoadSegment.
     */
    @Deprecated
    public boolean isSameAs(RoadSegment other) {
        return other.getFirstNode().equals(this.firstNode) && other.getSecondNode().equals(this.secondNode);
    }

    /**
     * Equality uses the ordered node pair, so a segment from A to B differs from one from B to A;
     * hashCode hashes the same two nodes in the same order.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || !(obj instanceof RoadSegment))
            return false;

        RoadSegment roadSegment = (RoadSegment) obj;

        return roadSegment.getFirstNode().equals(this.firstNode) && roadSegment.getSecondNode().equals(this.secondNode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstNode, secondNode);
    }

    public Node getFirstNode() {
        return firstNode;
    }

    public Node getSecondNode() {
        return secondNode;
    }

    public Vector3d getCenter() {
        return this.center;
    }

    @Override
    public String toString() {
        return "[First Node " + firstNode.getBlockX() + ", " + firstNode.getBlockY() + ", " + firstNode.getBlockZ() + " : Second Node " + secondNode.getBlockX() + ", " + secondNode.getBlockY() + ", " + secondNode.getBlockZ() + "]";
    }

    /**
     * Lane count times lane width; for example, 3 lanes of width 4 give 12.
     */
    public double getTotalRoadWidth() {
        return getNumberLanes() * getLaneWidth();
    }

    /**
     * Returns null for any index outside the built lanes instead of throwing.
     */
    public Lane getLaneByIndex(int index) {
        if (index >= 0 && index < lanes.size()) {
            return lanes.get(index);
        }
        return null;
    }

    /**
     * Looks for the lane whose origin lane equals the incoming index plus the incoming segment's
     * target-lane offset. With an incoming target lane of 2 and originLane 1, it looks for origin
     * 3, which is lane index 1 when this segment's originLane is 2.
     */
    public Lane getLaneByOrigin(RoadSegment incomingRoadSegment, int originLane) {
        for (Lane lane : lanes) {
            if (lane.getOriginLane() == (originLane + incomingRoadSegment.properties.getTargetLane())) {
                return lane;
            }
        }
        return null;
    }

    /**
     * The same segment uses the index directly; a different segment translates the index through
     * the lane origins.
     */
    public Lane getLaneDynamically(RoadSegment incomingRoadSegment, int index) {
        return this.equals(incomingRoadSegment) ? getLaneByIndex(index) : getLaneByOrigin(incomingRoadSegment, index);
    }

    /**
     * An index of -1 stands for no lane, and a neighbor outside the lane list gives null.
     */
    public Lane getNeighborLane(int laneIndex, int direction) {
        if (laneIndex == -1 || ((laneIndex + direction) < 0) || ((laneIndex + direction) >= lanes.size())) {
            return null;
        }
        return lanes.get(laneIndex + direction);
    }

    @Deprecated
    public int getLaneWidth() {
        return properties.getLaneWidth();
    }

    @Deprecated
    public void setLaneWidth(int laneWidth) {
        properties.setLaneWidth(laneWidth);
    }

    @Deprecated
    public int getNumberLanes() {
        return properties.getNumberLanes();
    }

    @Deprecated
    public void setNumberLanes(int numberLanes) {
        properties.setNumberLanes(numberLanes);
    }

    @Deprecated
    public int getOriginLane() {
        return properties.getOriginLane();
    }

    @Deprecated
    public void setOriginLane(int originLane) {
        properties.setOriginLane(originLane);
    }

    @Deprecated
    public int getTargetLane() {
        return properties.getTargetLane();
    }

    @Deprecated
    public void setTargetLane(int targetLane) {
        properties.setTargetLane(targetLane);
    }

    public AxisAlignedBB getAllEncompassingAABB() {
        return allEncompassingBB;
    }

    /**
     * Returns the lane-0 center points in XZ, with y left at 0, together with their summed 2D
     * length. An algorithm value other than 0 or 1 yields an empty list and length 0.
     */
    private Tuple2d<List<Vector3d>, Double> generatePathCenterPoints() {
        double totalLength2d = 0;
        List<Vector3d> centerPoints = new ArrayList<>();
        // Calculate 2d Bezier Curve from initial "guess" points
        // Find points far enough away from the center of the road to account for road width and targeting lanes.
        Vector3d firstNode = this.firstNode.getJunction();
        // Shifts the start sideways from the junction by originLane lane widths, perpendicular to
        // the node's yaw; originLane 1 with width 4 moves it 4 blocks.
        if (properties.getOriginLane() != 0) {
            Vector3d perpVec = MathUtil.calculateViewVector(0, this.firstNode.getYaw() + 90).normalize().multiply(properties.getOriginLane() * properties.getLaneWidth());
            firstNode = firstNode.add(perpVec);
        }
        Vector3d secondNode = this.secondNode.getJunction();
        if (properties.getTargetLane() != 0) {
            // The end is shifted the same way by targetLane lane widths, using the second node's
            // yaw.
            Vector3d perpVec = MathUtil.calculateViewVector(0, this.secondNode.getYaw() + 90).normalize().multiply(properties.getTargetLane() * properties.getLaneWidth());
            secondNode = secondNode.add(perpVec);
        }
        if (properties.getAlgorithmXZ() == 0) {
            Point2D.Double p1 = new Point2D.Double(firstNode.getX(), firstNode.getZ());
            Point2D.Double p2 = new Point2D.Double(secondNode.getX(), secondNode.getZ());
            // Both control handles are half the chord long, which keeps the curve from
            // overshooting on short segments.
            double lineLength = (p1.distance(p2)) / 2.0;
            // The start handle points along yaw + 90 and the end handle along yaw - 90, so the
            // curve leaves and enters along each node's facing.
            double rotation1 = this.firstNode.getYaw() + 90.0F;
            double rotation2 = this.secondNode.getYaw() - 90.0F;
            double p1x = p1.x + lineLength * Math.cos(Math.toRadians(rotation1));
            double p1y = p1.y + lineLength * Math.sin(Math.toRadians(rotation1));
            double p2x = p2.x + lineLength * Math.cos(Math.toRadians(rotation2));
            double p2y = p2.y + lineLength * Math.sin(Math.toRadians(rotation2));
            Point2D b1 = new Point2D.Double(p1x, p1y);
            Point2D b2 = new Point2D.Double(p2x, p2y);
            Path2D.Double path2D = new Path2D.Double();
            path2D.moveTo(p1.getX(), p1.getY());
            path2D.curveTo(b1.getX(), b1.getY(), b2.getX(), b2.getY(), p2.getX(), p2.getY());
            // A flatness of 0.1 bounds how far the straight pieces may stray from the curve, and 4
            // caps the recursive subdivisions.
            FlatteningPathIterator pathIterator = new FlatteningPathIterator(path2D.getPathIterator(null), 0.1, 4);
            Vector3d lastVec = null;
            while (!pathIterator.isDone()) {
                // After flattening, each step is a move or line, so its point sits in the first
                // two entries.
                double[] array = new double[6];
                pathIterator.currentSegment(array);
                double x = array[0];
                double z = array[1];
                Vector3d vec = new Vector3d(x, 0, z);
                //Distance2D
                if (lastVec != null) {
                    totalLength2d += MathUtil.distance(lastVec.x, lastVec.z, vec.x, vec.z);
                }
                lastVec = vec;
                centerPoints.add(vec);
                pathIterator.next();
            }
        } else if (properties.getAlgorithmXZ() == 1) {//Straight
            centerPoints.add(firstNode);
            centerPoints.add(secondNode);
            //Distance2D
            totalLength2d = MathUtil.distance(firstNode.getX(), firstNode.getZ(), secondNode.getX(), secondNode.getZ());
        }
        return new Tuple2d<>(centerPoints, totalLength2d);
    }

    /**
     * Y is assigned by the fraction of 2D distance travelled, so height follows the actual curve
     * length rather than the point count.
     */
    private void generatePathLaneAreas() {
        Tuple2d<List<Vector3d>, Double> centerPointsTuple = generatePathCenterPoints();
        List<Vector3d> centerPoints = centerPointsTuple.getFirst();
        double totalLength2d = centerPointsTuple.getSecond();
        //Calculate y values for Bezier curve by tracking distance
        Vector3d lastVec = null;
        double distanceTravelled2d = 0;
        for (Vector3d vec : centerPoints) {
            //Distance 2D
            if (lastVec != null) {
                distanceTravelled2d += MathUtil.distance(lastVec.x, lastVec.z, vec.x, vec.z);
            }
            // Writes y into the shared point objects in place, so lane 0 and the offset lanes
            // derived below all carry these heights.
            vec.y = getYAtProgress((float) (distanceTravelled2d / totalLength2d));
            lastVec = vec;
        }

        lanes.clear();
        for (int laneIndex = 0; laneIndex < getNumberLanes(); laneIndex++) {
            Lane lane = new Lane(this, laneIndex, this.properties.getOriginLane() + laneIndex, this.properties.getTargetLane() + laneIndex);
            if (laneIndex > 0) {
                List<Vector3d> centerPointsForLane = new ArrayList<>();
                // A synthetic point one block behind the start, along the first node's yaw, serves
                // as the previous point so the first offset follows the junction's direction.
                lastVec = centerPoints.get(0).add(new Vector3d(0, 0, -1).rotateY((float) Math.toRadians(-firstNode.getYaw())));
                for (int i = 0; i < centerPoints.size(); i++) {
                    Vector3d centerPoint = centerPoints.get(i);
                    if (i + 1 == centerPoints.size()) {
                        // At the last point, the previous point is replaced by one derived from
                        // the second node's yaw so the lane end lines up with the end junction.
                        lastVec = centerPoints.get(centerPoints.size() - 1).add(new Vector3d(0, 0, -1).rotateY((float) Math.toRadians(-secondNode.getYaw())));
                    }
                    // lastVec is lifted to the current point's height so the direction, and thus
                    // the sideways offset, stays horizontal.
                    Vector3d directionalVec = centerPoint.subtract(new Vector3d(lastVec.x, centerPoint.y, lastVec.z));
                    // Rotating by -π/2 gives the sideways direction, scaled by laneWidth ×
                    // laneIndex; lane 2 with width 4 sits 8 blocks from lane 0.
                    Vector3d perpVec = directionalVec.rotateY(-(float) Math.PI / 2).normalize().multiply(getLaneWidth() * laneIndex);
                    centerPointsForLane.add(centerPoint.add(perpVec));
                    // The unshifted center point becomes the next reference, so every lane's
                    // direction is measured along lane 0.
                    lastVec = centerPoint;
                }
                lane.setLaneArea(new PathLaneArea(this, centerPointsForLane, getLaneWidth()));
            } else {
                // Lane 0 uses the center-point list itself rather than a copy.
                lane.setLaneArea(new PathLaneArea(this, centerPoints, getLaneWidth()));
            }
            lanes.add(lane);
        }
    }

    /**
     * NORMAL rises linearly, and PERIODIC follows a sine easing whose ends come close to the range
     * limits without quite reaching them. With minY 60 and maxY 70 at progress 0.25, NORMAL gives
     * 62.5 when the first junction is lower. It gives 67.5 when the first junction is higher,
     * because the rise is mirrored.
     */
    public double getYAtProgress(float progress) {
        double dy = 0;
        if (properties.getAlgorithmY() == 1) {//PERIODIC
            dy = ((maxY - minY) * (0.5 * Math.sin((3 * progress) - 1.5) + 0.5));
        } else {//NORMAL
            dy = ((maxY - minY) * progress);
        }
        return minY + (firstNode.getJunctionY() <= secondNode.getJunctionY() ? dy : (maxY - minY) - dy);
    }

    /**
     * PERIODIC segments report a flat pitch. Otherwise one pitch between the two junctions is
     * returned, whatever the progress.
     */
    public float getPitchAtProgress(float progress) {
        if (properties.getAlgorithmY() == 1) {//PERIODIC
            return 0.0f;
        }
        return LaneArea.generatePitch(this.firstNode.getJunction(), this.secondNode.getJunction());
    }

    /**
     * Returns data for the first lane, in lane order, whose area contains the point. That data is
     * the lane's progress, distance from its center line and the location there. The result is
     * null outside the bounding rectangle or when no lane contains the point.
     */
    @Nullable
    public PathableLocation getPathableLocation(double x, double z) {
        if (!MathUtil.isPointInRectangle(x, z, this.allEncompassingBB.getMinX(), this.allEncompassingBB.getMinZ(), this.allEncompassingBB.getWidthX(), this.allEncompassingBB.getWidthZ())) {
            return null;
        }
        for (Lane lane : this.lanes) {
            if (!lane.getLaneArea().contains(x, z)) {
                continue;
            }
            Tuple2d<Location, Float> loc = lane.getLaneArea().getLocationAt(x, z, false);
            return new PathableLocation(this, lane.getLaneIndex(), loc.getSecond(), lane.getLaneArea().getMinDistanceToCenterLine2d(x, z), loc.getFirst().getX(), loc.getFirst().getY(), loc.getFirst().getZ(), loc.getFirst().getYaw(), loc.getFirst().getPitch());
        }
        return null;
    }

    public double getMinLength() {
        return minLength;
    }

    public double getMaxLength() {
        return maxLength;
    }

    /**
     * Midpoint of the shortest and longest lane; for example, 10 and 14 give 12.
     */
    public double getAvgLength() {
        return minLength + (maxLength - minLength) / 2.0;
    }
}
