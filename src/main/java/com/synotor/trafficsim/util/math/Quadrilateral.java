package com.synotor.trafficsim.util.math;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The four points go in order around the edge. Containment and line tests split the shape along
 * the diagonal p1 to p3, so that diagonal must lie inside the shape, as it does for convex shapes.
 */
public class Quadrilateral {

    /**
     * A quadrilateral is a shape that has four points.
     * Its vertices must be positioned correctly for this to work.
     * |1----2|
     * 4      3
     * @param p1 - The first point of the quadrilateral
     * @param p2 - The second point of the quadrilateral
     * @param p3 - The third point of the quadrilateral
     * @param p4 - The fourth point of the quadrilateral
     */
    public Quadrilateral(Vector3d p1, Vector3d p2, Vector3d p3, Vector3d p4)
    {
        points[0] = p1;
        points[1] = p2;
        points[2] = p3;
        points[3] = p4;

        // The box spans all three axes, including y, even though the hit tests ignore y.
        Vector3d[] minMax = MathUtil.createMinMax(new ArrayList<>(Arrays.asList(p1, p2, p3, p4)));
        this.allEncompassingBB = new AxisAlignedBB(minMax[0].x, minMax[0].y, minMax[0].z, minMax[1].x, minMax[1].y, minMax[1].z);
        // Only the four sides count, not the diagonals. Lengths are 3D, so differences in y add to
        // them.
        this.longestEdge = Math.max(p1.distanceTo(p2), Math.max(p2.distanceTo(p3), Math.max(p3.distanceTo(p4), p4.distanceTo(p1))));
    }

    /**
     * Will check if a rectangle and the quadrilaterals intersect.
     * Will only check in the 2D plane.
     * @param x - The min x value of the rectangle
     * @param z - The min z value of the rectangle
     * @param width - The width of the rectangle along the x axis
     * @param height - The height of the rectangle along the z axis
     * @return boolean - True if the rectangle intersects the quadrilateral
     */
    public boolean intersectsRec(double x, double z, double width, double height)
    {
        // If no edges cross, one shape lies wholly inside the other. So one rectangle corner and
        // one quad point together cover the containment cases.
        if (containsPoint(x, z)) return true;

        Vector3d p1 = this.points[0];
        Vector3d p2 = this.points[1];
        Vector3d p3 = this.points[2];
        Vector3d p4 = this.points[3];

        Rectangle2D.Double bbRec = new Rectangle2D.Double(x, z, width, height);
        if (bbRec.contains(p1.x, p1.z)) return true;

        // Check if the bounding box intersects the quadrilateral
        return bbRec.intersectsLine(p1.x, p1.z, p2.x, p2.z) ||
               bbRec.intersectsLine(p2.x, p2.z, p3.x, p3.z) ||
               bbRec.intersectsLine(p3.x, p3.z, p4.x, p4.z) ||
               bbRec.intersectsLine(p4.x, p4.z, p1.x, p1.z);
    }

    /**
     * Will check if a line intersects the quadrilateral.
     * Will only check in the 2D plane.
     * @param x1 - The x value of the first point of the line
     * @param z1 - The z value of the first point of the line
     * @param x2 - The x value of the second point of the line
     * @param z2 - The z value of the second point of the line
     * @return boolean - True if the line intersects the quadrilateral
     */
    public boolean intersectsLine(double x1, double z1, double x2, double z2)
    {
        Vector3d p1 = this.points[0];
        Vector3d p2 = this.points[1];
        Vector3d p3 = this.points[2];
        Vector3d p4 = this.points[3];

        // Triangles (1,2,3) and (3,4,1) use the same split as containsPoint.
        return MathUtil.isLineIntersectingTriangle(x1, z1, x2, z2, p1.x, p1.z, p2.x, p2.z, p3.x, p3.z) ||
               MathUtil.isLineIntersectingTriangle(x1, z1, x2, z2, p3.x, p3.z, p4.x, p4.z, p1.x, p1.z);
    }

    /**
     * Uses two triangles to check if the point is within the bounds of the quadrilateral.
     * Ignores the y-Axis.
     * @param x - The x value of the point
     * @param z  - The z value of the point
     * @return boolean - Will return true if the point is within the bounds.
     */
    public boolean containsPoint(double x, double z)
    {
        Vector3d p1 = this.points[0];
        Vector3d p2 = this.points[1];
        Vector3d p3 = this.points[2];
        Vector3d p4 = this.points[3];
        // Calculate triangle inclusion for triangles formed by the quadrilateral vertices
        return MathUtil.isPointInTriangle(x, z, p1.x, p1.z, p2.x, p2.z, p3.x, p3.z) ||
               MathUtil.isPointInTriangle(x, z, p3.x, p3.z, p4.x, p4.z, p1.x, p1.z);
    }

    public Vector3d getMinPoint()
    {
        return allEncompassingBB.getMinCorner();
    }

    public Vector3d getMaxPoint()
    {
        return allEncompassingBB.getMaxCorner();
    }

    /**
     * This is the internal array. Changing it moves the shape, but the bounding box and
     * longestEdge stay stale.
     */
    public Vector3d[] getPoints()
    {
        return this.points;
    }

    public Vector3d getPoint(int index)
    {
        return this.points[index];
    }

    public double longestEdge()
    {
        return this.longestEdge;
    }

    public AxisAlignedBB getAllEncompassingBB()
    {
        return this.allEncompassingBB;
    }

    private final Vector3d[] points = new Vector3d[4];
    private AxisAlignedBB allEncompassingBB;
    private final double longestEdge;

}
