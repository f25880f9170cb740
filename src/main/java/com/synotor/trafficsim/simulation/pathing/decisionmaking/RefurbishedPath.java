package com.synotor.trafficsim.simulation.pathing.decisionmaking;

import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.Routing;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import javax.annotation.Nullable;

/**
 * The RefurbishedPath represents a specific path recalculation for a vehicle under certain circumstances.
 */
public class RefurbishedPath {

    /**
     * Prerequisite describes the circumstances under which a Refurbished Path was obtained.
     */
    public static class Prereq {

        /**
         * Describes the comparison result between two prerequisites.
         */
        public enum CompareResult {
            WEAKER,
            EQUAL,
            STRONGER
        }

        /**
         * Initializes a new prerequisite.
         *
         * @return An instance of a prerequisite with default values.
         */
        public static Prereq create() {
            return new Prereq();
        }

        /**
         * Defaults to 0, which from() rejects, so a positive distance must be set before use.
         */
        private double maxPathingDistance;
        private boolean obstacleCollisionCheck;

        private Prereq() {
            // The obstacle check is on unless explicitly turned off.
            obstacleCollisionCheck = true;
        }

        public double getMaxPathingDistance() {
            return maxPathingDistance;
        }

        public Prereq setMaxPathingDistance(double maxPathingDistance) {
            this.maxPathingDistance = maxPathingDistance;
            return this;
        }

        public boolean isObstacleCollisionCheck() {
            return obstacleCollisionCheck;
        }

        public Prereq setObstacleCollisionCheck(boolean obstacleCollisionCheck) {
            this.obstacleCollisionCheck = obstacleCollisionCheck;
            return this;
        }

        /**
         * Compares the strength/weakness of the obtained prerequisite against another prerequisite.
         *
         * @param other The other prerequisite to compare against.
         * @return STRONGER if this prerequisite allows a greater pathing distance or skips the obstacle
         *      collision check where the other does not, otherwise EQUAL or WEAKER.
         */
        public CompareResult compare(Prereq other) {
            // Stays WEAKER when this distance is smaller, unless the collision flag below decides
            // otherwise.
            CompareResult result = CompareResult.WEAKER;
            // A greater pathing distance counts as stronger
            if (maxPathingDistance == other.maxPathingDistance) {
                result = CompareResult.EQUAL;
            } else if (maxPathingDistance > other.maxPathingDistance) {
                // A greater distance wins before the collision flag is looked at.
                return CompareResult.STRONGER;
            }

            if (obstacleCollisionCheck == other.obstacleCollisionCheck) {
                return result;
            } else if (!obstacleCollisionCheck) {
                // Skipping the check where the other performs it outranks a smaller distance.
                return CompareResult.STRONGER;
            }

            return result;
        }

    }

    /**
     * Gets a refurbished path by trimming the previous path and obtaining the end node(s).
     *
     * @param vehicle The vehicle to obtain a refurbished path for.
     * @param prereq The prerequisite containing how far to path ahead.
     * @return A refurbished path wrapping the new path and the new pathable location.
     */
    @Nullable
    public static RefurbishedPath from(Vehicle vehicle, Prereq prereq) {
        // Must allow pathing a certain amount of distance
        if (prereq.getMaxPathingDistance() <= 0d) {
            // Also covers the default of 0 left by create().
            return null;
        }

        // Prevent route recalculation if there is an obstacle on the path.
        if (prereq.isObstacleCollisionCheck() && CollisionHandler.areObstaclesOnPath(vehicle, vehicle.getPath(),
                vehicle.getNearbyObstacles(), info -> info.pathOther = null)) {
            // Listed obstacles make the whole recalculation fail, not just shorten the path.
            return null;
        }

        // Get path until above calculation boundary.
        Path curPath = vehicle.getPath().trimmed();
        if (curPath.distanceLeft() > prereq.getMaxPathingDistance()) {
            // Cut as a fraction of total length: length 100, distanceLeft 80, max 50 gives
            // overshoot 30 and cut at 0.7.
            double overshoot = curPath.distanceLeft() - prereq.getMaxPathingDistance();
            curPath = curPath.cutAt((float) ((curPath.length() - overshoot) / curPath.length()));
        }
        PathableLocation pathEnd = Routing.getPathableLocationAtPathEnd(curPath,
                vehicle.getRoute(),
                vehicle.getCurrentRoadSegmentIndex());
        if (pathEnd == null) {
            // No location at the path end for the vehicle's route position means no usable
            // refurbished path.
            return null;
        }
        return new RefurbishedPath(prereq, curPath, pathEnd);
    }

    private final Prereq prerequisites;
    private final Path path;
    private final PathableLocation pathEnd;

    private RefurbishedPath(Prereq prerequisites,
                            Path path,
                            PathableLocation pathEnd) {
        this.prerequisites = prerequisites;
        this.path = path;
        this.pathEnd = pathEnd;
    }

    public Prereq getPrerequisites() {
        return prerequisites;
    }

    public Path getPath() {
        return path;
    }

    public PathableLocation getPathEnd() {
        return pathEnd;
    }

}
