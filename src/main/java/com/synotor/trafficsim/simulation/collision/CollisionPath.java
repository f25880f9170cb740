/*
 * Approximates the space an obstacle sweeps along a Path as a chain of vertical cylinders. Points
 * are sampled along the path, each with up to two extra circles pushed forward and backward along
 * its heading. An enclosing box serves as a quick reject before the point-by-point tests.
 * intersects checks against another CollisionPath or a static CollisionFrame and reports the first
 * hit as progress fractions in a CollisionResult. trim drops points behind the path's current
 * progress, while encode and the DataCoder constructor carry the points over the network.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.pathing.Path;
import com.synotor.trafficsim.util.math.MathUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class CollisionPath {

	/**
	 * Box around every circle and its height; recomputed whenever the point list changes.
	 */
	private AxisAlignedBB allEncompassingBB;
	private List<CollisionPathPoint> points;
	/**
	 * Path progress at which the points were built or last trimmed; trim uses it to skip work when
	 * progress has not changed.
	 */
	private double currentProgressOnPath;

	private final double circleRadius;
	private final double forwardExtension;
	private final double backwardExtension;
	private double height;

	public static CollisionPath fromObstacle(MovingObstacle obstacle, Path path) {
		return new CollisionPath(path, obstacle.getWidth() / 2, obstacle.getHeight(), obstacle.getPatherExpanse().patherDistanceForward, obstacle.getPatherExpanse().patherDistanceBackward);
	}

	/**
	 * One sample on the path: the centre at index 1, with optional forward and backward circles at
	 * indices 0 and 2. parent is the previous sample, used to report progress just before a
	 * collision.
	 */
	private class CollisionPathPoint {
		final Location[] locations = new Location[3];
		float progress;
		float distanceFromStart;
		final CollisionPathPoint parent;

		private CollisionPathPoint(CollisionPathPoint parent, CollisionPath collisionPath, Location location, float progress, float distanceFromStart) {
			this.parent = parent;
			this.locations[1] = location;
			this.progress = progress;
			this.distanceFromStart = distanceFromStart;

			setupExtensions(location, collisionPath);
		}

		private boolean intersects(CollisionPath thisPath, CollisionPath otherPath, CollisionPathPoint other) {
			for (Location otherLoc : other.locations) {
				if (otherLoc == null) continue;

				// The other path's circles are tested as cylinders of that path's radius and
				// height.
				if (intersectsCylinder(thisPath, otherLoc, otherPath.circleRadius, otherPath.height)) {
					return true;
				}
			}

			return false;
		}

		private boolean intersectsCylinder(CollisionPath thisPath, Vector3d cylinderCenterLow, double cylinderRadius, double cylinderHeight) {
			for (Location thisLoc : locations) {
				if (thisLoc == null) continue;

				// Check vertical intersect
				// Either cylinder is above our circle
				// Or our circle is above the cylinder
				double yDist = thisLoc.y - cylinderCenterLow.y;

				// Locations are cylinder bottoms: when the other cylinder starts lower it must
				// reach up to this circle, otherwise this path's own height must reach up to it.
				if (yDist >= 0) {
					if (yDist > cylinderHeight) continue;
				}
				else {
					if (-yDist > thisPath.height) continue;
				}

				// Check horizontal intersect
				if (MathUtil.isCircleIntersectingCircle(
						thisLoc.x,
						thisLoc.z,
						thisPath.circleRadius,
						cylinderCenterLow.x,
						cylinderCenterLow.z,
						cylinderRadius
				)) {
					return true;
				}
			}

			return false;
		}

		void setupExtensions(Location location, CollisionPath collisionPath) {
			// The extra circle is placed so that its outer edge, not its centre, lands at the full
			// extension. Forward 3 with radius 1 puts a circle 2 ahead of the centre, whose front
			// edge is 3 ahead.
			double forwardExtend = collisionPath.forwardExtension - collisionPath.circleRadius;
			double backwardExtend = collisionPath.backwardExtension - collisionPath.circleRadius;

			if (forwardExtend <= 0 && backwardExtend <= 0) return;

			Vector3d lookVec = MathUtil.calculateViewVector(location.getPitch(), location.getYaw())
					.normalize();

			if (forwardExtend > 0) {
				locations[0] = location.add(lookVec.multiply(forwardExtend));
			}
			if (backwardExtend > 0) {
				locations[2] = location.add(lookVec.multiply(-backwardExtend));
			}
		}

		Location center() {
			return locations[1];
		}

		Location forwardExtension() {
			return locations[0];
		}

		Location backwardExtension() {
			return locations[2];
		}
	}

	private CollisionPath(double circleRadius, double height, double forwardExtension, double backwardExtension) {
		this.circleRadius = circleRadius;
		this.height = height;
		this.forwardExtension = forwardExtension;
		this.backwardExtension = backwardExtension;
	}

	public CollisionPath(Path path, double circleRadius, double height, double forwardExtension, double backwardExtension) {
		this(circleRadius, height, forwardExtension, backwardExtension);
		setupPointsFromPath(path);
		setupAllEncompassingBB();
	}

	public CollisionPath(DataCoder buffer) throws IOException {
		this(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());

		// Only centres, progress and distance are read back; setupExtensions in the point
		// constructor rebuilds the extension circles, and currentProgressOnPath stays 0.
		points = new ArrayList<>();
		int pointsSize = buffer.readInt();

		for (int i = 0; i < pointsSize; i++) {
			Location location = TSNetwork.readLocation(false, buffer);
			float progress = buffer.readFloat();
			float distanceFromStart = buffer.readFloat();

			CollisionPathPoint prevCollisionPoint = points.isEmpty() ? null : points.get(points.size() - 1);
			CollisionPathPoint collisionPathPoint = new CollisionPathPoint(prevCollisionPoint, this, location, progress, distanceFromStart);

			points.add(collisionPathPoint);
		}

		setupAllEncompassingBB();
	}

	public void encode(DataCoder buffer) throws IOException {
		// The field order must match the DataCoder constructor, whose four reads fill the private
		// constructor's parameters from left to right.
		buffer.writeDouble(circleRadius);
		buffer.writeDouble(height);
		buffer.writeDouble(forwardExtension);
		buffer.writeDouble(backwardExtension);

		buffer.writeInt(points.size());

		for (CollisionPathPoint point : points) {
			TSNetwork.writeLocation(point.center(), false, buffer);
			buffer.writeFloat(point.progress);
			buffer.writeFloat(point.distanceFromStart);
		}
	}

	private void setupPointsFromPath(Path path) {
		currentProgressOnPath = path.getProgress();
		points = new ArrayList<>();

		if (path.isEmpty()) return;

		// If path is just a point, only use that
		if (path.length() == 0) {
			points.add(new CollisionPath.CollisionPathPoint(null, this, path.getLocation(0), 0, 0));
			return;
		}

		// Sampling starts at the distance already travelled, so the part of the path behind the
		// obstacle is skipped.
		double distanceTravelled = path.distanceTravelled();
		CollisionPathPoint prevCollisionPoint = null;

		do {
			// The do-while always adds at least one sample. With length 10, 0 travelled and radius
			// 1, samples fall at 0, 1.25 and onward up to 8.75. The step then reaches 10 and the
			// loop ends.
			float progressAtPoint = (float) (distanceTravelled / path.length());
			prevCollisionPoint = points.isEmpty() ? null : points.get(points.size() - 1);

			CollisionPathPoint pathPoint = new CollisionPathPoint(prevCollisionPoint, this, path.locationAtProgress(progressAtPoint), progressAtPoint, (float) distanceTravelled);
			points.add(pathPoint);

			// Points are spaced 1.25 circle radii apart
			distanceTravelled += circleRadius * CylinderBB.CIRCLE_DISTANCE_MULTIPLIER;
		}
		while (!(distanceTravelled >= path.length()));

		// Add the last point too
		points.add(new CollisionPathPoint(points.get(points.size() - 1), this, path.locationAtProgress(1), 1, (float) path.length()));
	}

	private void setupAllEncompassingBB() {
		List<Vector3d> allBBRelevantPoints = new ArrayList<>();
		for (CollisionPathPoint pp : points) {
			if (pp.forwardExtension() != null) allBBRelevantPoints.add(pp.forwardExtension());
			if (pp.backwardExtension() != null) allBBRelevantPoints.add(pp.backwardExtension());

			// A centre that has circles on both sides lies on the line between them, so the ends
			// alone bound it.
			if (pp.forwardExtension() != null && pp.backwardExtension() != null) continue;

			allBBRelevantPoints.add(pp.center());
		}

		Vector3d[] minMax = MathUtil.createMinMax(allBBRelevantPoints);
		// The box grows by the radius sideways and by the height only upward, because locations
		// are cylinder bottoms.
		allEncompassingBB = new AxisAlignedBB(
				minMax[0].x - circleRadius,
				minMax[0].y,
				minMax[0].z - circleRadius,
				minMax[1].x + circleRadius,
				minMax[1].y + height,
				minMax[1].z + circleRadius
		);
	}

	public void trim(Path path) {
		if (currentProgressOnPath == path.getProgress()) return;

		currentProgressOnPath = path.getProgress();

		List<CollisionPathPoint> oldPoints = new ArrayList<>(points);
		points.clear();

		// Points are stored in rising progress order, so walking back from the end and stopping at
		// the first point behind keeps exactly the tail ahead. The first kept point's parent still
		// refers to the dropped sample before it.
		for (int i = oldPoints.size() - 1; i >= 0; i--) {
			CollisionPathPoint oldPoint = oldPoints.get(i);

			if (oldPoint.progress < currentProgressOnPath) break;
			points.add(0, oldPoint);
		}

		setupAllEncompassingBB();
	}

	/**
	 * Tests every pair of samples, in path order on both sides, and returns the first hit. This
	 * favours the earliest sample on this path. Each loop stops after the first sample at or past
	 * its distance limit, and that sample is still tested.
	 */
	@Nullable
	public CollisionResult intersects(@Nullable Obstacle egoObstacle, @Nullable Obstacle otherObstacle, CollisionPath otherPath, double maxCheckDistanceThis, double maxCheckDistanceOther) {
		if (!allEncompassingBB.intersects(otherPath.allEncompassingBB)) return null;

		for (CollisionPathPoint thisPathPoint : points) {
			for (CollisionPathPoint otherPathPoint : otherPath.points) {
				if (thisPathPoint.intersects(this, otherPath, otherPathPoint)) {
					return createCollisionResult(egoObstacle, otherObstacle, thisPathPoint, otherPathPoint.center(), otherPathPoint);
				}

				if (otherPathPoint.distanceFromStart >= maxCheckDistanceOther) break;
			}

			if (thisPathPoint.distanceFromStart >= maxCheckDistanceThis) break;
		}

		return null;
	}

	/**
	 * Same as the path-to-path test, but against every cylinder of a frame that does not move.
	 */
	@Nullable
	public CollisionResult intersects(@Nullable Obstacle egoObstacle, @Nullable Obstacle otherObstacle, CollisionFrame frame, double maxCheckDistanceThis) {
		if (!allEncompassingBB.intersects(frame.getAllEncompassingBB())) return null;

		for (CollisionPathPoint thisPathPoint : points) {
			for (CylinderBB bb : frame.getCollisionCylinders()) {
				if (thisPathPoint.intersectsCylinder(this, bb.getCenterLow(), bb.getRadius(), bb.getHeight())) {
					return createCollisionResult(egoObstacle, otherObstacle, thisPathPoint, bb.getCenterLow(), null);
				}
			}

			if (thisPathPoint.distanceFromStart >= maxCheckDistanceThis) break;
		}

		return null;
	}

	private CollisionResult createCollisionResult(@Nullable Obstacle egoObstacle, @Nullable Obstacle otherObstacle, CollisionPathPoint thisPoint, Vector3d otherPoint, @Nullable CollisionPathPoint otherPathPoint) {
		// The progress "before collision" is the previous sample's progress, or 0 when the hit is
		// at the first sample.
		float progressOnEgoPathBeforeCollision = thisPoint.parent != null ? thisPoint.parent.progress : 0;
		float otherPathProgress = otherPathPoint != null ? otherPathPoint.progress : 0;

		float progressOnOtherPathBeforeCollision = otherPathPoint != null && otherPathPoint.parent != null ? otherPathPoint.parent.progress : 0;

		return new CollisionResult(
				egoObstacle,
				otherObstacle,
				thisPoint.center(),
				otherPoint,
				thisPoint.progress,
				otherPathProgress,
				progressOnEgoPathBeforeCollision,
				progressOnOtherPathBeforeCollision
		);
	}

	public void setHeight(double newHeight) {
		newHeight = Math.max(0, newHeight);

		// Only the box top moves by the difference, since its height comes from the max y plus
		// height; newHeight is first clamped to at least 0.
		double heightDifference = newHeight - this.height;

		this.allEncompassingBB = new AxisAlignedBB(
				allEncompassingBB.getMinX(),
				allEncompassingBB.getMinY(),
				allEncompassingBB.getMinZ(),
				allEncompassingBB.getMaxX(),
				allEncompassingBB.getMaxY() + heightDifference,
				allEncompassingBB.getMaxZ()
		);
		this.height = newHeight;
	}

	public List<Vector3d> getPoints() {
		List<Vector3d> centerPoints = new ArrayList<>();
		for (CollisionPathPoint pp : points) {
			Vector3d center = pp.center();
			if (center == null) continue;

			centerPoints.add(center);
		}

		return centerPoints;
	}

	public double getHeight() {
		return height;
	}

	public double getCircleRadius() {
		return circleRadius;
	}
}
