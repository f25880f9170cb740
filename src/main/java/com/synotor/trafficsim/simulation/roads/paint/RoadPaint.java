/*
 * Holds one placed road marking: its paint type, color, scale, facing and the ordered world points
 * that define it, plus optional prebuilt render geometry. getPaintLocation turns a click into the
 * point where a new marking point goes, snapping to a sub-block grid on the clicked face's plane
 * and lifting it just off the surface. trySplit cuts a long line or Bezier marking into pieces,
 * each a style copy with its own points, using getSplitInterval so dashed patterns end on whole
 * repeats. createNBT and fromNBT store and restore the same fields, resolving the type by pack
 * name and identifier.
 */
package com.synotor.trafficsim.simulation.roads.paint;

import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.util.exceptions.RoadPaintSplitException;
import com.synotor.trafficsim.util.math.CubicBezier;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Object linking a paint type, its parameters and all its paint points.
 *
 */
public class RoadPaint {

    /**
     * Render geometry kept on a paint; copy() does not carry it over, so split pieces and copies
     * start without it.
     */
    public static final class ComplexShapeData {

        /**
         * Nested groups of vertex arrays; nothing in this class fills or reads them.
         */
        public List<List<Vertex[]>> renderVertices = new ArrayList<>();

    }

    //
    // static
    //

    /**
     * Get the location of where a road paint should be placed depending on all conditions
     *
     * @param blockPos        Block position of block clicked
     * @param clickedFace     Face of the block which was clicked
     * @param precisePos      Precise location where the player clicked
     * @param doGridSnap      If the road paint should be snapped to the block grid
     * @param gridPrecision   Block grid precision for if @param doGridSnap is true
     */
    public static Vector3d getPaintLocation(BlockPos blockPos, WrapperDirection clickedFace,
                                            Vector3d precisePos, boolean doGridSnap, int gridPrecision) {
        // Unit offset along the clicked face's normal; for any of the six faces exactly one of the
        // three becomes plus or minus one, which picks both the axis left unsnapped and the
        // direction of the surface lift.
        double moveX = 0;
        double moveY = 0;
        double moveZ = 0;
        if (clickedFace == WrapperDirection.EAST) {
            moveX = 1d;
        } else if (clickedFace == WrapperDirection.WEST) {
            moveX = -1d;
        } else if (clickedFace == WrapperDirection.UP) {
            moveY = 1d;
        } else if (clickedFace == WrapperDirection.DOWN) {
            moveY = -1d;
        } else if (clickedFace == WrapperDirection.SOUTH) {
            moveZ = 1d;
        } else if (clickedFace == WrapperDirection.NORTH) {
            moveZ = -1d;
        }
        double locX;
        double locY;
        double locZ;
        { // start from the precise click location
            locX = precisePos.x;
            locY = precisePos.y;
            locZ = precisePos.z;
        }
        if (doGridSnap) { // adjust to grid places according to grid precision
            // A block is cut into gridPrecision cells per axis, and each snapped coordinate lands
            // in the middle of its cell, half a cell past the cell start.
            double gridPart = 1d / gridPrecision; // the width of a grid part
            double gridSizeBy2 = (1d / gridPrecision) / 2d; // the basic shift by a half grid part

            if (moveX == 0) {
                double inBlockX = locX - blockPos.getX();
                // Floors the in-block offset to a cell start, but an offset exactly on a boundary
                // goes to the lower cell, so a click on the block's far edge stays inside it; with
                // 4 cells, 0.6 gives 0.5 then 0.625, 0.5 gives 0.25 then 0.375, 1.0 gives 0.75
                // then 0.875, and 0 gives 0 then 0.125.
                double gridX = (int) (inBlockX / gridPart) * gridPart - (inBlockX > 0d && inBlockX % gridPart == 0d ? gridPart : 0d);
                locX = blockPos.getX() + gridX + gridSizeBy2;
            } else {
                // The axis along the face normal is not snapped and keeps the precise click
                // coordinate.
                locX = precisePos.x;
            }
            if (moveY == 0) {
                double inBlockY = locY - blockPos.getY();
                // Same cell snapping as for X.
                double gridY = (int) (inBlockY / gridPart) * gridPart - (inBlockY > 0d && inBlockY % gridPart == 0d ? gridPart : 0d);
                locY = blockPos.getY() + gridY + gridSizeBy2;
            } else {
                locY = precisePos.y;
            }
            if (moveZ == 0) {
                double inBlockZ = locZ - blockPos.getZ();
                // Same cell snapping as for X.
                double gridZ = (int) (inBlockZ / gridPart) * gridPart - (inBlockZ > 0d && inBlockZ % gridPart == 0d ? gridPart : 0d);
                locZ = blockPos.getZ() + gridZ + gridSizeBy2;
            } else {
                locZ = precisePos.z;
            }
        }
        { // adjust for on surface rendering
            // 0.5 / 64 = 0.0078125 units along the face normal, so the marking sits just off the
            // block surface instead of on it.
            double distanceFromSurface = 0.5d / 64d;
            locX += moveX * distanceFromSurface;
            locY += moveY * distanceFromSurface;
            locZ += moveZ * distanceFromSurface;
        }
        return new Vector3d(locX, locY, locZ);
    }

