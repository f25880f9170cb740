/*
 * Gives a straight vertical profile by passing both queries unchanged to the base class's linear
 * interpolation and fixed pitch.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.cmf.util.Vector3d;

public class YLinearRoadShape extends YRoadShapeBase{

	public YLinearRoadShape(Vector3d start, Vector3d end) {
		super(start, end);
	}

	@Override
	public double getYAtProgress(float progress) {
		return getLinearYAtProgress(progress);
	}

	@Override
	public float getPitchAtProgress(float progress) {
		return getLinearPitchAtProgress(progress);
	}
}
