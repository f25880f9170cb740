/*
 * Shared base for vertical road profiles: stores the lower and upper Y of the two ends, whether
 * travel goes from high to low, and a fixed pitch for the linear case.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.lanearea.LaneArea;
import com.synotor.trafficsim.util.math.MathUtil;

public abstract class YRoadShapeBase implements YRoadShape{

	protected final double minY;
	protected final double maxY;
	protected final boolean movesDown;
	private final float linearPitch;
	
	public YRoadShapeBase(Vector3d start, Vector3d end) {
		minY = Math.min(start.getY(), end.getY());
		maxY = Math.max(start.getY(), end.getY());
		movesDown = start.y > end.y;
		linearPitch = LaneArea.generatePitch(start, end);
	}
	
	/**
	 * Clamps progress to 0..1 and interpolates; e.g. minY 10, maxY 14 and progress 0.25 give 11
	 * going up and 13 going down.
	 */
	protected double getLinearYAtProgress(float progress) {
		progress = MathUtil.clamp(progress, 0, 1);
		double y = (maxY - minY) * progress;
		y = minY + (!movesDown ? y : (maxY - minY - y));
		return y;
	}
	
	protected float getLinearPitchAtProgress(float progress) {
		return linearPitch;
	}
	
	public double getHeight() {
		return maxY - minY;
	}


	@Override
	public double getMinY() {
		return minY;
	}


	@Override
	public double getMaxY() {
		return maxY;
	}
	
	
}
