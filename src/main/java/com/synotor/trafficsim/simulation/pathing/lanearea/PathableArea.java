/*
 * Horizontal queries an area answers: footprint containment, distance to its center line, and
 * location with progress.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea;

import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.simulation.pathing.Location;

public interface PathableArea {

    boolean contains(double x, double z);

    double getMinDistanceToCenterLine2d(double x, double z);

    Tuple2d<Location, Float> getLocationAt(double x, double z, boolean getCenter);

}