    //
    // object
    //

    /**
     * Some pre defined colors that may be useful
     */
    public static final Color4f[] DEFAULT_COLORS = {new Color4f(1f, 1f, 1f, 1f),
            new Color4f(247f / 255f, 181f / 255f, 0f / 255f, 1f),
            new Color4f(217f / 255f, 33f / 255f, 33f / 255f, 1f)};

    /**
     * Largest straight distance between the first two points that trySplit leaves whole; also the
     * piece length for single-segment lines and for Bezier designs.
     */
    private static final double paintSplitDistance = 30d;

    /**
     * Defaults are opaque white, unscaled and facing UP; fromNBT sets all of these from stored
     * data.
     */
    private Color4f color = new Color4f(1f, 1f, 1f, 1f);
    private float scaleWidth = 1f;
    private float scaleLength = 1f;
    private WrapperDirection direction = WrapperDirection.UP;
    private RoadPaintType paintType;

    /**
     * Ordered points: trySplit reads indices 0 and 1 as the two ends for both designs, and for a
     * Bezier design 2 and 3 as the control points.
     */
    private List<Vector3d> paintLocations = new ArrayList<>();
    private ComplexShapeData complexShapeData;

    //
    // api
    //

    public RoadPaint(RoadPaintType paintType) {
        this.paintType = paintType;
    }

    /**
     * Get the first location out of the {@link #paintLocations}. This could also return null if the list is empty.
     */
    public Vector3d getDefinitiveLocation() {
        if (paintLocations.isEmpty()) return null;
        return paintLocations.get(0);
    }

    /**
     * Splits this instance of a road paint into more road paint instances so there is always
     * {@link RoadPaint#paintSplitDistance} metres max between two points.
     */
    public List<RoadPaint> trySplit() throws RoadPaintSplitException {
        // No split when the design still lacks its required points or the first two points are
        // within 30 units; the caller then gets a one-element list holding this very object.
        if (paintLocations.size() < paintType.design.getRequiredLocationsAmount()
                || paintLocations.get(0).distanceTo(paintLocations.get(1)) <= paintSplitDistance) {
            return new ArrayList<>(Arrays.asList(this));
        }
        double splitInterval = getSplitInterval();
        // Each piece spans one interval, so this lower bound also caps the piece count at about
        // distance / 10.
        if (splitInterval < 1d * 10) {
            throw new RoadPaintSplitException("Found invalid split interval of " + splitInterval + "m");
        }
        List<RoadPaint> result = new ArrayList<>();
        // Straight distance between the first two points; for a Bezier this is the end-to-end
        // chord, not the curve length, and it must also stay within the design's maximum.
        double distance = paintLocations.get(0).distanceTo(paintLocations.get(1));
        if (!Double.isFinite(distance) || distance > paintType.design.getMaxLocationDistance()) {
            throw new RoadPaintSplitException("Found invalid distance between two locations: " + distance);
        }
        // Template with style only and no points; every piece is a fresh copy of it, so no two
        // pieces share a point list.
        RoadPaint splitPaint = this.copy(false);
        if (paintType.design instanceof BezierDesign) {
            Vector3d p1 = paintLocations.get(0);
            Vector3d p2 = paintLocations.get(1);
            Vector3d c1 = paintLocations.get(2);
            Vector3d c2 = paintLocations.get(3);
            // The curve is built in the x/z plane only; height is handled separately by linear
            // interpolation between the two end heights.
            CubicBezier cubicBezier = new CubicBezier(p1.x, p1.z, c1.x, c1.z, c2.x, c2.z, p2.x, p2.z);
            double[] curCurve = new double[]{p1.x, p1.z, c1.x, c1.z, c2.x, c2.z, p2.x, p2.z};
            double lastY = p1.y;
            double lastT = 0d;
            double distTravelled = 0d;
            // With distance 70 and interval 30 the loop runs at 30, 60 and 90, the last clamped to
            // progress 1, giving three pieces, the final one ending at the curve's end.
            while (distTravelled < distance) {
                distTravelled += splitInterval;
                double totProg = MathUtil.clamp(distTravelled / distance, 0d, 1d);
                // The fraction of the chord covered is applied as the same fraction of the curve's
                // arc length, which is then turned into the curve parameter t.
                double curT = cubicBezier.getCurveParameter(totProg * cubicBezier.getLength());
                // curCurve covers the full curve's parameter range [lastT, 1], so map curT into it.
                double[] split = CubicBezier.splitBezierCurve(curCurve, (curT - lastT) / (1d - lastT));
                // Height follows the same progress linearly, so piece ends get evenly spread y
                // values.
                double newY = p1.y + (p2.y - p1.y) * totProg;

                RoadPaint splitPaintCopy = splitPaint.copy(false);
                // Points keep the source order, start, end, then the two control points, whose y
                // is set to 0.
                splitPaintCopy.paintLocations.add(new Vector3d(split[0], lastY, split[1]));
                splitPaintCopy.paintLocations.add(new Vector3d(split[6], newY, split[7]));
                splitPaintCopy.paintLocations.add(new Vector3d(split[2], 0, split[3]));
                splitPaintCopy.paintLocations.add(new Vector3d(split[4], 0, split[5]));
                result.add(splitPaintCopy);

                // Indices 6 to 13 of the split result are the remaining curve from the cut point
                // to the end, which the next pass splits again.
                curCurve = new double[]{split[6], split[7], split[8], split[9], split[10], split[11], split[12], split[13]};
                lastY = newY;
                lastT = curT;
            }
        } else if (paintType.design instanceof LineDesign) {
            Vector3d start = paintLocations.get(0);
            // Step vector of one interval along the line's direction.
            Vector3d dirVec = paintLocations.get(1).subtract(start).normalize().multiply(splitInterval);
            Vector3d curLoc = start;
            boolean running = true;
            double distTravelled = 0d;
            while (running) {
                // The last step is cut to the remaining distance: for 70 with interval 30 the
                // pieces are 0-30, 30-60 and 60-70, and for exactly 60 the second step is the last
                // and runs 30-60.
                if (distance - distTravelled <= splitInterval) {
                    running = false;
                    dirVec = dirVec.normalize().multiply(distance - distTravelled);
                }
                Vector3d end = curLoc.add(dirVec);
                RoadPaint splitPaintCopy = splitPaint.copy(false);
                // Each piece gets its own Vector3d copies, and the end point becomes the next
                // piece's start.
                splitPaintCopy.paintLocations.add(new Vector3d(curLoc));
                splitPaintCopy.paintLocations.add(new Vector3d(end));
                result.add(splitPaintCopy);
                curLoc = end;

                distTravelled += splitInterval;
            }
        } else {
            // Designs that are neither Bezier nor line are not split; the list holds only this
            // object.
            result.add(this);
        }
        return result;
    }

