/*
 * Declares the path-finder contract: callers clear and load drivable areas with reset and
 * addPathableAreas, then ask findPath for a Path from a geared start location to an end point,
 * optionally avoiding a given collection of obstacles.
 */
package com.synotor.trafficsim.simulation.pathing.algorithms.astar;

import com.synotor.trafficsim.simulation.collision.Obstacle;
import com.synotor.trafficsim.simulation.collision.PatherExpanse;
import com.synotor.trafficsim.simulation.pathing.GLocation;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.simulation.pathing.lanearea.PathableArea;

import java.util.Collection;

public interface PathFinder {

  /** Resets the pathfinders lane areas */
  void reset();

  /** Adds a set of lane areas to the pathfinder */
  void addPathableAreas(Collection<PathableArea> pathableAreas);

  Path findPath(PatherExpanse patherExpanse, GLocation start, Location endPoint);

  Path findPath(PatherExpanse patherExpanse, GLocation start, Location endPoint, Collection<Obstacle> obstacles);
}
