/*
 * Paint design for a placed image of given width and height, treated for hit testing as a disc
 * around its first location whose radius is the smaller side.
 */
package com.synotor.trafficsim.simulation.roads.paint;

import com.synotor.cmf.util.Vector3d;

import java.util.List;

public class ImageDesign implements PaintDesign {

    public final double width;
    public final double height;

    public ImageDesign(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getRequiredLocationsAmount() {
        return 2; // TX, BY
    }

    @Override
    public double distanceTo(List<Vector3d> paintLocations, Vector3d position) {
        if (paintLocations.isEmpty()) return Double.MAX_VALUE;
        // E.g. width 2, height 4 and a position 5 away gives 5 − 2 = 3; positions inside the disc
        // give 0.
        return Math.max(0.0D, paintLocations.get(0).distanceTo(position) - Math.min(this.width, this.height));
    }

    @Override
    public boolean isValid() {
        return this.width > 0.0D && this.height > 0.0D;
    }

    @Override
    public Type getType() {
        return Type.IMAGE;
    }

    @Override
    public double getMaxLocationDistance() {
        return 10.0D;
    }

}