    /**
     * Get the amount of metres the paint should be split into.
     */
    private double getSplitInterval() throws RoadPaintSplitException {
        if (paintType.design instanceof LineDesign) {
            LineDesign lineDesign = (LineDesign) paintType.design;
            // With a single segment no pattern alignment is done, and the plain split distance is
            // used.
            if (lineDesign.segments.length == 1) {
                return paintSplitDistance;
            } else {
                // Pattern length is scaled by scaleLength and is accepted only in the range above
                // 0 up to 100.
                double patternLength = lineDesign.patternLength * scaleLength;
                if (!Double.isFinite(patternLength) || patternLength <= 0 || patternLength > 100) {
                    throw new RoadPaintSplitException("Found invalid pattern length of: " + patternLength + "m");
                }
                double timesFits = paintSplitDistance / patternLength;
                if (timesFits < 1) { // if check to see if paintSplitDistance is smaller than the pattern length, if so the paintSplitDistance is the split interval
                    return patternLength;
                } else {
                    // Drops the partial repeat so the interval holds a whole number of patterns: a
                    // pattern of 4 fits 7.5 times, the leftover 0.5 removes 2, giving 28, which is
                    // seven patterns, and a pattern of 12 gives 30 - 6 = 24.
                    double leftOver = timesFits - (int) timesFits;
                    return paintSplitDistance - patternLength * leftOver;
                }
            }
        } else {
            return paintSplitDistance;
        }
    }

    /**
     * Get the copy of this road paint.
     */
    public RoadPaint copy(boolean copyPaintLocations) {
        // Shares the paint type, copies the color and the scalar fields, never copies
        // complexShapeData, and deep-copies the points only when asked.
        RoadPaint copy = new RoadPaint(paintType);
        copy.color = color.copy();
        copy.direction = direction;
        copy.scaleLength = scaleLength;
        copy.scaleWidth = scaleWidth;
        if (copyPaintLocations) {
            for (Vector3d paintLoc : paintLocations) {
                copy.paintLocations.add(new Vector3d(paintLoc));
            }
        }
        return copy;
    }

