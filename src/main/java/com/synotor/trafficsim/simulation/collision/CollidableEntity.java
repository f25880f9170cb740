/*
 * Adapts a WrapperEntity to Collidable: the entity's bounding box, fetched on each call, is its
 * single hitbox, and its position is passed through.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;

import javax.annotation.Nullable;

public class CollidableEntity implements Collidable {

	private WrapperEntity entity;
	
	public CollidableEntity(WrapperEntity entity) {
		this.entity = entity;
	}
	
	@Override
	@Nullable
	public AxisAlignedBB[] getHitboxes() {
		return new AxisAlignedBB[] { entity.getBoundingBox() };
	}
	
	@Override
	public Vector3d position() {
		return entity.position();
	}
}
