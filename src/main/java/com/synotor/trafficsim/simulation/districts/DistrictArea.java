/*
 * Holds a district's shape as a java.awt.geom.Area whose X axis is world X and whose Y axis is
 * world Z, so height is ignored. The bounding box, the per-outline vertex lists and the triangle
 * list are computed on first request and cached until setArea replaces the shape; addArea and
 * subtractArea return new instances instead of changing this one. Triangulation splits the Area
 * into its closed outlines, rebuilds which outlines lie inside which, joins each outer outline to
 * its holes with bridge edges into one pseudo-simple polygon, and ear-clips that. Islands inside
 * holes are handled as new outer outlines.
 */
package com.synotor.trafficsim.simulation.districts;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple4d;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DistrictArea {

    /**
     * Zero quarter-turns, i.e. the identity transform, so getPathIterator yields coordinates
     * unchanged.
     */
    private static final AffineTransform identity = AffineTransform.getQuadrantRotateInstance(0);

    private Area area;
    private AxisAlignedBB bounds;

    /**
     * Cached result of getVertices; null means not yet computed.
     */
    private List<List<Vector3d>> rawVertices = null;
    /**
     * Cached result of triangulate; null means not yet computed.
     */
    private List<Vector3d[]> triangulationResult;

    public DistrictArea() {

    }

    public DistrictArea(Area area) {
        this.area = area;
    }

    public boolean isEmpty() {
        return area.isEmpty();
    }

    public boolean contains(double x, double y, double z) {
        // The Area lies in the X/Z plane, so y is ignored and z is the Area's second coordinate.
        return area.contains(x, z);
    }

    public DistrictArea addArea(Area other) {
        DistrictArea copy = new DistrictArea();
        // Works on a copy so this instance and its cached geometry stay unchanged.
        copy.area = new Area(area);
        copy.area.add(other);
        return copy;
    }

    public DistrictArea subtractArea(Area other) {
        DistrictArea copy = new DistrictArea();
        copy.area = new Area(area);
        copy.area.subtract(other);
        return copy;
    }

    public AxisAlignedBB getBounds() {
        // Built once and cleared only by setArea.
        if(bounds == null) {
            Rectangle2D bounds = area.getBounds2D();
            // Area Y becomes world Z, and the box is flat at y 0.
            this.bounds = new AxisAlignedBB(bounds.getMinX(), 0, bounds.getMinY(), bounds.getMaxX(), 0, bounds.getMaxY());
        }
        return new AxisAlignedBB(this.bounds);
    }

    public static Area verticesToArea(List<Vector3d> vertices) {
        Path2D path = new Path2D.Double();
        // Needs at least one vertex; world z becomes the path's y coordinate.
        path.moveTo(vertices.get(0).x, vertices.get(0).z);
        for(int i = 1; i < vertices.size(); i++) {
            path.lineTo(vertices.get(i).x, vertices.get(i).z);
        }
        path.lineTo(vertices.get(0).x, vertices.get(0).z); //connect back to the starting point
        return new Area(path);
    }

    /**
     * Splits an Area into one Area per closed outline: each SEG_MOVETO starts a new polygon and
     * each SEG_CLOSE finishes it. Outer shapes and holes both come back as separate filled Areas,
     * which is why triangulate has to rebuild the containment.
     */
    private static List<Area> getAllAreas(Area area) {
        PathIterator iter = area.getPathIterator(null);
        List<Area> areas = new ArrayList<>();
        Path2D.Float poly = new Path2D.Float();
        while (!iter.isDone()) {
            float[] point = new float[2];
            int type = iter.currentSegment(point);
            if(type == PathIterator.SEG_MOVETO) {
                poly.moveTo(point[0], point[1]);
            } else if(type == PathIterator.SEG_CLOSE) {
                if(!area.isEmpty()) {
                    areas.add(new Area(poly));
                }
                poly.reset();
            } else {
                // Any other segment type is taken as a straight line to its first coordinate pair.
                poly.lineTo(point[0], point[1]);
            }
            iter.next();
        }
        return areas;
    }

    public List<Area> getAllAreas() {
        return getAllAreas(area);
    }

    /**
     * Vertices of the Area's first closed outline, or an empty list if it has none.
     */
    public static List<Vector3d> areaToVertices(Area area) {
        List<List<Vector3d>> list = areasToVertices(new ArrayList<>(Arrays.asList(area)));
        return !list.isEmpty() ? list.get(0) : new ArrayList<>();
    }

    /**
     * Reads each Area only up to its first SEG_CLOSE, so an Area with several outlines contributes
     * only the first; the Areas from getAllAreas have one outline each. Areas yielding no vertices
     * are dropped, so result positions may not line up with the input.
     */
    public static List<List<Vector3d>> areasToVertices(List<Area> allAreas) {
        List<List<Vector3d>> result = new ArrayList<>();
        //iterate over each area
        for(Area a : allAreas) {
            PathIterator pathIterator = a.getPathIterator(null);
            List<Vector3d> vertices = new ArrayList<>();
            while(!pathIterator.isDone()) {
                double[] array = new double[6];
                int type = pathIterator.currentSegment(array);
                double x = array[0], z = array[1];
                if(type == PathIterator.SEG_CLOSE) break;
                // y is always 0.
                vertices.add(new Vector3d(x, 0, z));
                pathIterator.next();
            }
            if(!vertices.isEmpty()) {
                result.add(vertices);
            }
        }
        return result;
    }

    public List<List<Vector3d>> getVertices() {
        // Returns a new outer list, but the inner vertex lists are the cached ones.
        if(rawVertices != null) return new ArrayList<>(rawVertices);
        rawVertices = areasToVertices(getAllAreas(area));
        return new ArrayList<>(rawVertices);
    }

    /**
     * The returned outer list is new, but the triangle arrays are shared with the cache.
     */
    public List<Vector3d[]> triangulate() {
        if (triangulationResult != null) return new ArrayList<>(triangulationResult);
        triangulationResult = new ArrayList<>();

        // map gets a tree node only for outlines that contain or lie inside another outline;
        // verticesMap gives every outline's vertex list.
        Map<Area, PolygonTree> map = new HashMap<>();
        Map<Area, List<Vector3d>> verticesMap = new HashMap<>();
        List<Area> allAreas = getAllAreas(area);
        for (Area a : allAreas) {
            verticesMap.put(a, areaToVertices(a));
        }
        // fill the hierarchy
        for (int i = 0; i < allAreas.size(); i++) {
            Area a = allAreas.get(i);
            for (Area b : allAreas) {
                if (a != b) {
                    // Each containing outline gets every outline inside it as a child, including
                    // ones nested deeper, which the next pass prunes.
                    if (doesAreaContainArea(a, b)) {
                        PolygonTree parent = map.computeIfAbsent(a, k -> new PolygonTree(this, verticesMap.get(a), new ArrayList<>()));
                        PolygonTree child = map.computeIfAbsent(b, k -> new PolygonTree(this, verticesMap.get(b), new ArrayList<>()));
                        parent.children.add(child);
                    }
                }
            }
        }

        // remove children which are part of another parent
        for(Area a : allAreas) {
            // Example: outer A contains hole B, which contains island C, so after the first pass A
            // has children B and C, and B has child C; C is reached as a grandchild through B and
            // removed from A, leaving A with B only.
            if(!map.containsKey(a)) continue;
            PolygonTree tree = map.get(a);
            Set<PolygonTree> allGrandChildren = new HashSet<>();
            LinkedList<PolygonTree> queue = new LinkedList<>();
            for(PolygonTree child : tree.children) {
                for(PolygonTree gc : child.children) queue.add(gc);
            }
            while(!queue.isEmpty()) {
                PolygonTree grandChild = queue.removeFirst();
                for(PolygonTree grandGrandChild : grandChild.children) queue.add(grandGrandChild);
                allGrandChildren.add(grandChild);
            }
            for(PolygonTree gc : allGrandChildren) {
                //remove this child because it is a child of a child and is already added
                tree.children.remove(gc);
            }
        }

        // Roots of the forest are outlines in map that are no other outline's child, plus outlines
        // with no containment relation, which become childless trees.
        LinkedList<PolygonTree> queue = new LinkedList<>();
        for(Area a : allAreas) {
            if(map.containsKey(a)) {
                PolygonTree tree = map.get(a);
                boolean isChild = false;
                // find parents
                for(Area b : allAreas) {
                    if(a != b) {
                        if(map.containsKey(b)) {
                            if(map.get(b).children.contains(tree)) {
                                isChild = true;
                                break;
                            }
                        }
                    }
                }
                if(!isChild) {
                    queue.add(tree);
                }
            } else {
                queue.add(new PolygonTree(this, verticesMap.get(a), new ArrayList<>()));
            }
        }
        // traverse the forest
        while(!queue.isEmpty()) {
            PolygonTree outerNode = queue.removeFirst();
            final int numChildren = outerNode.children.size();

            if(numChildren == 0) {
                // polygon without holes, triangulate
                triangulationResult.addAll(triangulateEarClip(outerNode.vertices));
            } else {
                // combine polygon with holes into a new polygon
                List<List<Vector3d>> innerPolygons = new ArrayList<>();
                // A tree's direct children are its holes; their own children are islands inside
                // the holes, queued to be handled as new outer polygons. In the A, B, C example, A
                // is clipped with hole B, and C is queued and clipped on its own.
                for(int i = 0; i < numChildren; i++) {
                    PolygonTree innerNode = outerNode.children.get(i);
                    // add the outer nodes
                    innerPolygons.add(innerNode.vertices);
                    // add the inner nodes
                    for(int j = 0; j < innerNode.children.size(); j++) {
                        queue.add(innerNode.children.get(j));
                    }
                }
                // combine into a pseudo-simple polygon
                triangulationResult.addAll(triangulateEarClip(combineToPseudoSimple(outerNode.vertices, innerPolygons)));
            }
        }

        return new ArrayList<>(triangulationResult);
    }

    /**
     * Tests whether outline b lies inside a: a quick rejection using b's first path point, then a
     * check that a unioned with b still equals a, so b adds nothing outside a. If either is empty,
     * the result is false.
     */
    public static boolean doesAreaContainArea(Area a, Area b) {
        if(a.isEmpty() || b.isEmpty()) return false;
        float[] point = new float[2];
        // On a fresh iterator currentSegment yields the initial SEG_MOVETO point.
        b.getPathIterator(null).currentSegment(point);
        if(!a.contains(point[0], point[1])) return false;

        // double check
        Area ca = new Area(a);
        ca.add(b);
        return ca.equals(a);
    }

    /**
     * Sums (x2 - x1) * (z2 + z1) over every edge, including the closing edge back to the first
     * vertex, and reports true for a positive sum. For (0,0), (1,0), (1,1), (0,1) in x,z, the only
     * nonzero term is the edge from (1,1) to (0,1), giving -2 and false; the reversed order gives
     * 2 and true. A sum of 0 gives false.
     */
    public static boolean areVerticesAntiClockWise(List<Vector3d> vertices) {
        double sum = 0;
        Vector3d curVertex, nextVertex;
        for(int i = 0; i < vertices.size(); i++) {
            curVertex = vertices.get(i);
            nextVertex = i+1 < vertices.size() ? vertices.get(i+1) : vertices.get(0);
            sum += (nextVertex.x - curVertex.x) * (nextVertex.z + curVertex.z);
        }
        return sum > 0;
    }

    /**
     * Flattens curves into line segments, with flatness as the allowed deviation and limit as the
     * subdivision cap, then measures the resulting polygons; FlatteningPathIterator throws
     * IllegalArgumentException for a negative flatness or limit.
     */
    public static double approxArea(Area area, double flatness, int limit) throws IllegalArgumentException {
        PathIterator i = new FlatteningPathIterator(area.getPathIterator(identity), flatness, limit);
        return approxArea(i);
    }

    /**
     * Shoelace formula over every outline: each straight edge adds x1*y2 - x2*y1, SEG_CLOSE adds
     * the edge back to the outline's start, and the total is halved and made positive. For the
     * unit square (0,0), (1,0), (1,1), (0,1), the edges add 0, 1, 1 and 0, giving 0.5 * 2 = 1.
     */
    private static double approxArea(PathIterator i) throws IllegalArgumentException {
        double a = 0.0;

        double[] coords = new double[6];
        // NaN marks an unset start or previous point; an edge built from one turns the running sum
        // into NaN, which is reported once at the end.
        double startX = Double.NaN, startY = Double.NaN;
        Line2D segment = new Line2D.Double(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        while (!i.isDone()) {
            int segType = i.currentSegment(coords);
            double x = coords[0], y = coords[1];
            switch (segType) {
                case PathIterator.SEG_CLOSE:
                    segment.setLine(segment.getX2(), segment.getY2(), startX, startY);
                    a += hexArea(segment);
                    // Clearing the start and previous point makes any line segment before the next
                    // SEG_MOVETO produce NaN.
                    startX = startY = Double.NaN;
                    segment.setLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
                    break;
                case PathIterator.SEG_MOVETO:
                    startX = x;
                    startY = y;
                    segment.setLine(Double.NaN, Double.NaN, x, y);
                    break;
                case PathIterator.SEG_LINETO:
                    segment.setLine(segment.getX2(), segment.getY2(), x, y);
                    a += hexArea(segment);
                    break;
                // The only caller passes a flattening iterator, which yields no curve segments.
                default:
                    throw new IllegalArgumentException("PathIterator contains curved segments");
            }
            i.next();
        }

        if (Double.isNaN(a)) {
            throw new IllegalArgumentException("PathIterator contains an open path");
        }

        // The absolute value makes the result independent of outline direction.
        return 0.5 * Math.abs(a);
    }

    private static double hexArea(Line2D seg) {
        // Cross product of the two endpoints: twice the signed area of the triangle they form with
        // the origin.
        return seg.getX1() * seg.getY2() - seg.getX2() * seg.getY1();
    }

    /**
     * Turns an outer polygon and its holes into one vertex loop by inserting, for each hole, a
     * bridge from the hole's largest-X vertex to a visible outer vertex and back, so the ear
     * clipper can treat the holed shape as a single polygon. Candidate edges and reflex vertices
     * come from the outer polygon alone; bridges inserted for earlier holes are not tested against
     * later ones.
     */
    private static List<Vector3d> combineToPseudoSimple(List<Vector3d> polygon, List<List<Vector3d>> innerPolygons) {
        // find the reflex vertices (Vertices where the interior angle is > 180)
        List<Vector3d> reflexVertices = new ArrayList<>();
        for(int i = 0; i < polygon.size(); i++) {
            Vector3d currentVertex = polygon.get(i);
            Vector3d prevVertex = i > 0 ? polygon.get(i-1) : polygon.get(polygon.size()-1);
            Vector3d nextVertex = i+1 < polygon.size() ? polygon.get(i+1) : polygon.get(0);
            Point2D.Double triangleCenter = MathUtil.getTriangleCenter(
                    prevVertex.x, prevVertex.z, currentVertex.x, currentVertex.z, nextVertex.x, nextVertex.z);
            // Reflex means the triangle's center lies on the -1 side of the directed edge from
            // prev to current, the opposite of the convex test in triangulateEarClip; collinear
            // corners (0) count as neither.
            if(Line2D.relativeCCW(prevVertex.x, prevVertex.z, currentVertex.x, currentVertex.z, triangleCenter.x, triangleCenter.y) == -1) {
                //reflex vertex detected, the inner angle is greater than 180deg
                reflexVertices.add(currentVertex);
            }
        }

        List<Vector3d> result = new ArrayList<>(polygon);

        // add bridges
        for(List<Vector3d> inner : innerPolygons) {
            // find the maximal vertex X of the hole
            Vector3d maxXInnerVertex = inner.get(0);
            for(int i = 1; i < inner.size(); i++) {
                if (inner.get(i).x > maxXInnerVertex.x) {
                    maxXInnerVertex = inner.get(i);
                }
            }
            // cast a ray in the X direction
            Line2D ray = new Line2D.Double(maxXInnerVertex.x, maxXInnerVertex.z, maxXInnerVertex.x+1_000_000, maxXInnerVertex.z);

            //visible vertex in the polygon
            Tuple4d<Vector3d, Vector3d, Vector3d, Boolean> closestIntersectingEdge = null;

            for(int i = 0; i < polygon.size(); i++) {
                Vector3d vertex = polygon.get(i);
                Vector3d nextVertex = i+1 < polygon.size() ? polygon.get(i+1) : polygon.get(0);

                // skip edges entirely left of (-X) the inner vertex, or whose Z range does not span it from vertex down to nextVertex
                if(   (     vertex.x < maxXInnerVertex.x
                        &&  nextVertex.x < maxXInnerVertex.x)
                        ||    vertex.z < maxXInnerVertex.z
                        ||    nextVertex.z > maxXInnerVertex.z
                ) {
                    continue;
                }

                // When both endpoints share the same X, nextVertex becomes maxXVertex.
                Vector3d maxXVertex = vertex.x > nextVertex.x ? vertex : nextVertex;
                Vector3d minXVertex = maxXVertex == vertex ? nextVertex : vertex;
                Line2D edge = new Line2D.Double(vertex.x, vertex.z, nextVertex.x, nextVertex.z);
                Vector3d intersection = null;
                boolean intersectionIsVertex = false;

                // handle cases where one or both vertices of the edge touch the ray
                if(minXVertex.z == maxXInnerVertex.z && minXVertex.x >= maxXInnerVertex.x) {
                    intersection = minXVertex;
                    intersectionIsVertex = true;
                } else if(maxXVertex.z == maxXInnerVertex.z && maxXVertex.x >= maxXInnerVertex.x) {
                    intersection = maxXVertex;
                    intersectionIsVertex = true;
                }

                if(intersection == null) {
                    // Only reached when neither endpoint lies on the ray; a null result means the
                    // edge misses the ray.
                    Point2D.Double inter = MathUtil.nonParallelLineSegmentIntersection2D(edge.getX1(), edge.getY1(), edge.getX2(), edge.getY2(), ray.getX1(), ray.getY1(), ray.getX2(), ray.getY2());
                    if(inter != null) {
                        // reformat the intersection
                        intersection = new Vector3d(inter.x, 0, inter.y);
                    }
                }
                if(intersection != null) {
                    // Keeps the hit with the smallest X, i.e. the first outer edge the ray reaches
                    // from the hole.
                    if(closestIntersectingEdge == null || closestIntersectingEdge.getThird().x > intersection.x) {
                        closestIntersectingEdge = new Tuple4d<>(vertex, nextVertex, intersection, intersectionIsVertex);
                    }
                }
            }

            Vector3d closestVisibleVertex;
            if(closestIntersectingEdge == null) {
                // No outer edge was hit, so this hole gets no bridge and is not joined into the
                // result.
                continue;
            } else if(!closestIntersectingEdge.getFourth()) {
                Vector3d intersection = closestIntersectingEdge.getThird();
                Vector3d vertex = closestIntersectingEdge.getFirst(), nextVertex = closestIntersectingEdge.getSecond();
                Vector3d maxXVertex = vertex.x > nextVertex.x ? vertex : nextVertex;

                // find a visible vertex in the polygon to connect to
                // check if the maxXVertex is visible to the maxXInnerVertex
                boolean isMutuallyVisible = true;
                for(Vector3d rv : reflexVertices) {
                    // if a reflex vertex is inside the triangle consisting of the maxXInnerVertex,
                    // the intersection point and the maxXVertex, then maxXVertex is not visible from maxXInnerVertex
                    if(!rv.equals(maxXVertex) && MathUtil.isPointInTriangle(rv.x, rv.z, maxXInnerVertex.x, maxXInnerVertex.z, intersection.x, intersection.z, maxXVertex.x, maxXVertex.z)) {
                        isMutuallyVisible = false;
                        break;
                    }
                }

                if(isMutuallyVisible) {
                    closestVisibleVertex = maxXVertex;
                } else {
                    // find the reflex vertex within the triangle defined above with the smallest angle from the X axis
                    // (will be the smallest angle between the maxXInnerVertex and a reflex vertex from the X axis)
                    Vector3d smallestAngleReflexVertex = null;
                    double smallestAngle = Double.MAX_VALUE;
                    for(Vector3d rv : reflexVertices) {
                        if(MathUtil.isPointInTriangle(rv.x, rv.z, maxXInnerVertex.x, maxXInnerVertex.z, intersection.x, intersection.z, maxXVertex.x, maxXVertex.z)) {
                            // Compares absolute atan2 values, so the angle closest to the ray
                            // wins on either side of it.
                            double angle = Math.abs(Math.atan2(rv.z - maxXInnerVertex.z, rv.x - maxXInnerVertex.x));
                            if(smallestAngleReflexVertex == null) {
                                smallestAngleReflexVertex = rv;
                                smallestAngle = angle;
                            } else if(smallestAngle > angle) {
                                smallestAngleReflexVertex = rv;
                                smallestAngle = angle;
                            }
                        }
                    }
                    // The reflex vertex that failed the visibility loop also passes this triangle
                    // test, so a vertex is always chosen here.
                    closestVisibleVertex = smallestAngleReflexVertex;
                }
            } else {
                // The ray hit an outer vertex exactly, so that vertex is the bridge end.
                closestVisibleVertex = closestIntersectingEdge.getThird();
            }

            // indexOf returns the first equal vertex, so after an earlier bridge duplicated it,
            // the first copy is used; -1 skips the hole.
            int indexOfClosestVisibleVertex = result.indexOf(closestVisibleVertex);
            if(indexOfClosestVisibleVertex == -1) {
                continue;
            }

            // bridge vertices need to be added twice, in order to be interpreted correctly by the triangulation algorithm
            List<Vector3d> bridge = new ArrayList<>();
            // add inner vertices
            for (int i = inner.indexOf(maxXInnerVertex); i >= 0; i--) {
                bridge.add(inner.get(i));
            }
            for (int i = inner.size() - 1; i >= inner.indexOf(maxXInnerVertex); i--) {
                bridge.add(inner.get(i));
            }
            // add visible outer vertex
            bridge.add(closestVisibleVertex);
            // add the vertices to the result
            if(indexOfClosestVisibleVertex == result.size()-1) {
                result.addAll(bridge);
            } else {
                result.addAll(indexOfClosestVisibleVertex + 1, bridge);
            }
        }

        return result;
    }

    /**
     * Clips ears from a simple or pseudo-simple polygon, working on a list of remaining indexes so
     * duplicated bridge vertices stay separate positions. Each ear removes one vertex, so n
     * vertices give at most n - 2 triangles, e.g. two for a square. The loop stops at two
     * remaining vertices, or after a full lap of the remaining vertices without an ear, returning
     * the triangles found so far; an empty list gives no triangles.
     */
    public static List<Vector3d[]> triangulateEarClip(List<Vector3d> vertices) {
        List<Vector3d[]> result = new ArrayList<>();
        List<Integer> verticesLeft = new ArrayList<>();
        for(int i = 0; i < vertices.size(); i++) {
            verticesLeft.add(i);
        }

        int curVertexIndex = 0, it = 0;
        while (verticesLeft.size() > 2) {
            it++;
            // it counts consecutive failed attempts and is reset by every clipped ear.
            if(it > verticesLeft.size()) break;

            int indexOfIndex = verticesLeft.indexOf(curVertexIndex);
            int prevVertexIndex = indexOfIndex > 0 ? verticesLeft.get(indexOfIndex - 1) : verticesLeft.get(verticesLeft.size()-1);
            int nextVertexIndex = indexOfIndex+1 < verticesLeft.size() ? verticesLeft.get(indexOfIndex + 1) : verticesLeft.get(0);

            Vector3d currentVertex = vertices.get(curVertexIndex);
            Vector3d prevVertex = vertices.get(prevVertexIndex);
            Vector3d nextVertex = vertices.get(nextVertexIndex);

            Point2D.Double triangleCenter = MathUtil.getTriangleCenter(
                    prevVertex.x, prevVertex.z, currentVertex.x, currentVertex.z, nextVertex.x, nextVertex.z);
            boolean isEar = true;
            // A convex corner has the triangle's center on the +1 side of the directed edge from
            // prev to current, so vertex order decides which corners count as convex.
            if(   Line2D.relativeCCW(prevVertex.x, prevVertex.z, currentVertex.x, currentVertex.z, triangleCenter.x, triangleCenter.y) == 1
            ) {
                /*
                look for vertices which are inside the triangle composed of
                previous/current/next vertices
                 */
                for(int vi : verticesLeft) {
                    Vector3d v = vertices.get(vi);
                    // Vertices equal to a corner are skipped, which also skips the second copy of
                    // a bridge vertex.
                    if( v.equals(prevVertex)
                        || v.equals(currentVertex)
                        || v.equals(nextVertex)
                    ) continue;
                    if(MathUtil.isPointInTriangle(v.x, v.z, prevVertex.x, prevVertex.z, currentVertex.x, currentVertex.z, nextVertex.x, nextVertex.z)) {
                        isEar = false;
                        break;
                    }
                }
            } else {
                // wrong turn direction, cannot be clipped as an ear
                isEar = false;
            }
            if(isEar) {
                it = 0;
                result.add(new Vector3d[]{prevVertex, currentVertex, nextVertex});
                // Removed by value, not position; the walk continues from the next vertex, which
                // stays in the list.
                verticesLeft.remove((Integer) curVertexIndex);
            }
            curVertexIndex = nextVertexIndex;
        }

        return result;
    }

    public void setArea(Area area) {
        this.area = area;
        // Clears the cached bounds, vertices and triangles so they are rebuilt for the new shape.
        reset();
    }

    public Area getArea() {
        // Returns the live Area; the caches are cleared only through setArea.
        return area;
    }

    private void reset() {
        rawVertices = null;
        bounds = null;
        triangulationResult = null;
    }
}
