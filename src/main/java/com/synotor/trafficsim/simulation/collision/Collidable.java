/*
 * Describes anything with optional axis-aligned hitboxes and a position. The static helpers test a
 * collidable against one box or several, returning true on the first overlapping hitbox, and
 * measure the smallest center-to-center distance between two box sets.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;

import javax.annotation.Nullable;

public interface Collidable {
	
	static boolean doesIntersect(Collidable collidable, AxisAlignedBB[] bbs) {
		for(AxisAlignedBB bb : bbs) {
			if(doesIntersect(collidable, bb)) {
				return true;
			}
		}
		return false;
	}

	static boolean doesIntersect(Collidable collidable, AxisAlignedBB bb) {
		AxisAlignedBB[] hitboxes = collidable.getHitboxes();
		// A null hitbox array counts as no intersection rather than an error.
		if (hitboxes == null) return false;
		for (int i = 0; i < hitboxes.length; i++) {
			boolean bbIntersects = hitboxes[i].intersects(bb);
			if(bbIntersects) {
				return true;
			}
		}
		return false;
	}
	
	static double minDistance(AxisAlignedBB[] bbs1, AxisAlignedBB bb2) {
		return minDistance(bbs1, new AxisAlignedBB[] { bb2 });
	}

	static double minDistance(AxisAlignedBB[] bbs1, AxisAlignedBB[] bbs2) {
		// -1 means no pair has been measured yet, and it is returned as is when either array is
		// empty. Distances are between box centers, so overlapping boxes can still give a positive
		// value.
		double result = -1;
		for (AxisAlignedBB bb1 : bbs1) {
			for (AxisAlignedBB bb2 : bbs2) {
				double minDistance = bb1.getCenter().distanceTo(bb2.getCenter());
				if(result == -1 || result > minDistance) {
					result = minDistance;
				}
			}
		}
		return result;
	}		
	
	@Nullable
	AxisAlignedBB[] getHitboxes();
	Vector3d position();
}
