package com.synotor.trafficsim.util.math;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;

import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 2D polygon in the x/z plane backed by a java.awt.geom.Area. Y is dropped on input and comes
 * back as 0.
 */
public class ConcavePolygon {

    private ConcavePolygon() {}

    /**
     * Needs at least one vertex, because get(0) throws on an empty list. The caller's list is
     * reversed in place when its order is clockwise.
     */
    private ConcavePolygon(List<Vector3d> vertices) {

        // Make sure the vertices are in anti-clockwise order
        if (!areVerticesAntiClockWise(vertices)) {
            Collections.reverse(vertices);
        }

        // Get the vertices as a path in 2D (ignoring the Y axis)
        Path2D path = new Path2D.Double();
        // The path is never closed explicitly. Area treats unclosed subpaths as closed, so the
        // last vertex joins back to the first.
        path.moveTo(vertices.get(0).x, vertices.get(0).z);
        for (int i = 1; i < vertices.size(); i++) {
            path.lineTo(vertices.get(i).x, vertices.get(i).z);
        }

        // Convert the path to an area
        this.area = new Area(path);
    }

    /**
     * Sums (x2 - x1) * (z2 + z1) over every edge. For (0,0),(1,0),(1,1),(0,1) the sum is -2, so
     * the list is reversed; the reversed order sums to 2.
     */
    private static boolean areVerticesAntiClockWise(List<Vector3d> vertices) {
        // Sum over the edges of the outline (shoelace formula)
        double sum = 0;
        for (int i = 0; i < vertices.size(); i++) {
            Vector3d curVertex = vertices.get(i);
            Vector3d nextVertex = i + 1 < vertices.size() ? vertices.get(i + 1) : vertices.get(0);
            sum += (nextVertex.x - curVertex.x) * (nextVertex.z + curVertex.z);
        }
        // A sum of exactly 0 (a degenerate outline) counts as clockwise and is reversed.
        return sum > 0;
    }

    /**
     * Splits the area at each SEG_CLOSE, so every closed outline, holes included, becomes its own
     * Area. Points are read into two floats, so only move and line segments are expected.
     */
    private static List<Area> getAllAreas(Area area) {
        PathIterator iter = area.getPathIterator(null);
        List<Area> areas = new ArrayList<>();
        Path2D.Float poly = new Path2D.Float();
        while (!iter.isDone()) {
            float[] point = new float[2];
            int type = iter.currentSegment(point);
            if (type == PathIterator.SEG_MOVETO) {
                poly.moveTo(point[0], point[1]);
            } else if (type == PathIterator.SEG_CLOSE) {
                areas.add(new Area(poly));
                poly.reset();
            } else {
                poly.lineTo(point[0], point[1]);
            }
            iter.next();
        }
        return areas;
    }

    /**
     * Gives one vertex list per closed outline, with y set to 0. Each list stops at its first
     * SEG_CLOSE.
     */
    private static List<List<Vector3d>> areaToVertices(Area area) {
        List<List<Vector3d>> result = new ArrayList<>();
        List<Area> allAreas = getAllAreas(area);

        for (Area a : allAreas) {
            PathIterator pathIterator = a.getPathIterator(null);
            List<Vector3d> vertices = new ArrayList<>();

            while (!pathIterator.isDone()) {
                // Six slots fit the largest segment type that currentSegment can write.
                double[] array = new double[6];
                int type = pathIterator.currentSegment(array);
                double x = array[0];
                double z = array[1];
                if (type == PathIterator.SEG_CLOSE) {
                    vertices.remove(vertices.size() - 1); // Remove the last vertex as it is the same as the first
                    break;
                }
                vertices.add(new Vector3d(x, 0, z));
                pathIterator.next();
            }
            result.add(vertices);
        }
        return result;
    }

    private Area area;
    /**
     * Lazy caches built from area on first use and never cleared. The area must not change after
     * getVertices or triangulate has run.
     */
    private List<List<Vector3d>> rawVertices = null;
    private List<Vector3d[]> triangulationResult;

    /**
     * Works on a copy of the area, so this polygon and its caches stay unchanged. The copy starts
     * with empty caches.
     */
    private ConcavePolygon subtract(ConcavePolygon concavePolygon) {
        ConcavePolygon copy = new ConcavePolygon();
        copy.area = new Area(this.area);
        copy.area.subtract(concavePolygon.area);
        return copy;
    }

    private boolean contains(double x, double z) {
        return area.contains(x, z);
    }

    private AxisAlignedBB getBounds() {
        Rectangle2D bounds = area.getBounds2D();
        // The Rectangle2D y axis is world z, and the box is flat at y = 0.
        return new AxisAlignedBB(bounds.getMinX(), 0, bounds.getMinY(), bounds.getMaxX(), 0, bounds.getMaxY());
    }

