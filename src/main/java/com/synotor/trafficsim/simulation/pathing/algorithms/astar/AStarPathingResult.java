/*
 * Pairs a path with a success flag as the final-field outcome of an A* search; NONE is one shared
 * failed result holding a newly constructed Path.
 */
package com.synotor.trafficsim.simulation.pathing.algorithms.astar;

import com.synotor.trafficsim.simulation.pathing.Path;

public class AStarPathingResult {

    public static final AStarPathingResult NONE = new AStarPathingResult(new Path(), false);

    public final Path path;
    public final boolean success;

    public AStarPathingResult(Path path, boolean success) {
        this.path = path;
        this.success = success;
    }
}
