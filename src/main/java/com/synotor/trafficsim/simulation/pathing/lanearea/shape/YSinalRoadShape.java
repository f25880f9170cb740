/*
 * Shapes the vertical profile as half a cosine wave, y = h/2·(1 − cos(πs/L)), so the road is level
 * at both ends and steepest at mid-length.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.MathUtil;

public class YSinalRoadShape extends YRoadShapeBase{

	private final double xzLength;
	
	public YSinalRoadShape(Vector3d start, Vector3d end, double xzLength) {
		super(start, end);
		this.xzLength = xzLength;
	}

	@Override
	public double getYAtProgress(float progress) {
		double height = getHeight();

		if(height == 0) {
			return minY;
		}

		double lengthTravelled = MathUtil.clamp(progress, 0, 1) * xzLength;
		
		double frequency = MathUtil.divide(Math.PI, xzLength, 0);
		// Progress 0.5 gives s = L/2 and y = h/2 before any flip.
		double y = (height / 2 * Math.sin(frequency * lengthTravelled - Math.PI / 2)) + (height / 2);

		y = minY + (!movesDown ? y : height - y);
		return y;

	}

	@Override
	public float getPitchAtProgress(float progress) {
		double height = maxY - minY;
		if(height == 0) {
			return 0;
		}

		
		double lengthTravelled = MathUtil.clamp(progress, 0, 1) * xzLength;
		final double frequency = MathUtil.divide(Math.PI, xzLength, 0);
		
		// The derivative is (h/2)(π/L)·sin(πs/L), which peaks at mid-length; its angle is negated
		// for ascending roads.
		float pitch = (float) Math.toDegrees(Math.atan((height / 2) * frequency * Math.cos(frequency * lengthTravelled - Math.PI / 2)));
		pitch = movesDown ? pitch : -pitch;
		
		return pitch;

	}

}
