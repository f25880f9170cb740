/*
 * Builds a vertical road profile in a local frame where x runs from 0 to xzLength and y from 0 to
 * height. The profile is an arc leaving the low end level, a straight segment along the inner
 * tangent of two circles, and an arc arriving level at the high end. The constructor computes the
 * tangent points and slope once, and both getters pick a segment from x. If the circles cannot be
 * joined, lineSlope stays NaN and both getters use the base class's linear profile.
 */
package com.synotor.trafficsim.simulation.pathing.lanearea.shape;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.RoadShapeData;
import com.synotor.trafficsim.util.math.MathUtil;

public class YCSCRoadShape extends YRoadShapeBase{

	public static double[] radiiFromShapeData(RoadShapeData shapeData,double height, double xzLength) {
		double r1Ratio = MathUtil.clamp(shapeData.valueOf(RoadShapeData.Param.CIRCLE_RADIUS_1_RATIO, false),0,1);
		double r2Ratio = MathUtil.clamp(shapeData.valueOf(RoadShapeData.Param.CIRCLE_RADIUS_2_RATIO, false),0,1);
		
		double r1 = 0;
		double r2 = 0;
		if(height > 0) {
			// [ (xzLength^2 + h^2 ) / 2h ]
			double maxR = (xzLength * xzLength + height * height) / (2 * height);
			r1 = maxR * r1Ratio;
			r2 = maxR * r2Ratio;
		}
		
		return new double[] {r1,r2};
	}
	
	/**
	 * NaN means no tangent line was built, which happens whenever the constructor returns early.
	 */
	private double lineSlope = Double.NaN;
	private final double xzLength;
	private final double circleRadius1;
	private final double circleRadius2;
	private double xLineStart;
	private double xLineEnd;
	private double yLineStart;
	
	public YCSCRoadShape(Vector3d start, Vector3d end, double xzLength, double circle1Radius, double circle2Radius) {
		super(start, end);
		this.xzLength = xzLength;
		this.circleRadius1 = circle1Radius;
		this.circleRadius2 = circle2Radius;
		
		// Circle 1 sits above the low end, touching y=0 at x=0; circle 2 hangs below the high end,
		// touching y=height at x=xzLength.
		final double circle1X = 0;
		final double circle1Y = circle1Radius;
		final double circle2X = xzLength;
		final double circle2Y = getHeight() - circle2Radius;
		
		double distanceBetweenCenters = MathUtil.distance(circle1X, circle1Y, circle2X, circle2Y);
		// Inner tangents exist only when the circles don't overlap, and the acos below needs
		// (r1+r2)/D to be at most 1.
		if(distanceBetweenCenters == 0 || distanceBetweenCenters < circle1Radius + circle2Radius) {
			return;
		}

		
		//Angle of the vector between the circle centers and the x axis
		double directAscensionLine = Math.atan2((circle2Y - circle1Y), (circle2X - circle1X)); //Arc Tangent of (y2 - y1 , x2 - x1)

		//Angle of the line between a circle and the intersection between the two inner tangent lines.
		double finalCalc;
		finalCalc = Math.acos((circle1Radius + circle2Radius) / distanceBetweenCenters); //Arc Cosine of ( (r1 + r2) / D12 )
		
		// The tangent point on circle 1 lies at angle (centre-line angle minus the acos term) from
		// its centre; the point on circle 2 lies in the opposite direction from its centre.
		xLineStart = circle1X + circle1Radius * Math.cos(directAscensionLine - finalCalc);
		yLineStart = circle1Y + circle1Radius * Math.sin(directAscensionLine - finalCalc);
		xLineEnd = circle2X - circle2Radius * Math.cos(directAscensionLine - finalCalc);
		double yLineEnd = circle2Y - circle2Radius * Math.sin(directAscensionLine - finalCalc);
		
		// A segment running backwards in x cannot join the arcs, so the slope stays NaN and the
		// shape stays linear.
		if(xLineEnd <= xLineStart) {
			return;
		}
		
		lineSlope = (yLineEnd - yLineStart) / (xLineEnd - xLineStart);
	}
	
	
	@Override
	public double getYAtProgress(float progress) {
		if(Double.isNaN(lineSlope)) {
			return getLinearYAtProgress(progress);
		}
		double y;
		
		double height = getHeight();

		if(height == 0) {
			return minY;
		}

		
		double x = Math.min(xzLength * progress, xzLength);
		
		if(x <= xLineStart) {
			// Lower arc of circle 1, which is 0 with zero slope at x = 0.
			double localY = circleRadius1 - Math.sqrt((circleRadius1 * circleRadius1) - (x * x));
			y = localY;

		}
		
		else if(x <= xLineEnd) {
			double localY = yLineStart + (lineSlope * (x - xLineStart));
			y = localY;
		}
		else {
			// Upper arc of circle 2, which reaches height at x = xzLength.
			double localY = height - circleRadius2 + Math.sqrt((circleRadius2 * circleRadius2) - ((x - xzLength) * (x - xzLength)));
			y = localY;
		}
		
		y = minY + (!movesDown ? y : height - y);
		
		return y;
	}
	
	@Override
	public float getPitchAtProgress(float progress) {
		if(Double.isNaN(lineSlope)) {
			return getLinearPitchAtProgress(progress);
		}
		if(minY == maxY) {
			return 0;
		}
		
		double x = Math.min(xzLength * progress, xzLength);
		double derivative;
		
		if(x <= xLineStart) {
			//((circle1Y * circle1Y) - ((x - circle1X) * (x - circle1X))) ^ ((1/2))
			
			double localSqrt = Math.sqrt((circleRadius1 * circleRadius1) - (x * x));
			// Slope of the lower arc is x / sqrt(r1² − x²).
			derivative = MathUtil.divide(x, localSqrt, 0);

		} else if(x <= xLineEnd) {
			derivative = lineSlope;
		} else {
			//((circle2Y * circle2Y) - ((x - circle2X) * (x - circle2X))) ^ ((1/2))
			double localSqrt = Math.sqrt((circleRadius2 * circleRadius2) - ((x - xzLength) * (x - xzLength)));
			derivative = MathUtil.divide(-(x - xzLength), localSqrt, 0);
		}
		
		float pitch = (float) Math.toDegrees(Math.atan(derivative));
		return movesDown ? pitch : -pitch;
	}

}