    /**
     * Ear clipping over one outline. A simple outline with n vertices gives n - 2 triangles; a
     * square gives 2. Fewer than three vertices give an empty list.
     */
    private static List<Vector3d[]> triangulateEarClip(List<Vector3d> vertices) {
        List<Vector3d[]> result = new ArrayList<>();

        // Store indexes of points from the vertices list
        List<Integer> verticesLeft = new ArrayList<>();
        for (int i = 0; i < vertices.size(); i++) {
            verticesLeft.add(i);
        }
        // This holds a vertex index, not a position in verticesLeft, so its position is looked up
        // again on each pass.
        int curVertexIndex = 0;

        // Loop through and remove ears until fewer than three vertices are left,
        // or until a full pass over the remaining vertices found no ear
        int it = 0;
        // it counts checks since the last ear. Once it passes the number of vertices left, a full
        // lap found no ear, and the loop stops so it cannot spin forever. The result then covers
        // only part of the outline.
        while (verticesLeft.size() > 2) {
            it++;
            if (it > verticesLeft.size()) {
                break;
            }

            // Identify the neighbouring vertices of the current vertex
            int indexOfIndex = verticesLeft.indexOf(curVertexIndex);
            int prevVertexIndex = indexOfIndex > 0 ? verticesLeft.get(indexOfIndex - 1) : verticesLeft.get(verticesLeft.size() - 1);
            int nextVertexIndex = indexOfIndex + 1 < verticesLeft.size() ? verticesLeft.get(indexOfIndex + 1) : verticesLeft.get(0);
            Vector3d currentVertex = vertices.get(curVertexIndex);
            Vector3d prevVertex = vertices.get(prevVertexIndex);
            Vector3d nextVertex = vertices.get(nextVertexIndex);

            // Find the center (in 2D) of the triangle and ensure it's on the inside of the area
            Point2D.Double triangleCenter = MathUtil.getTriangleCenter(prevVertex.x, prevVertex.z, currentVertex.x, currentVertex.z, nextVertex.x, nextVertex.z);
            boolean isEar = true; // Default to true as long as the point is on the inside of the outline

            // Check if the center of the triangle is on the inner side of the line
            if (Line2D.relativeCCW(prevVertex.x, prevVertex.z, currentVertex.x, currentVertex.z, triangleCenter.x, triangleCenter.y) == 1) {

                // Loop through all remaining indexes and check if there is a vertex inside the triangle
                for (int vi: verticesLeft) {
                    // The triangle's own corners would always test as inside, so they are skipped.
                    if (vi == prevVertexIndex || vi == curVertexIndex || vi == nextVertexIndex) {
                        continue;
                    }
                    Vector3d v = vertices.get(vi);

                    // Check if the vertex is inside the triangle
                    if (MathUtil.isPointInTriangle(v.x, v.z, prevVertex.x, prevVertex.z, currentVertex.x, currentVertex.z, nextVertex.x, nextVertex.z)) {
                        // If it is, break and go to the next vertex
                        isEar = false;
                        break;
                    }
                }
            } else {
                isEar = false; // If it is not, it is not an ear
            }

            // If the point center is on the inside and no vertices were inside the triangle, remove the vertex from the list
           if (isEar) {
               // An ear was removed, so the lap count starts again.
               it = 0;

               // Preserve the order of the triangles by adding to the end
               result.add(new Vector3d[]{prevVertex, currentVertex, nextVertex});

               // Remove the vertex
               verticesLeft.remove(Integer.valueOf(curVertexIndex));
           }

           // After a removal this index is still in verticesLeft, so the next lookup succeeds.
           curVertexIndex = nextVertexIndex; // Set the current vertex to the next vertex
        }

        return result;
    }

    /**
     * The result is cached. Each call returns a new outer list, but the triangle arrays inside it
     * are shared.
     */
    private List<Vector3d[]> triangulate() {
        if (triangulationResult != null)
            return new ArrayList<>(triangulationResult);

        triangulationResult = new ArrayList<>();
        for (List<Vector3d> vertexList: getVertices()) {
            triangulationResult.addAll(triangulateEarClip(vertexList));
        }
        return new ArrayList<>(triangulationResult);
    }

    /**
     * Each call returns a new outer list, but the inner vertex lists are shared with the cache.
     */
    private List<List<Vector3d>> getVertices() {
        if (rawVertices != null)
            return new ArrayList<>(rawVertices);

        rawVertices = areaToVertices(area);
        return new ArrayList<>(rawVertices);
    }


}
