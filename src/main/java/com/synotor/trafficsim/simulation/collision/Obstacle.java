package com.synotor.trafficsim.simulation.collision;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.Collection;

/**
 * An Obstacle that can in theory be traveled over, this interface should be used as little as possible.<br>
 * Its recommended to use the MovingObstacle interface in cases a path is required.
 */
public interface Obstacle {
    /**
     * Simple Identifier helper, gives Identifier with so:<br>
     * - vehicle_"vehicle_id" for Vehicles<br/>
     * - entity_"entity_id" for Minecraft Entities<br/>
     * - -1 for anything else<br/>
     *
     * @param obj The Object to identify
     * @return The ID of the object, -1 if unknown
     *
     * @see #getObstacleIdentifier()
     */
    static String identifierFrom(Object obj) {
        // VehicleEntity must be tested before WrapperEntity. Otherwise vehicle entities would get
        // an "entity_" id instead of sharing the "vehicle_" id of their parent vehicle.
        if (obj instanceof VehicleEntity vehicleEntity) {
            return "vehicle_" + vehicleEntity.getParentVehicleId();
        } else if (obj instanceof WrapperEntity wrapperEntity) {
            return "entity_" + wrapperEntity.getId();
        } else if (obj instanceof Vehicle vehicle) {
            return "vehicle_" + vehicle.getId();
        } else {
            // The unknown id is the string "-1", the same value as the default
            // getObstacleIdentifier.
            return "-1";
        }
    }

    Vector3d getPosition();

    /**
     * @return A Collection of Hitbox-es
     * @deprecated Should instead use the Collision Frame
     */
    @Deprecated
    Collection<AxisAlignedBB> getHitBoxes();

    CollisionFrame getCollisionFrame();

    /**
     * This function is supposed to run in O(1) time complexity and use no instantiation of objects,
     * instead cache the result of this function, and then return it.<br>
     * This functions logic should be variable depending on the actual Obstacle itself, I'd recommend
     * to calculate it using the Obstacles hitbox, or anything similar.
     *
     * @return The maximum Extend of the Obstacle, this is the Extend from the edge of the obstacle to the center point
     */
    double greatestExtend();

    /**
     * @return The width of this Obstacle
     */
    double getWidth();

    double getHeight();

    double getTotalLength();

    /**
     * Every implementation that does not override this shares "-1", so the id is not unique for
     * such obstacles.
     */
    default String getObstacleIdentifier() {
        return "-1";
    }
}
