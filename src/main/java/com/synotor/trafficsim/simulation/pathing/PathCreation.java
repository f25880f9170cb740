/*
 * Groups byte codes for the horizontal (XZ) and vertical (Y) curve algorithms, with display names
 * and a next method that cycles through each pair. AlgorithmXZ.fromNodes also picks a horizontal
 * algorithm from two junction points and their offsets.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.lanearea.LaneArea;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;

import java.awt.geom.Line2D;

public class PathCreation {
	public static class AlgorithmXZ {
		public static final byte BEZIER = 0;
		public static final byte LINEAR = 1;

		public static byte fromNodes(Vector3d firstNodeJunction, Vector3d secondNodeJunction,
				Transform firstNodeOffset, Transform secondNodeOffset) {
			// LINEAR is chosen only when both offsets have exactly the same y rotation, the second
			// junction's squared XZ distance to the infinite line through the first junction along
			// that rotation is at most 1, and generatePitch returns less than 5.
			boolean doNodesHaveSameRotation = firstNodeOffset.yRotation == secondNodeOffset.yRotation;
			if (!doNodesHaveSameRotation) {
				return BEZIER;
			}

			Vector3d lineDirectionVec = MathUtil.calculateViewVector(0, firstNodeOffset.yRotation);
			Vector3d secondLinePoint = firstNodeJunction.add(lineDirectionVec);
			boolean areNodesOnSameXZLine = Line2D.ptLineDistSq(firstNodeJunction.x, firstNodeJunction.z,
					secondLinePoint.x, secondLinePoint.z, secondNodeJunction.x,
					secondNodeJunction.z) <= 1;
			
			float pitch = LaneArea.generatePitch(firstNodeJunction, secondNodeJunction);

			if (areNodesOnSameXZLine && pitch < 5) {
				return LINEAR;
			}

			return BEZIER;
		}
		
		public static String getNameOf(byte algorithm) {
			switch (algorithm) {
			case BEZIER:
				return "Bezier";
			case LINEAR:
				return "Linear";
			default:
				// Unknown codes get an empty name.
				return "";
			}
		}
		
		/**
		 * Any code other than BEZIER, including an unknown one, maps to BEZIER.
		 */
		public static byte next(byte algorithm) {
			switch (algorithm) {
			case BEZIER:
				return LINEAR;
			default:
				return BEZIER;
			}
		}
	}

	public static class AlgorithmY {
		public static final byte LINEAR = 0;
		public static final byte SINAL = 1;
		
		public static String getNameOf(byte algorithm) {
			switch (algorithm) {
			case LINEAR:
				return "Linear";
			case SINAL:
				return "Sinal";
			default:
				return "";
			}
		}
		
		/**
		 * Any code other than LINEAR, including an unknown one, maps to LINEAR.
		 */
		public static byte next(byte algorithm) {
			switch (algorithm) {
			case LINEAR:
				return SINAL;
			default:
				return LINEAR;
			}
		}
	}
}
