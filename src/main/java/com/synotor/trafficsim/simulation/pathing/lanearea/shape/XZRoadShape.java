/*
 * Declares the operations of a horizontal road centreline shape: sideways offsetting, point and
 * yaw lookup by 0–1 progress along the length, sampling into a PointSample with heights from a
 * function of distance and total length, and the length itself. The nested Type decides from two
 * node junctions and their transforms whether a straight or a curved shape fits. It also gives
 * each kind a fixed id and a localized name.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.lanearea.LaneArea;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.java.CycleEnum;
import com.synotor.trafficsim.util.java.IdentifiableEnum;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;

import java.awt.geom.Line2D;
import java.util.function.BiFunction;

public interface XZRoadShape {

    XZRoadShape createOffset(double distance);

    Vector3d getPointAtProgress(float progress);

    float getAngleAtProgress(float progress);

    PointSample samplePoints(BiFunction<Double, Double, Double> yCoordinateProvider);

    PointSample sampleEquidistantPoints(BiFunction<Double, Double, Double> yCoordinateProvider, double distance);

    double appropriateRenderSamplePointDistance(YRoadShape shape);

    double length();

    enum  Type implements IdentifiableEnum, CycleEnum<Type> {
        BEZIER(0),
        LINEAR(1);

        /**
         * LINEAR is chosen only when three things hold: both node rotations are exactly equal, the
         * second junction lies within 1 unit of the XZ line through the first junction along that
         * rotation's view vector, and LaneArea.generatePitch between the junctions is below 5.
         * Everything else is BEZIER.
         */
        public static Type fromNodes(Vector3d firstNodeJunction, Vector3d secondNodeJunction, Transform firstNodeOffset, Transform secondNodeOffset) {

            boolean doNodesHaveSameRotation = firstNodeOffset.yRotation == secondNodeOffset.yRotation;
            if (!doNodesHaveSameRotation) {
                return BEZIER;
            }

            Vector3d lineDirectionVec = MathUtil.calculateViewVector(0, firstNodeOffset.yRotation);
            Vector3d secondLinePoint = firstNodeJunction.add(lineDirectionVec);
            // ptLineDistSq measures to the infinite line, so a second junction behind the first
            // still counts; comparing the squared distance with 1 is the same as requiring a
            // distance of at most 1.
            boolean areNodesOnSameXZLine = Line2D.ptLineDistSq(
                    firstNodeJunction.x, firstNodeJunction.z,
                    secondLinePoint.x, secondLinePoint.z,
                    secondNodeJunction.x, secondNodeJunction.z
            ) <= 1;

            float pitch = LaneArea.generatePitch(firstNodeJunction, secondNodeJunction);
            if (areNodesOnSameXZLine && pitch < 5) {
                return LINEAR;
            }
            return BEZIER;
        }

        /**
         * Fixed per constant, 0 for BEZIER and 1 for LINEAR, and returned by getId.
         */
        private final int id;

        Type(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * Reads the display text from the gui language entries; the final return exists because
         * Java needs one after a switch without a default.
         */
        public String getLocalizedName() {
            switch (this) {
                case BEZIER: return Lang.gui("roadshape.bezier");
                case LINEAR: return Lang.gui("roadshape.linear");
            }
            return "ERROR";
        }
    }
}
