/*
 * Common contract for paint designs: locations needed, how far apart they may be, the kind, a
 * hit-test distance and whether the settings are usable.
 */
package com.synotor.trafficsim.simulation.roads.paint;

import com.synotor.cmf.util.Vector3d;

import java.util.List;

public interface PaintDesign {

    enum Type {
        LINE("Line"),
        IMAGE("Image"),
        BEZIER("Bezier");

        public final String name;

        Type(String name) {
            this.name = name;
        }
    }

    int getRequiredLocationsAmount();

    double getMaxLocationDistance();

    Type getType();

    double distanceTo(List<Vector3d> paintLocations, Vector3d position);

    boolean isValid();

}
