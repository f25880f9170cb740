/*
 * Plans a drivable route with an A* search over discretised vehicle states. Each expansion applies
 * eight fixed 1.5 m inputs, three in reverse and five forward, keys the result by its x, z cell
 * and 5-degree yaw bucket, and rejects states outside the loaded pathable areas, over 100 m from
 * the start, or hitting an obstacle. Step cost adds distance, centre-line offset, the input's cost
 * and a gear-change charge; the heuristic mixes goal distance, bearing error and, near the goal,
 * yaw mismatch. The winning node chain becomes LinearPathingInstructions split at each gear
 * change.
 */
package com.synotor.trafficsim.simulation.pathing.algorithms.astar;

import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3i;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.collision.PatherExpanse;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.lanearea.PathableArea;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class TurnBasedAStarPathfinder implements PathFinder {

  /**
   * rawCost orders the queue; distance and yawDifference are kept apart for the goal test in
   * doPathFinding.
   */
  private class HCost {
    final float rawCost;
    final float distance;
    final float yawDifference;

    private HCost(float rawCost, float distance, float yawDifference) {
      this.rawCost = rawCost;
      this.distance = distance;
      this.yawDifference = yawDifference;
    }
  }

  /**
   * Since we can have multiple nodes occupy the same continues entity pos, we use a simple key for
   * "discritizing" or rounding a node.
   */
  private class NodeKey {
    private final Vector3i key;

    private NodeKey(Vector3i key) {
      this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof NodeKey)) return false;
      return this.key.equals(((NodeKey) obj).key);
    }

    @Override
    public int hashCode() {
      return this.key.hashCode();
    }
  }

  /**
   * A search state; parent links let tracePath rebuild the route from the goal back to the start.
   */
  private class Node {
    private final Node parent;
    private final GLocation continuousPos;
    private final NodeKey key;

    /** Movement cost from the start node */
    float gCost;

    /** Heuristic cost of this node to the goal */
    HCost hCost;

    public Node(NodeKey key, GLocation continuousPos, Node parent) {
      this.key = key;
      this.continuousPos = continuousPos;
      this.parent = parent;
    }

    /** The total cost of this node */
    public float getFCost() {
      return gCost + hCost.rawCost;
    }
  }

  /**
   * One steering choice per expansion; gear multiplies both step length and yaw change, so gear -1
   * drives backwards and turns the opposite way for the same yawDegrees.
   */
  class Input {
    final float stepDistance;
    final int yawDegrees;
    final float cost;
    final byte gear;

    Input(float stepDistance, int yawDegrees, int cost, int gear) {
      this.stepDistance = stepDistance;
      this.yawDegrees = yawDegrees;
      this.cost = cost;
      this.gear = (byte) gear;
    }
  }

  /** Obstacles to avoid while pathing */
  private Collection<Obstacle> obstacles = new ArrayList<>();

  /** A set of the current lane areas. Essentially roads that we can path on */
  private List<PathableArea> pathableAreas = new ArrayList<>();

  private List<Input> possibleInputs = new ArrayList<>();

  /**
   * Set by the public findPath overload taking obstacles and read by isLocationTooCloseToObstacle
   * during that search.
   */
  private PatherExpanse patherExpanse;

  public TurnBasedAStarPathfinder(double turnRadius) {
    float stepSize = 1.5f;
    // Yaw change for one step along a circle of the given radius: step over circumference times
    // 360, e.g. radius 5 gives about 17.2 degrees before rounding; smallTheta is about a third of
    // it.
    double thetaExact = MathUtil.roundUp(stepSize / (6.283185307179586 * turnRadius) * 360, 0);
    int theta = (int) thetaExact;
    int smallTheta = (int) Math.round(thetaExact * 0.33);

    // Reverse inputs cost 4 to 5, while forward inputs cost 0 straight, 1 for gentle turns and 2
    // for full turns, so the search favours driving forward and straight.
    this.possibleInputs.add(new Input(stepSize, -theta, 5, -1));
    this.possibleInputs.add(new Input(stepSize, 0, 4, -1));
    this.possibleInputs.add(new Input(stepSize, theta, 5, -1));
    this.possibleInputs.add(new Input(stepSize, -smallTheta, 1, 1));
    this.possibleInputs.add(new Input(stepSize, smallTheta, 1, 1));
    this.possibleInputs.add(new Input(stepSize, -theta, 2, 1));
    this.possibleInputs.add(new Input(stepSize, 0, 0, 1));
    this.possibleInputs.add(new Input(stepSize, theta, 2, 1));
  }

  @Override
  public Path findPath(PatherExpanse patherExpanse, GLocation start, Location endPoint) {
    if (endPoint == null) return new Path();
    return findPath(patherExpanse, start, endPoint, new ArrayList<>());
  }

  @Override
  public Path findPath(PatherExpanse patherExpanse, GLocation start, Location endPoint, Collection<Obstacle> obstacles) {
    this.patherExpanse = patherExpanse;
    if (endPoint == null) return new Path();
    return findPath(start, endPoint, obstacles);
  }

  private Path findPath(GLocation startPos, Location endPoint, Collection<Obstacle> obstacles) {
    this.obstacles = obstacles;

    // Candidate states farther than this from the start position in the x-z plane are rejected.
    double maxPathingDistanceFromStart = 100;

    Tuple2d<Location, Double> pathableLocation =
        getPathLocationAt(startPos.x, startPos.z);
    // Only tests that the start lies in some pathable area; the returned location itself is not
    // used.
    if (pathableLocation == null) {
      return new Path();
    }
    Node startNode = new Node(createNodeKey(startPos.x, startPos.z, startPos.getYaw()), startPos, null);
    startNode.gCost = 0;
    startNode.hCost = calculateHCost(startPos.x, startPos.z, startPos.getYaw(), endPoint);

    List<Node> nodes = doPathFinding(startNode, endPoint, maxPathingDistanceFromStart);
    return pathFromNodeList(nodes, endPoint);
  }

  private Path pathFromNodeList(List<Node> nodes, Location endPoint) {
    if (nodes.isEmpty()) {
      return new Path();
    }

    List<LinearPathingInstruction> pathingInstructions = new ArrayList<>();
    List<GLocation> currentLocations = new ArrayList<>();
    for (int i = 0; i < nodes.size(); i++) {
      Node node = nodes.get(i);
      GLocation lastLoc = !currentLocations.isEmpty() ? currentLocations.get(currentLocations.size() - 1) : null;
      GLocation curLoc = node.continuousPos;
      if (lastLoc != null && lastLoc.getGear() != curLoc.getGear()) {
        pathingInstructions.add(new LinearPathingInstruction(currentLocations));
        currentLocations = new ArrayList<>();
        // Starts the next instruction at the previous point re-tagged with the new gear so
        // instructions join up; e.g. gears 1, 1, -1, -1 give [n0, n1] and [n1 as -1, n2, goal].
        currentLocations.add(new GLocation(curLoc.getGear(), lastLoc));
      }

      if (i + 1 == nodes.size()) {
        // The last node need only be within 1 m of the goal, so the path is ended exactly on the
        // end point instead.
        currentLocations.add(new GLocation(node.continuousPos.getGear(), endPoint));
      } else {
        currentLocations.add(curLoc);
      }
    }
    if (!currentLocations.isEmpty()) {
      pathingInstructions.add(new LinearPathingInstruction(currentLocations));
    }

    return new Path(new ArrayList<>(pathingInstructions));
  }

  private List<Node> doPathFinding(Node start, Location endNode, double maxPathingDistanceFromStart) {
    int searchIterations = 0;

    // discoveredNodes holds the cheapest node per key, closedNodes the expanded keys, and
    // unpathableNodes keys already rejected so their checks are not repeated.
    Map<NodeKey, Node> discoveredNodes = new HashMap<>();
    Set<NodeKey> closedNodes = new HashSet<>();
    Set<NodeKey> unpathableNodes = new HashSet<>();

    PriorityQueue<Node> searchNodes = new PriorityQueue<>(Comparator.comparingDouble(Node::getFCost));
    searchNodes.add(start);

    Node currentNode = null;

    boolean pathFound = false;

    // The counter starts at 0 and is tested before incrementing, so at most 10001 nodes are
    // polled; reaching the cap or emptying the queue leaves pathFound false and yields an empty
    // list.
    while (!searchNodes.isEmpty() && searchIterations <= 10000) {
      searchIterations++;
      currentNode = searchNodes.poll();

      closedNodes.add(currentNode.key);
      // Goal reached when within 1 m of the end point in the x-z plane and within 10 degrees of
      // its yaw.
      if (currentNode.hCost.distance < 1f && currentNode.hCost.yawDifference < 10) {
        pathFound = true;
        break;
      }

      for (Input input : possibleInputs) {
        float newYaw = MathUtil.yawTo360(currentNode.continuousPos.getYaw() + input.gear * input.yawDegrees);
        double newYawRad = Math.toRadians(newYaw);
        double moveDist = (input.gear) * input.stepDistance;

        // Yaw 0 moves toward +z and yaw 90 toward -x; calculateHCost uses the same convention for
        // the goal bearing.
        double newX = currentNode.continuousPos.getX() + -moveDist * Math.sin(newYawRad);
        double newZ = currentNode.continuousPos.getZ() + (moveDist) * Math.cos(newYawRad);
        byte newGear = input.gear;

        NodeKey newNodeKey = createNodeKey(newX, newZ, newYaw);
        // A rejected position marks its whole key, so later states landing in the same bucket are
        // skipped too.
        if (closedNodes.contains(newNodeKey) || unpathableNodes.contains(newNodeKey)) continue;

        float distFromStart = calculateDistance(newX, newZ, start.continuousPos.x, start.continuousPos.z);
        if (distFromStart > maxPathingDistanceFromStart) {
          unpathableNodes.add(newNodeKey);
          continue;
        }

        Tuple2d<Location, Double> pathableLocationTuple = getPathLocationAt(newX, newZ);

        if (pathableLocationTuple == null) {
          unpathableNodes.add(newNodeKey);
          continue;
        }
        Location newPathableLocation = pathableLocationTuple.getFirst();
        GLocation newGLocation = new GLocation(newGear, newX, newPathableLocation.y, newZ, newYaw, newPathableLocation.getPitch());

        if (isLocationTooCloseToObstacle(newGLocation)) {
          unpathableNodes.add(newNodeKey);
          continue;
        }

        float newMovementPenalty = calculateNodeMovementPenalty(pathableLocationTuple.getSecond());

        float gearShiftCost = newGear != currentNode.continuousPos.getGear() ? 15 : 0;
        // E.g. a straight forward step from a forward-gear node 0.4 m off the centre line adds 1.5
        // + 0.4 + 0 + 0 = 1.9; a gear change adds 15 more.
        float newGCost = currentNode.gCost + calculateDistance(currentNode.continuousPos.x, currentNode.continuousPos.z, newX, newZ) + newMovementPenalty + input.cost + gearShiftCost;

        Node currentOpen = discoveredNodes.get(newNodeKey);
        if (currentOpen != null && currentOpen.gCost <= newGCost) {
          continue;
        }

        Node newNode = new Node(newNodeKey, newGLocation, currentNode);
        newNode.gCost = newGCost;
        newNode.hCost = calculateHCost(newX, newZ, newYaw, endNode);

        // The queue cannot reprioritise in place, so the older entry is removed before its cheaper
        // replacement is added, leaving one queued node per key.
        if (currentOpen != null) searchNodes.remove(currentOpen);
        discoveredNodes.put(newNodeKey, newNode);
        searchNodes.add(newNode);
      }

    }
    // currentNode is the last polled node, and the goal only when pathFound is true.
    return tracePath(currentNode, pathFound);
  }

  private List<Node> tracePath(Node node, boolean pathFound) {
    List<Node> path = new ArrayList<>();
    if(pathFound) {
      Node n = node;
      do {
        path.add(n);
        n = n.parent;
      } while(n != null);
    }
    // Parents run from goal to start, so reversing gives start-to-goal order.
    Collections.reverse(path);
    return path;
  }

  @Override
  public void reset() {
    // Only the areas are cleared; obstacles and the expanse are replaced by each search.
    this.pathableAreas.clear();
  }

  @Override
  public void addPathableAreas(Collection<PathableArea> pathableAreas) {
    this.pathableAreas.addAll(pathableAreas);
  }

  private boolean isLocationTooCloseToObstacle(GLocation location) {
    return CollisionHandler.getIntersectingObstacleFromPatherExpanse(patherExpanse, location, obstacles) != null;
  }

  private float calculateNodeMovementPenalty(double distanceToGuidingLine) {
    return (float) Math.abs(distanceToGuidingLine);
  }

  /**
   * Example: distance 10, yaw off by 90, heading straight at the goal gives 15 + 0 + 90/180 * 5 *
   * 5 = 27.5; distance 30 with a 90-degree bearing error gives 45 + 0.5 * 12 * 1.2 = 52.2.
   */
  private HCost calculateHCost(double continuousPosX, double continuousPosZ, float continuousPosYaw, Location goal) {
    float distance = calculateDistance(continuousPosX, continuousPosZ, goal.x, goal.z);
    float yawDiff = Math.abs(MathUtil.angleDifferenceDegrees(goal.getYaw(), continuousPosYaw));

    // Steering Penalty: Encourage steering toward goal bearing when far away
    double angleToGoalRad = Math.atan2(-(goal.x - continuousPosX), goal.z - continuousPosZ);
    float angleToGoalDeg = (float) Math.toDegrees(angleToGoalRad);
    float bearingError = Math.abs(MathUtil.angleDifferenceDegrees(angleToGoalDeg, continuousPosYaw));
    // Distance is capped at 12 here, so the bearing penalty stops growing beyond that range.
    float bearingPenalty = (bearingError / 180f) * Math.min(distance, 12f) * 1.2f;

    // Increase yaw penalty weight when close to goal
    float alignmentPenalty = 0;
    if (distance < 15f) {
      // Yaw mismatch counts only inside 15 m and weighs more the closer the node is.
      alignmentPenalty = (yawDiff / 180f) * (15f - distance) * 5.0f;
    }

    float totalH = (distance * 1.5f) + bearingPenalty + alignmentPenalty;
    return new HCost(totalH, distance, yawDiff);
  }

  private float calculateDistance(
      double continuousPos1X, double continuousPos1Z, double continuousPos2X, double continuousPos2Z) {
    double d0 = continuousPos2X - continuousPos1X;
    double d1 = continuousPos2Z - continuousPos1Z;
    return (float) Math.sqrt(d0 * d0 + d1 * d1);
  }

  private Tuple2d<Location, Double> getPathLocationAt(double x, double z) {
    // The first containing area in list order wins; the result pairs its surface location with the
    // distance to its centre line, or is null outside every area.
    for (PathableArea pa : this.pathableAreas) {
      if (pa.contains(x, z)) {
        Location loc = pa.getLocationAt(x, z, false).getFirst();
        double distanceToGuidingLine = pa.getMinDistanceToCenterLine2d(x, z);
        return new Tuple2d<>(loc, distanceToGuidingLine);
      }
    }
    return null;
  }

  private NodeKey createNodeKey(double x, double z, float yaw) {
    int yawSize = 5;
    // x and z are reduced to integers by MathHelper.floor, and yaw is cast to int then divided by
    // 5, e.g. yaw 47 falls in bucket 9.
    Vector3i vec = new Vector3i(MathHelper.floor(x), (int) yaw / yawSize, MathHelper.floor(z));
    return new NodeKey(vec);
  }
}
