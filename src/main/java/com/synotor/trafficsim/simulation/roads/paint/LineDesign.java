/*
 * Straight painted line between a start and an end location, drawn as a repeating pattern of
 * segments whose lengths add up to the pattern length; the Bézier design extends it and reuses the
 * segment list.
 */
package com.synotor.trafficsim.simulation.roads.paint;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.List;

public class LineDesign implements PaintDesign {

    /**
     * One pattern entry: width spans across the line, length is how far it runs along it, height
     * is the distance one texture copy covers, and the repeat flags choose how the texture tiles
     * across and along.
     */
    public static class Segment {

        public final double width, height;
        public final double length;
        public final boolean repeatU, repeatV;

        public Segment(double width, double height, double length, boolean repeatU, boolean repeatV) {
            this.width = width;
            this.height = height;
            this.length = length;
            this.repeatU = repeatU;
            this.repeatV = repeatV;
        }

    }

    public final Segment[] segments;
    public final double patternLength;

    public LineDesign(Segment[] segments) {
        this.segments = segments;

        // E.g. segment lengths 3 and 1 give a pattern length of 4.
        double pl = 0.0D;

        for (Segment segment : segments) {
            pl += segment.length;
        }

        this.patternLength = pl;
    }

    @Override
    public int getRequiredLocationsAmount() {
        return 2; // LS, LE (START/END)
    }

    @Override
    public double distanceTo(List<Vector3d> paintLocations, Vector3d position) {
        if (paintLocations.isEmpty()) return Double.MAX_VALUE;
        if (paintLocations.size() == 1) {
            return paintLocations.get(0).distanceTo(position);
        }
        return MathUtil.distancePointLineSegment3d(paintLocations.get(0), paintLocations.get(1), position);
    }

    @Override
    public boolean isValid() {
        return this.segments.length > 0;
    }

    @Override
    public Type getType() {
        return Type.LINE;
    }

    @Override
    public double getMaxLocationDistance() {
        return 200.0D;
    }

}
