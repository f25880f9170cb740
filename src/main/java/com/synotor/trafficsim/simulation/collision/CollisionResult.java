/*
 * Holds what a collision test found: the two obstacles, a point on each where they met, and where
 * the hit lies on each path as progress from 0 to 1. All fields are final and set once by the
 * constructor.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.util.Vector3d;

public class CollisionResult {
	public final Obstacle egoObstacle;
	public final Obstacle otherObstacle;
	public final Vector3d collisionPointEgo;
	public final Vector3d collisionPointOther;
	/**
	 * CollisionPath stores the hitting sample's own progress here; the two BeforeCollision fields
	 * hold the previous sample's progress, and both other-path values are 0 when the other side
	 * has no path.
	 */
	public final float progressOnEgoPathToCollision;
	public final float progressOnOtherPathToCollision;
	public final float progressOnEgoPathBeforeCollision;
	public final float progressOnOtherPathBeforeCollision;

	/**
	 * For obstacles that already overlap: the current positions are the hit points, and every
	 * progress is 0.
	 */
	public static CollisionResult direct(Obstacle a, Obstacle b) {
		return new CollisionResult(a, b, a.getPosition(), b.getPosition(), 0, 0, 0, 0);
	}

	CollisionResult(Obstacle egoObstacle, Obstacle otherObstacle, Vector3d collisionPointEgo, Vector3d collisionPointOther, float progressOnEgoPathToCollision, float progressOnOtherPathToCollision, float progressOnEgoPathBeforeCollision, float progressOnOtherPathBeforeCollision) {
		this.egoObstacle = egoObstacle;
		this.otherObstacle = otherObstacle;

		this.collisionPointEgo = collisionPointEgo;
		this.collisionPointOther = collisionPointOther;

		this.progressOnEgoPathToCollision = progressOnEgoPathToCollision;
		this.progressOnOtherPathToCollision = progressOnOtherPathToCollision;

		this.progressOnEgoPathBeforeCollision = progressOnEgoPathBeforeCollision;
		this.progressOnOtherPathBeforeCollision = progressOnOtherPathBeforeCollision;
	}
}