    /**
     * Stores the type by pack name and identifier, the color as one RGB int, the direction by enum
     * name and each point as an x/y/z compound in list order.
     */
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putString("pack", paintType.pack);
        nbt.putString("identifier", paintType.identifier);
        nbt.putInt("color", color.getRGBInt());
        nbt.putString("direction", direction.toString());
        nbt.putFloat("scale_w", scaleWidth);
        nbt.putFloat("scale_l", scaleLength);
        WrapperListNBT paintLocationsListNBT = new WrapperListNBT();
        for (Vector3d paintLoc : paintLocations) {
            WrapperCompountNBT posNBT = new WrapperCompountNBT();
            posNBT.putDouble("x", paintLoc.x);
            posNBT.putDouble("y", paintLoc.y);
            posNBT.putDouble("z", paintLoc.z);
            paintLocationsListNBT.add(posNBT);
        }
        nbt.put("paint_locations", paintLocationsListNBT);
        return nbt;
    }

    /**
     * Reverse of createNBT; returns null when the pack or the paint type in it cannot be found, so
     * callers must handle a missing type.
     */
    public static RoadPaint fromNBT(WrapperCompountNBT nbt) {
        String packName = nbt.getString("pack");
        String identifier = nbt.getString("identifier");
        Color4f color = Color4f.fromRGB(nbt.getInt("color"), true);
        WrapperDirection direction = WrapperDirection.UP;
        float scaleWidth = 1f;
        // Scale keys are optional and default to 1.
        if (nbt.contains("scale_w")) {
            scaleWidth = nbt.getFloat("scale_w");
        }
        float scaleLength = 1f;
        if (nbt.contains("scale_l")) {
            scaleLength = nbt.getFloat("scale_l");
        }
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which is caught so the
            // direction stays UP.
            direction = WrapperDirection.valueOf(nbt.getString("direction"));
        } catch (IllegalArgumentException e) {
        }

        List<Vector3d> paintLocations = new ArrayList<>();
        WrapperListNBT paintLocationsListNBT = nbt.getList("paint_locations");
        for (int i = 0; i < paintLocationsListNBT.size(); i++) {
            WrapperCompountNBT posNBT = paintLocationsListNBT.getCompound(i);
            double x = posNBT.getDouble("x");
            double y = posNBT.getDouble("y");
            double z = posNBT.getDouble("z");
            paintLocations.add(new Vector3d(x, y, z));
        }

        RoadPaintType paintType = null;
        Pack pack = PackLoader.getPack(packName);
        if (pack != null) {
            paintType = pack.getRoadPaintType(identifier);
        }
        if (paintType == null) return null;

        RoadPaint paint = new RoadPaint(paintType)
                .setColor(color)
                .setDirection(direction)
                .setScaleWidth(scaleWidth)
                .setScaleLength(scaleLength);
        // The rebuilt point list is used directly in place of the constructor's empty one.
        paint.paintLocations = paintLocations;
        return paint;
    }

    //
    // getter / setter
    //

    public List<Vector3d> getPaintLocations() {
        // Returns the live list, not a copy, so changes made through it alter this paint.
        return paintLocations;
    }

    public Color4f getColor() {
        return color;
    }

    public RoadPaint setColor(Color4f color) {
        // Keeps the given color object itself; copy() is where a separate color is made.
        this.color = color;
        return this;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    public RoadPaint setScaleWidth(float scaleWidth) {
        this.scaleWidth = scaleWidth;
        return this;
    }

    public float getScaleLength() {
        return scaleLength;
    }

    public RoadPaint setScaleLength(float scaleLength) {
        this.scaleLength = scaleLength;
        return this;
    }

    public RoadPaintType getPaintType() {
        return paintType;
    }

    public RoadPaint setPaintType(RoadPaintType paintType) {
        this.paintType = paintType;
        return this;
    }

    public WrapperDirection getDirection() {
        return direction;
    }

    public RoadPaint setDirection(WrapperDirection direction) {
        this.direction = direction;
        return this;
    }

    public ComplexShapeData getComplexShapeData() {
        return complexShapeData;
    }

    public void setComplexShapeData(ComplexShapeData complexShapeData) {
        this.complexShapeData = complexShapeData;
    }

    //
    // object inherits
    //

    @Override
    public boolean equals(Object obj) {
        // Equal when the points match in order and direction, color and paint type match; scales
        // and complexShapeData are not compared.
        if (obj != null && obj instanceof RoadPaint) {
            RoadPaint other = (RoadPaint) obj;
            if (this.paintLocations.size() != other.paintLocations.size()) return false;
            for (int i = 0; i < this.paintLocations.size(); i++) {
                if (!this.paintLocations.get(i).equals(other.paintLocations.get(i))) {
                    return false;
                }
            }
            if (this.direction != other.direction) return false;
            if (!this.color.equals(other.color)) return false;
            if (!this.paintType.equals(other.paintType)) return false;
            return true;
        } else {
            return false;
        }
    }

}
