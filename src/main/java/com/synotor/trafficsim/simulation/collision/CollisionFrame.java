package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollisionFrame {

    public static CollisionFrame fromAABB(AxisAlignedBB bb) {
        Vector3d center = bb.getCenterLow();

        //Simple rotation estimation
        // no yaw is known for a plain box, so guess it from the longer horizontal side
        float yaw = bb.getWidthX() > bb.getWidthZ() ? 90f : 0f;

        // The given box is kept as the all-encompassing box instead of being recomputed from the
        // cylinder.
        return new CollisionFrame(CylinderBB.fromBounds(new Location(center.x, center.y, center.z, yaw, 0), bb.getWidthX(), bb.getWidthZ(), bb.getHeight()), bb);
    }
    private Collection<CylinderBB> collisionBoxes;
    /**
     * Stays an all-zero box when the frame is built from an empty collection.
     */
    private AxisAlignedBB allEncompassingBB = new AxisAlignedBB(0, 0, 0, 0, 0, 0);

    public CollisionFrame(Collection<CylinderBB> collisionBoxes) {
        this.collisionBoxes = collisionBoxes;

        setupAllEncompassingBB();
    }

    public CollisionFrame(Collection<CylinderBB> collisionBoxes, AxisAlignedBB allEncompassingBB) {
        this.collisionBoxes = collisionBoxes;
        this.allEncompassingBB = allEncompassingBB;
    }

    /**
     * Bounds each cylinder by its square footprint, center plus or minus radius in X and Z, from
     * minY to maxY.
     */
    private void setupAllEncompassingBB() {
        if (collisionBoxes.isEmpty()) {
            return;
        }

        List<Vector3d> vecs = new ArrayList<>();

        for (CylinderBB bb : collisionBoxes) {
            vecs.add(new Vector3d(bb.getCenterLow().x - bb.getRadius(), bb.getMinY(), bb.getCenterLow().z - bb.getRadius()));
            vecs.add(new Vector3d(bb.getCenterLow().x + bb.getRadius(), bb.getMaxY(), bb.getCenterLow().z + bb.getRadius()));
        }

        Vector3d[] minMax = MathUtil.createMinMax(vecs);
        allEncompassingBB = new AxisAlignedBB(minMax[0].x, minMax[0].y, minMax[0].z, minMax[1].x, minMax[1].y, minMax[1].z);
    }

    /**
     * Only when the broad boxes overlap are the cylinder sets checked against each other.
     */
    public boolean intersects(CollisionFrame other) {
        // Try to do a short-check first by comparing the all-encompassing BBs
        // if those do not intersect, we can safely return false
        if (!allEncompassingBB.intersects(other.allEncompassingBB)) {
            return false;
        }

        return CollisionHandler.doCylinderBBsIntersect(collisionBoxes, other.collisionBoxes);
    }

    public Collection<CylinderBB> getCollisionCylinders() {
        // Returns the held collection itself, not a copy.
        return collisionBoxes;
    }

    public AxisAlignedBB getAllEncompassingBB() {
        return allEncompassingBB;
    }

    /**
     * A new frame with every cylinder turned about the given center by the given yaw degrees. The
     * all-encompassing box is built again from the turned cylinders.
     */
    public CollisionFrame rotated(Vector3d center, float degrees) {
        List<CylinderBB> rotatedCylinders = new ArrayList<>();
        for (CylinderBB bb : collisionBoxes) {
            rotatedCylinders.add(new CylinderBB(bb.getCenterLow().rotateYOrigin(center.x, center.y, center.z, degrees), bb.getHeight(), bb.getRadius()));
        }
        return new CollisionFrame(rotatedCylinders);
    }

}
