package com.synotor.trafficsim.simulation.collision;

import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;

import java.util.function.Predicate;

/**
 * An Obstacle which can move, and thus, should have a path.
 */
public interface MovingObstacle extends Obstacle {
    /**
     * @return This Obstacle's Path
     */
    Path getPath();

    /**
     * @return An Object containing information about the Pathers/Obstacles around the Obstacle
     */
    PatherExpanse getPatherExpanse();

    /**
     * @return The speed of the Obstacle in meters per tick
     */
    double getSpeedMetersPerTick();

    /**
     * @return The maximum speed of the Obstacle in meters per tick
     */
    double getMaxSpeedMetersPerTick();

    /**
     * @return The required amount of distance between the car and an obstacle to be at at the slowest collision frame
     */
    double getStoppingDistance();

    /**
     * Extend the given path by the given distance and return this Obstacles path.extend function, returning the possible path in case of collision
     *
     * @param path              The Path to extend
     * @param distance          The distance to extend
     * @param obstaclePredicate The Predicate to filter for valid obstacles
     * @return The possible extended path
     */
    Path getExtendedPath(Path path, double distance, Predicate<Obstacle> obstaclePredicate);

    /**
     * Determines whether this is going over the Node given and if it is approx. within the given distance
     *
     * @param node     The given Node
     * @param distance The given distance
     * @return whether or not it is within the given distance,
     */
    boolean isNodeOnRouteApproximatelyWithinDistance(Node node, double distance);

    /**
     * Gets the distance between 2 locations on this Obstacle's Path given the amount of ticks traveled
     *
     * @param ticks The amount of ticks traveled
     * @return The amount of meters between the 2 locations
     */
    double distanceTravelledInTicks(double ticks);
}
