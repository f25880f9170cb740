/*
 * Presents a single axis-aligned box as an Obstacle, with X as the width and Z as the length. Each
 * call to the hit box or collision frame methods builds a new object from the box.
 */
package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class AABBObstacle implements Obstacle {

    private final AxisAlignedBB bb;

    public AABBObstacle(AxisAlignedBB bb) {
        this.bb = bb;
    }

    @Override
    public Vector3d getPosition() {
        // Uses the box's getCenterLow point as the obstacle position.
        return bb.getCenterLow();
    }

    @Override
    public Collection<AxisAlignedBB> getHitBoxes() {
        return new ArrayList<>(Arrays.asList(bb));
    }

    @Override
    public CollisionFrame getCollisionFrame() {
        return CollisionFrame.fromAABB(bb);
    }

    @Override
    public double greatestExtend() {
        // Half the horizontal diagonal, ignoring height; e.g. a 6 by 8 footprint has a diagonal of
        // 10 and gives 5.
        return Math.sqrt(bb.getWidthX() * bb.getWidthX() + bb.getWidthZ() * bb.getWidthZ()) / 2d;
    }

    @Override
    public double getWidth() {
        return bb.getWidthX();
    }

    @Override
    public double getTotalLength() {
        return bb.getWidthZ();
    }

    @Override
    public double getHeight() {
        return bb.getHeight();
    }

}
