package com.synotor.trafficsim.util.math;

import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;

import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Static maths helpers. Angles are in degrees and follow the game's yaw: yaw 0 looks along +z,
 * yaw 90 along -x. Random ranges are given as (max, min) and include both ends.
 */
public final class MathUtil {

    private MathUtil() {}

    /* *****************************************************************
     * Clamping, rounding and division
     ******************************************************************/

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Rounds half up to the given number of decimals, e.g. round(3.456, 1) gives 3.5.
     */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Same rounding as round, kept under the name older code calls.
     */
    public static double rounding(double value, int decimals) {
        return round(value, decimals);
    }

    /**
     * Rounds towards positive infinity at the given number of decimals, e.g. roundUp(2.01, 0)
     * gives 3.
     */
    public static double roundUp(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.CEILING).doubleValue();
    }

    /**
     * a / b, or the fallback when b is 0 (so a zero length gives a defined progress).
     */
    public static double divide(double a, double b, double fallback) {
        if (b == 0) return fallback;
        return a / b;
    }

    /**
     * a / b rounded up for positive values, e.g. divideRoundUp(7, 3) gives 3.
     */
    public static int divideRoundUp(int a, int b) {
        return Math.floorDiv(a + b - 1, b);
    }

    /* *****************************************************************
     * Random numbers
     ******************************************************************/

    public static int randomInt(int max, int min) {
        if (max < min) return randomInt(min, max);
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    public static long randomLong(long max, long min) {
        if (max < min) return randomLong(min, max);
        return ThreadLocalRandom.current().nextLong(min, max + 1);
    }

    /**
     * A double between min and max.
     */
    public static double randomDouble(double max, double min) {
        return min + ThreadLocalRandom.current().nextDouble() * (max - min);
    }

    /* *****************************************************************
     * Number parsing checks
     ******************************************************************/

    public static boolean isInteger(String s) {
        if (s == null) return false;
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloat(String s) {
        if (s == null) return false;
        try {
            Float.parseFloat(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDouble(String s) {
        if (s == null) return false;
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the number has a fractional part, e.g. 2.5 but not 2.0.
     */
    public static boolean isFloating(BigDecimal number) {
        return number.remainder(BigDecimal.ONE).signum() != 0;
    }

    /* *****************************************************************
     * Angles
     ******************************************************************/

    /**
     * Wraps an angle into [0, 360).
     */
    public static float yawTo360(float yaw) {
        float result = yaw % 360F;
        if (result < 0) result += 360F;
        // -0.00001 % 360 + 360 rounds to 360 in float.
        return result >= 360F ? 0F : result;
    }

    public static float add90Degrees360(float degrees) {
        return yawTo360(degrees + 90F);
    }

    public static float subtract90Degrees360(float degrees) {
        return yawTo360(degrees - 90F);
    }

    /**
     * Wraps an angle into [-180, 180).
     */
    private static float wrapDegrees(float degrees) {
        float result = yawTo360(degrees);
        return result >= 180F ? result - 360F : result;
    }

    /**
     * The shortest turn from a to b, in [-180, 180): angleDifferenceDegrees(350, 10) gives 20.
     */
    public static float angleDifferenceDegrees(float a, float b) {
        return wrapDegrees(b - a);
    }

    /**
     * The shortest turn that brings b to a, in [-180, 180): findSmallestAngleDifferenceDegrees(10,
     * 350) gives 20.
     */
    public static float findSmallestAngleDifferenceDegrees(float a, float b) {
        return wrapDegrees(a - b);
    }

    /**
     * The yaw of a direction in the XZ plane: (0, 0, 1) gives 0, (-1, 0, 0) gives 90.
     */
    private static double yawDegrees(Vector3d vec) {
        return Math.toDegrees(Math.atan2(-vec.x, vec.z));
    }

    /**
     * The yaw change that turns from's direction into to's direction in the XZ plane, in [-180,
     * 180). With from = (0, 0, 1) this is the yaw of to.
     */
    public static float angleXZDegrees(Vector3d from, Vector3d to) {
        return wrapDegrees((float) (yawDegrees(to) - yawDegrees(from)));
    }

    /**
     * The elevation of a direction in degrees, positive when it points up.
     */
    public static float pitchDegrees(Vector3d vec) {
        return (float) Math.toDegrees(Math.atan2(vec.y, Math.sqrt(vec.x * vec.x + vec.z * vec.z)));
    }

    /**
     * The unit look vector of a pitch and yaw, as the game computes it for entities.
     */
    public static Vector3d calculateViewVector(float pitch, float yaw) {
        double pitchRad = Math.toRadians(pitch);
        double yawRad = -Math.toRadians(yaw);
        double cosYaw = Math.cos(yawRad);
        double sinYaw = Math.sin(yawRad);
        double cosPitch = Math.cos(pitchRad);
        double sinPitch = Math.sin(pitchRad);
        return new Vector3d(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /**
     * The nearest of the given number of equal sectors of the full turn, 0 to sectors - 1. Sector 0
     * is centred on 0 degrees.
     */
    public static int getRotationSector(float yaw, int sectors) {
        return (int) Math.floor(yawTo360(yaw) * sectors / 360F + 0.5F) % sectors;
    }

    /* *****************************************************************
     * Distances
     ******************************************************************/

    /**
     * Distance in a plane between (x1, z1) and (x2, z2).
     */
    public static double distance(double x1, double z1, double x2, double z2) {
        return Math.sqrt(distanceSqr(x1, z1, x2, z2));
    }

    public static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static double distance(Vector3i pos, double x, double y, double z) {
        return distance(pos.getX(), pos.getY(), pos.getZ(), x, y, z);
    }

    public static double distanceSqr(double x1, double z1, double x2, double z2) {
        double dx = x2 - x1;
        double dz = z2 - z1;
        return dx * dx + dz * dz;
    }

    /**
     * The length of the polyline through the points in order.
     */
    public static double distanceChained(List<? extends Vector3d> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += points.get(i - 1).distanceTo(points.get(i));
        }
        return length;
    }

    /**
     * The distance of p to the segment from a to b.
     */
    public static double distancePointLineSegment3d(Vector3d a, Vector3d b, Vector3d p) {
        double abX = b.x - a.x, abY = b.y - a.y, abZ = b.z - a.z;
        double lengthSqr = abX * abX + abY * abY + abZ * abZ;
        double t = lengthSqr == 0 ? 0 : ((p.x - a.x) * abX + (p.y - a.y) * abY + (p.z - a.z) * abZ) / lengthSqr;
        t = clamp(t, 0.0, 1.0);
        return distance(a.x + abX * t, a.y + abY * t, a.z + abZ * t, p.x, p.y, p.z);
    }

    /* *****************************************************************
     * Boxes and blocks
     ******************************************************************/

    /**
     * {min, max} over all points, per axis.
     */
    public static Vector3d[] createMinMax(List<? extends Vector3d> points) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (Vector3d p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            minZ = Math.min(minZ, p.z);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
            maxZ = Math.max(maxZ, p.z);
        }
        return new Vector3d[]{new Vector3d(minX, minY, minZ), new Vector3d(maxX, maxY, maxZ)};
    }

    public static Vector3d[] createMinMax(Vector3d a, Vector3d b) {
        return new Vector3d[]{
                new Vector3d(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z)),
                new Vector3d(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z))
        };
    }

    public static BlockPos[] createMinMax(Vector3i a, Vector3i b) {
        return new BlockPos[]{
                new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
                new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()))
        };
    }

    /**
     * The number of blocks in the box from min to max, both included.
     */
    public static int volume(Vector3i min, Vector3i max) {
        return (Math.abs(max.getX() - min.getX()) + 1) * (Math.abs(max.getY() - min.getY()) + 1) * (Math.abs(max.getZ() - min.getZ()) + 1);
    }

    /**
     * Same coordinates, whatever the classes (a Node is the same as the BlockPos it sits at).
     */
    public static boolean isSameAs(Vector3i a, Vector3i b) {
        if (a == null || b == null) return a == b;
        return a.getX() == b.getX() && a.getY() == b.getY() && a.getZ() == b.getZ();
    }

    /**
     * Whether the ranges [min1, max1] and [min2, max2] overlap.
     */
    public static boolean doVerticalsIntersect(double min1, double max1, double min2, double max2) {
        return min1 <= max2 && min2 <= max1;
    }

    public static boolean isCircleIntersectingCircle(double x1, double z1, double r1, double x2, double z2, double r2) {
        return distanceSqr(x1, z1, x2, z2) <= (r1 + r2) * (r1 + r2);
    }

    /* *****************************************************************
     * Plane geometry
     ******************************************************************/

    /**
     * The rectangle starts at (x, y) and spans width and height; the edges count as inside.
     */
    public static boolean isPointInRectangle(double px, double py, double x, double y, double width, double height) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    /**
     * The rectangle (x0, y0)-(x1, y1) turned by rotationDegrees about its centre.
     */
    public static boolean isInsideRotatedRec(double px, double py, double x0, double y0, double x1, double y1, float rotationDegrees) {
        return isInsideRotatedRec(px, py, x0, y0, x1, y1, (x0 + x1) / 2, (y0 + y1) / 2, rotationDegrees);
    }

    /**
     * The rectangle (x0, y0)-(x1, y1) turned by rotationDegrees about (originX, originY). The turn
     * is the one of a yaw in the XZ plane and of a Z rotation on screen; the point is turned back
     * and tested against the unturned rectangle.
     */
    public static boolean isInsideRotatedRec(double px, double py, double x0, double y0, double x1, double y1, double originX, double originY, float rotationDegrees) {
        double[] p = rotateBack(px, py, originX, originY, rotationDegrees);
        return p[0] >= Math.min(x0, x1) && p[0] <= Math.max(x0, x1) && p[1] >= Math.min(y0, y1) && p[1] <= Math.max(y0, y1);
    }

    private static double[] rotateBack(double px, double py, double originX, double originY, float rotationDegrees) {
        double rad = Math.toRadians(rotationDegrees);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        double dx = px - originX, dy = py - originY;
        return new double[]{originX + dx * cos + dy * sin, originY - dx * sin + dy * cos};
    }

    private static double[][] rotatedRecCorners(double x0, double y0, double x1, double y1, float rotationDegrees) {
        double cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
        double rad = Math.toRadians(rotationDegrees);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        double[][] corners = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
        for (double[] c : corners) {
            double dx = c[0] - cx, dy = c[1] - cy;
            c[0] = cx + dx * cos - dy * sin;
            c[1] = cy + dx * sin + dy * cos;
        }
        return corners;
    }

    /**
     * Two rectangles, each given by two corners and turned about its centre, tested on the axes of
     * both (separating axis test). Touching counts as intersecting.
     */
    public static boolean isRotatedRecIntersectingRotatedRec(double ax0, double ay0, double ax1, double ay1, float aRotation,
                                                             double bx0, double by0, double bx1, double by1, float bRotation) {
        double[][] a = rotatedRecCorners(ax0, ay0, ax1, ay1, aRotation);
        double[][] b = rotatedRecCorners(bx0, by0, bx1, by1, bRotation);
        for (double[][] shape : new double[][][]{a, b}) {
            for (int i = 0; i < 2; i++) {
                double axisX = shape[i + 1][0] - shape[i][0];
                double axisY = shape[i + 1][1] - shape[i][1];
                double minA = Double.MAX_VALUE, maxA = -Double.MAX_VALUE, minB = Double.MAX_VALUE, maxB = -Double.MAX_VALUE;
                for (double[] c : a) {
                    double proj = c[0] * axisX + c[1] * axisY;
                    minA = Math.min(minA, proj);
                    maxA = Math.max(maxA, proj);
                }
                for (double[] c : b) {
                    double proj = c[0] * axisX + c[1] * axisY;
                    minB = Math.min(minB, proj);
                    maxB = Math.max(maxB, proj);
                }
                if (maxA < minB || maxB < minA) return false;
            }
        }
        return true;
    }

    /**
     * Right of the directed line from (x1, y1) to (x2, y2), with y growing downwards on screen
     * (z southwards in the world): facing south along +z, the west side is on the right.
     */
    public static boolean isPointRightOfLine(double x1, double y1, double x2, double y2, double px, double py) {
        return (x2 - x1) * (py - y1) - (y2 - y1) * (px - x1) > 0;
    }

    /**
     * The edges count as inside.
     */
    public static boolean isPointInTriangle(double px, double py, double ax, double ay, double bx, double by, double cx, double cy) {
        double d1 = (px - bx) * (ay - by) - (ax - bx) * (py - by);
        double d2 = (px - cx) * (by - cy) - (bx - cx) * (py - cy);
        double d3 = (px - ax) * (cy - ay) - (cx - ax) * (py - ay);
        boolean hasNegative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean hasPositive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(hasNegative && hasPositive);
    }

    /**
     * Whether the segment (x1, y1)-(x2, y2) crosses an edge of the triangle or lies inside it.
     */
    public static boolean isLineIntersectingTriangle(double x1, double y1, double x2, double y2,
                                                     double ax, double ay, double bx, double by, double cx, double cy) {
        if (isPointInTriangle(x1, y1, ax, ay, bx, by, cx, cy) || isPointInTriangle(x2, y2, ax, ay, bx, by, cx, cy)) return true;
        return nonParallelLineSegmentIntersection2D(x1, y1, x2, y2, ax, ay, bx, by) != null
                || nonParallelLineSegmentIntersection2D(x1, y1, x2, y2, bx, by, cx, cy) != null
                || nonParallelLineSegmentIntersection2D(x1, y1, x2, y2, cx, cy, ax, ay) != null;
    }

    /**
     * The centroid of the triangle.
     */
    public static Point2D.Double getTriangleCenter(double ax, double ay, double bx, double by, double cx, double cy) {
        return new Point2D.Double((ax + bx + cx) / 3, (ay + by + cy) / 3);
    }

    /**
     * Where the line through (x1, y1) and (x2, y2) meets the line through (x3, y3) and (x4, y4);
     * null for parallel lines.
     */
    public static Point2D.Double nonParallelLineIntersection2D(double x1, double y1, double x2, double y2,
                                                               double x3, double y3, double x4, double y4) {
        double denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (denominator == 0) return null;
        double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / denominator;
        return new Point2D.Double(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
    }

    /**
     * Where the segment (x1, y1)-(x2, y2) meets the segment (x3, y3)-(x4, y4); null when they do
     * not meet or are parallel.
     */
    public static Point2D.Double nonParallelLineSegmentIntersection2D(double x1, double y1, double x2, double y2,
                                                                      double x3, double y3, double x4, double y4) {
        double denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (denominator == 0) return null;
        double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / denominator;
        double u = -((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3)) / denominator;
        if (t < 0 || t > 1 || u < 0 || u > 1) return null;
        return new Point2D.Double(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
    }

    /* *****************************************************************
     * Space geometry
     ******************************************************************/

    /**
     * Where the line through linePoint along lineDirection meets the plane through p0, p1 and p2.
     * A line parallel to the plane gives infinite or NaN coordinates.
     */
    public static Vector3d intersectionLinePlane3d(Vector3d linePoint, Vector3d lineDirection, Vector3d p0, Vector3d p1, Vector3d p2) {
        Vector3d normal = p1.subtract(p0).cross(p2.subtract(p0));
        double denominator = normal.x * lineDirection.x + normal.y * lineDirection.y + normal.z * lineDirection.z;
        Vector3d toPlane = p0.subtract(linePoint);
        double t = (normal.x * toPlane.x + normal.y * toPlane.y + normal.z * toPlane.z) / denominator;
        return linePoint.add(lineDirection.multiply(t));
    }
}
