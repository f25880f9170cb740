/*
 * Builds textured quads for painted lines. The static factory raises the two ends by the paint's
 * render layer, finds a direction perpendicular to the line and stores a pair of opposite
 * half-width offsets per pattern segment; the helper then draws straight pieces or turns a
 * flattened Bézier curve into per-segment quad lists. The inner walker keeps the previous edge and
 * walked distance between calls, so curve points must reach it in order.
 */
package com.synotor.trafficsim.simulation.roads.paint;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class LineDesignRenderHelper {

    /**
     * Returns null when the ends are farther apart than the design allows; only the first two
     * locations are read, and the raised ends stored here also serve as the Bézier curve's ends.
     */
    @Nullable
    public static LineDesignRenderHelper init(List<Vector3d> locations, RoadPaint paint, LineDesign lineDesign) {
        Vector3d lineStart = locations.get(0);
        Vector3d lineEnd = locations.get(1);

        if (lineStart.distanceTo(lineEnd) > lineDesign.getMaxLocationDistance()) {
            return null;
        }

        if (paint.getPaintType().renderLayer != 0.0F) {
            lineStart = lineStart.add(0, RoadPaintType.RENDER_LAYER_HEIGHT * paint.getPaintType().renderLayer, 0);
            lineEnd = lineEnd.add(0, RoadPaintType.RENDER_LAYER_HEIGHT * paint.getPaintType().renderLayer, 0);
        }

        Vector3d lineStartToLineEnd = lineEnd.subtract(lineStart);

        Vector3d lineStartToLineEndClockwise;
        // With a vertical step the line vector is turned a quarter turn in x–z, e.g. (1, 0, 0)
        // becomes (0, 0, −1); otherwise the cross product with the horizontal step direction sets
        // the side.
        if (paint.getDirection().getStepY() != 0) {
            // vertical direction -> direct offset
            lineStartToLineEndClockwise = new Vector3d(lineStartToLineEnd.z, 0, -lineStartToLineEnd.x);
        } else {
            // horizontal direction -> cross product
            lineStartToLineEndClockwise = lineStartToLineEnd.cross(
                    new Vector3d(paint.getDirection().getStepX(), 0, paint.getDirection().getStepZ())
            );
        }

        LineDesignRenderHelper designInit = new LineDesignRenderHelper(lineStart, lineEnd, lineStartToLineEnd);

        // Half the scaled width goes to each side, e.g. width 0.2 at scale 1.5 gives offsets of
        // 0.15.
        for (int i = 0; i < lineDesign.segments.length; i++) {
            double lineWidthBy2 = lineDesign.segments[i].width * paint.getScaleWidth() / 2.0D;
            Vector3d vec = lineStartToLineEndClockwise.normalize().multiply(lineWidthBy2);
            designInit.perpendicularVectors.put(i, new Vector3d[] {
                    vec,
                    vec.multiply(-1)
            });
        }

        return designInit;
    }

    /**
     * Keyed by segment index; entry 0 is the offset to one side and entry 1 its negation.
     */
    public final Map<Integer, Vector3d[]> perpendicularVectors = new HashMap<>();
    public final Vector3d lineStart, lineEnd, lineStartToLineEnd;

    public LineDesignRenderHelper(Vector3d lineStart, Vector3d lineEnd, Vector3d lineStartToLineEnd) {
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
        this.lineStartToLineEnd = lineStartToLineEnd;
    }

    /**
     * Draws one straight piece of a segment from curLoc to nextLoc as a single quad, using the
     * offsets init stored for that segment index.
     */
    public void renderLineSegment(
            Renderer renderer,
            int segmentIndex,
            double segmentLength,
            Vector3d curLoc,
            Vector3d nextLoc,
            RoadPaint paint,
            LineDesign lineDesign,
            Color4f lineColor
    ) {
        if (segmentIndex >= paint.getPaintType().textures.length) return; // more segments than textures defined

        TSTexture texture = paint.getPaintType().textures[segmentIndex];

        if (texture == null) return;

        LineDesign.Segment segment = lineDesign.segments[segmentIndex];

        Vector3d[] arr = perpendicularVectors.get(segmentIndex);
        Vector3d lineStartToLineEndClockwise = arr[0];
        Vector3d lineStartToLineEndAnticlockwise = arr[1];

        // V span is how many texture copies fit along the piece: length 3 with height 1.5 gives 2,
        // so the texture repeats twice.
        float maxV = ((float) segmentLength) / ((float) segment.height);

        float maxU = 1.0F;

        if (segment.repeatU) {
            maxU = (float) segment.width;
        }

        // Without repeatV the span is divided by the length scale, so stretching the paint
        // stretches the texture instead of adding copies.
        if (!segment.repeatV) {
            maxV = maxV / paint.getScaleLength();
        }

        // V is 1 at curLoc and falls toward nextLoc; corners go to the draw call as curLoc side,
        // nextLoc same side, nextLoc other side, curLoc other side.
        Vertex v1 = new Vertex(curLoc.add(lineStartToLineEndClockwise)).uv(0.0F, 1.0F);
        Vertex v4 = new Vertex(curLoc.add(lineStartToLineEndAnticlockwise)).uv(maxU, 1.0F);
        Vertex v2 = new Vertex(nextLoc.add(lineStartToLineEndClockwise)).uv(0.0F, 1.0F - maxV);
        Vertex v3 = new Vertex(nextLoc.add(lineStartToLineEndAnticlockwise)).uv(maxU, 1.0F - maxV);

        RenderSystem.QUADS.draw(
                renderer,
                RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF,
                RenderProperties.of(lineColor, texture.toPackResourceLocation("roadpaint")),
                v1, v2, v3, v4
        );
    }

    /**
     * Returns one quad list per pattern segment in segment order, or an empty list when nothing
     * was produced; locations 2 and 3 are the controls, so four locations are needed.
     */
    public List<List<Vertex[]>> calculateBezierRenderVertices(List<Vector3d> locations, RoadPaint paint, BezierDesign bezierDesign) {
        List<List<Vertex[]>> renderVertices = new ArrayList<>();
        Vector3d c1 = locations.get(2);
        Vector3d c2 = locations.get(3);
        Tuple2d<List<Tuple2d<Vector3d, Double>>, Double> bezierCurve = BezierDesign.generateBezierCurve(lineStart, lineEnd, c1, c2);
        List<Tuple2d<Vector3d, Double>> allPoints = bezierCurve.getFirst();
        double totalLength2d = bezierCurve.getSecond();

        BezierWalker bezierWalker = new BezierWalker();

        // only one segment -> the curve does not have to be split into segments
        if (bezierDesign.segments.length == 1) {
            List<Vertex[]> vertices = new ArrayList<>();
            for (int i = 0; i < allPoints.size(); i++) {
                Vector3d point = getCurBezierPoint(allPoints, i, totalLength2d);
                Vector3d perpVec = calcBezierPerpendicularVec(paint, bezierDesign, allPoints, c1, c2, point, i, 0);
                bezierWalker.step(paint, bezierDesign, 0, vertices, point, perpVec);
            }
            if (!vertices.isEmpty()) {
                renderVertices.add(vertices);
            }
        } else {
            Map<Integer, List<Vertex[]>> verticesMap = new HashMap<>();
            for (int i = 0; i < bezierDesign.segments.length; i++) {
                verticesMap.put(i, new ArrayList<>());
            }

            // segIndex is the segment being laid, currentLength the distance from this piece's
            // start to that segment's end, and rest the unfinished part carried into the next
            // piece.
            int segIndex = 0;
            double currentLength = 0.0D;
            double rest = 0.0D;

            for (int i = 0; i < allPoints.size(); i++) {
                Vector3d point = getCurBezierPoint(allPoints, i, totalLength2d);

                double divLength = 0.0D;

                if (i > 0) {
                    divLength = allPoints.get(i - 1).getFirst().distanceTo(point);
                }

                // Lays segment ends inside this piece until one passes it. E.g. lengths 2 and 1 on
                // a piece of 4: boundaries at 2 and 3 end segments 0 and 1, segment 0 resumes to
                // 5, so the piece end is stepped and 1 carries over.
                while (currentLength <= divLength) {
                    boolean jumpToNextSegment = false;

                    LineDesign.Segment segment = bezierDesign.segments[segIndex];
                    double segmentLength = segment.length * paint.getScaleLength();
                    if (rest > 0.0D) {
                        currentLength = rest;
                        rest = 0.0D;
                    } else {
                        currentLength += segmentLength;
                    }

                    Vector3d end;

                    // A boundary inside the piece is placed by linear interpolation, e.g. 2 on a
                    // piece of 4 lands halfway.
                    if (divLength > currentLength) {
                        end = allPoints.get(i - 1).getFirst().add(point.subtract(allPoints.get(i - 1)
                                .getFirst()).multiply(currentLength / divLength));
                        jumpToNextSegment = true;
                    } else {
                        end = point;
                    }

                    Vector3d perpVec = calcBezierPerpendicularVec(paint, bezierDesign, allPoints, c1, c2, point, i, segIndex);

                    // The quad ending here is filed under the segment owning this end, so the
                    // stretch before a boundary belongs to the segment that finished.
                    bezierWalker.step(paint, bezierDesign, segIndex, verticesMap.get(segIndex), end, perpVec);

                    if (jumpToNextSegment) {
                        segIndex++;
                        if (segIndex >= bezierDesign.segments.length) {
                            segIndex = 0;
                        }
                    }
                }

                // The overshoot is kept so the current segment continues into the next piece
                // instead of restarting.
                rest = currentLength - divLength;
                currentLength = 0.0D;
            }

            // Lists are added only when segment 0 got quads, and then all, so list index equals
            // segment index.
            if (!verticesMap.get(0).isEmpty()) {
                for (int i = 0; i < bezierDesign.segments.length; i++) {
                    renderVertices.add(verticesMap.get(i));
                }
            }
        }

        return renderVertices;
    }

    /**
     * Writes the height into the stored vector, so later reads of earlier points, like the piece
     * length in the split loop, see it. E.g. ends at y 10 and 14 and a point a quarter along give
     * y 11.
     */
    private Vector3d getCurBezierPoint(List<Tuple2d<Vector3d, Double>> allPoints, int index, double totalLength2d) {
        Tuple2d<Vector3d, Double> tuple = allPoints.get(index);
        Vector3d point = tuple.getFirst();
        // adjust y to interpolate between start and end (technically not a cubic bezier curve in 3D, but thats okay)
        point.y = lineStart.y + ((lineEnd.y - lineStart.y) * (tuple.getSecond() / totalLength2d));
        return point;
    }

    private Vector3d calcBezierPerpendicularVec(RoadPaint paint, BezierDesign bezierDesign,
                                                List<Tuple2d<Vector3d, Double>> allPoints,
                                                Vector3d c1, Vector3d c2, Vector3d curPoint, int pointIndex, int segIndex) {

        double lineWidthBy2 = bezierDesign.segments[segIndex].width * paint.getScaleWidth() / 2.0D;
        Vector3d directionVec;

        // At the start the tangent points to the first control, at the end it comes from the
        // second, and between them it points to the next flattened point.
        if (pointIndex == 0) {
            directionVec = c1.subtract(curPoint);
        } else if (pointIndex == allPoints.size() - 1) {
            directionVec = curPoint.subtract(c2);
        } else {
            directionVec = allPoints.get(pointIndex + 1).getFirst().subtract(curPoint);
        }

        Vector3d perpVec;

        // see normal line renderer above
        if (paint.getDirection().getStepY() != 0) {
            perpVec = new Vector3d(directionVec.z, 0, -directionVec.x).normalize().multiply(lineWidthBy2);
        } else {
            perpVec = directionVec.cross(
                    new Vector3d(paint.getDirection().getStepX(), 0, paint.getDirection().getStepZ())
            ).normalize().multiply(lineWidthBy2);
        }

        return perpVec;
    }

    /**
     * Turns successive centre points into a strip of quads, one per step after the first, with V
     * measured by distance walked along each edge since the segment began; one walker serves a
     * whole curve, so the strip stays joined across segment changes.
     */
    private class BezierWalker {
        double distanceTravelledLeft;
        double distanceTravelledRight;
        Vertex prevVertex0 = null;
        Vertex prevVertex1 = null;
        int lastSegmentIndex;

        private void step(RoadPaint paint, BezierDesign bezierDesign, int segmentIndex,
                          List<Vertex[]> vertices, Vector3d point, Vector3d perpVec) {
            if (lastSegmentIndex != segmentIndex) { // segment changed -> reset
                distanceTravelledRight = 0.0D;
                distanceTravelledLeft = 0.0D;
                lastSegmentIndex = segmentIndex;
            }

            LineDesign.Segment segment = bezierDesign.segments[segmentIndex];
            Vertex vc2 = new Vertex(point.add(perpVec));
            Vertex vc3 = new Vertex(point.add(perpVec.multiply(-1)));

            if (prevVertex0 != null) {
                // Previous corners are copied so this quad shares no vertex objects, and so no uv
                // values, with the one before.
                Vertex vc1 = new Vertex(prevVertex0.getX(), prevVertex0.getY(), prevVertex0.getZ());
                Vertex vc4 = new Vertex(prevVertex1.getX(), prevVertex1.getY(), prevVertex1.getZ());

                // Each side keeps its own length because on a bend the outer edge is longer; only
                // x and z are measured.
                double lengthLeft = MathUtil.distance(vc1.getX(), vc1.getZ(), vc2.getX(), vc2.getZ());
                double lengthRight = MathUtil.distance(vc4.getX(), vc4.getZ(), vc3.getX(), vc3.getZ());

                // V falls from 1 by walked distance over segment height, e.g. height 2, 1 walked
                // and a 0.5 piece give 0.5 at the old corner and 0.25 at the new.
                float minUL = 1.0F - (float) (distanceTravelledLeft / segment.height);
                float minUR = 1.0F - (float) (distanceTravelledRight / segment.height);
                float maxUL = 1.0F - (float) ((distanceTravelledLeft + lengthLeft) / segment.height);
                float maxUR = 1.0F - (float) ((distanceTravelledRight + lengthRight) / segment.height);
                float maxU = 1.0F;

                if (segment.repeatU) {
                    maxU = (float) segment.width;
                }

                if (!segment.repeatV) {
                    minUL = minUL / paint.getScaleLength();
                    minUR = minUR / paint.getScaleLength();
                    maxUL = maxUL / paint.getScaleLength();
                    maxUR = maxUR / paint.getScaleLength();
                }

                // The positive-offset edge gets U = maxU and the other U = 0.
                vc1.uv(maxU, minUL);
                vc2.uv(maxU, maxUL);
                vc3.uv(0.0F, maxUR);
                vc4.uv(0.0F, minUR);

                distanceTravelledLeft += lengthLeft;
                distanceTravelledRight += lengthRight;

                vertices.add(new Vertex[] {
                        vc1, vc2, vc3, vc4
                });
            }

            this.prevVertex0 = vc2;
            this.prevVertex1 = vc3;
        }
    }

}
