/*
 * Represents one straight 3D segment between two points. The constructor precomputes its midpoint,
 * length, XZ slope and intercept, 2D line, yaw and pitch. Queries work mostly in the XZ plane:
 * closest point, containment with a tolerance, and turning a progress fraction or an XZ point into
 * a Location whose height is linearly interpolated. setReversed recomputes only the yaw, turning
 * the heading by 180 degrees while the end points stay as they are.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class Division {

	private double x1;
	private double y1;
	private double z1;

	private double x2;
	private double y2;
	private double z2;

	private float yaw;
	private float pitch;

	private final Vector3d center;
	private Line2D.Double line2d;
	private final double length;
	private final double slopeXZ;
	private final double zAxisIntercept;

	public Division(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
		Vector3d firstPoint = new Vector3d(x1, y1, z1);
		this.center = new Vector3d(x2, y2, z2).subtract(firstPoint).multiply(0.5, 0.5, 0.5).add(firstPoint);
		this.length = Math.sqrt(Math.pow(x2 - x1, 2 ) + Math.pow(y2 - y1, 2 ) + Math.pow(z2 - z1, 2 )) ;
		// When x2 equals x1 the slope is set to 90.0 instead of dividing by zero, and the
		// intercept on the next line is computed from that value.
		this.slopeXZ = (x2 - x1 != 0) ? (z2 - z1) / (x2 - x1) : 90.0;
		this.zAxisIntercept = z1 - slopeXZ * x1;
		this.line2d = new Line2D.Double(x1, z1, x2, z2);
		this.generateYaw(false);
		this.generatePitch();
	}
	public Division setReversed() {
		generateYaw(true); //generate yaw for the reverse of this road segment
		return this;
	}

	private void generateYaw(boolean isReversePath) {
        // Heading comes from atan2(dx, dz), negated; e.g. a segment along +Z gives 0 and one along
        // +X gives -90 before yawTo360 normalizes it.
        double angle = -Math.toDegrees(Math.atan2(x2 - x1, z2 - z1));
        if(isReversePath) {
        	angle += 180;
        }
        this.yaw = MathUtil.yawTo360((float) angle);
	}
	private void generatePitch() {
		double hypotenuseLength = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2) + Math.pow(z2 - z1, 2));
		double heightDifference = Math.abs(y2 - y1);
		// Flat segments return early, so their pitch stays at 0.
		if (heightDifference == 0)
			return;
		double steepnessRadians = Math.asin(heightDifference / hypotenuseLength);
		this.pitch = (float) Math.toDegrees(steepnessRadians);
		// A climb from point 1 to point 2 is stored as negative pitch; e.g. rising 1 over a length
		// of 2 gives asin(0.5) = 30 degrees, stored as -30.
		if (this.y1 < this.y2)
			this.pitch *= -1;
	}
	public Point2D.Double closestPoint(Point2D.Double point) {
		return this.closestPoint(point.x, point.y);
	}
	public Point2D.Double closestPoint(double px, double pz) {
		// Squared XZ length of the segment; zero means both ends share the same XZ position, so
		// either end serves as the answer.
		double pd2 = (x1 - x2) * (x1 - x2) + (z1 - z2) * (z1 - z2);

		double x, z;

		if (pd2 == 0) {
			x = x1;
			z = z2;
		} else {
			// u is the point's projection onto the line, clamped to the ends; e.g. for segment
			// (0,0)-(10,0) and point (4,3), u = 0.4 and the result is (4,0).
			double u = ((px - x1) * (x2 - x1) + (pz - z1) * (z2 - z1)) / pd2;

			if (u < 0) {
				x = x1;
				z = z1;
			} else if (u > 1) {
				x = x2;
				z = z2;
			} else {
				x = x1 + u * (x2 - x1);
				z = z1 + u * (z2 - z1);
			}
		}
		return new Point2D.Double(x, z);
	}
	public double length() {
		return length;
	}
	public boolean contains(double x, double z) {
		// These are plain distances, so the 0.1 tolerance is in plain units.
		double d1 = MathUtil.distance(x1, z1, x, z);
		double d2 = MathUtil.distance(x2, z2, x, z);
		double d3 = MathUtil.distance(x1, z1, x2, z2);
		// A point is on the segment when its distances to the two ends add up to the full length;
		// points off the segment make the sum larger.
		return Math.abs(d1 + d2 - d3) < 0.1;
	}
	public Location getLocation(double progress) {
		double x = x1 + (x2 - x1) * progress;
		double y = y1 + (y2 - y1) * progress;
		double z = z1 + (z2 - z1) * progress;
		// Progress is not clamped, so values outside 0..1 extrapolate past the ends.
		return new Location(x, y, z, this.yaw, this.pitch);
	}
	public Location getLocation(double x, double z) {
		return getLocation(new Point2D.Double(x, z));
	}
	public Location getLocation(Point2D.Double point) {
		double distToEnd = point.distance(x2, z2);
		// Progress comes from the XZ distance to the end divided by the XZ length. The point is
		// assumed to lie on the segment.
		double lengthXZ = Math.hypot(x2 - x1, z2 - z1);
		double progress = (lengthXZ == 0) ? 1.0 : 1.0 - (distToEnd / lengthXZ);
		// E.g. ends (0,0) and (10,0) at heights 0 and 4, point (7,0): distToEnd 3, progress 0.7, y
		// 2.8. Unlike getLocation(double), this Location is built without the pitch.
		double y = y1 + (y2 - y1) * progress;
		return new Location(point.x, y, point.y, this.yaw);
	}
	public Line2D.Double toLine2D() {
		return line2d;
	}
	public double getSlopeXZ() {
		return slopeXZ;
	}
	public double getzAxisIntercept() {
		return zAxisIntercept;
	}
	public Vector3d getCenter() {
		return center;
	}
	public double getX1() {
		return x1;
	}
	public double getY1() {
		return y1;
	}
	public double getZ1() {
		return z1;
	}
	public double getX2() {
		return x2;
	}
	public double getY2() {
		return y2;
	}
	public double getZ2() {
		return z2;
	}
	public float getYaw() {
		return yaw;
	}
	public float getPitch() {
		return pitch;
	}
}
