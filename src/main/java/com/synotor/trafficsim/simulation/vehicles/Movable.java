package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.config.CommonConfigValues;
import com.synotor.trafficsim.simulation.pathing.Location;

/**
 * An interface for putting classes into groups that all move on paths and are rendered.
 *
 */
@Deprecated
public interface Movable
{

    /* ------------------------------ STATICS HELPERS ------------------------------ */

    /**
     * <p>Creates a hitbox for a movable object</p>
     * @param vehicleType The vehicle displayType
     * @param position The position of the center of the movable object
     * @param lookAngle The movable objects look angle
     * @param yRotation The movable objects y rotation
     * @return a hitbox
     */
    static AxisAlignedBB getBoundingBox(VehicleType vehicleType, Vector3d position, Vector3d lookAngle, float yRotation) {
        // Uses the configured hitbox mode, so the same call gives either a box around the rotated
        // footprint or an axis-snapped box, depending on config.
        return getBoundingBox(vehicleType, position, lookAngle, yRotation, CommonConfigValues.dynamicHitboxes);
    }

    /**
     * <p>Creates a hitbox for a movable object. If dynamicHitbox is false the hitbox will always
     * be angled along the z or x-axis.</p>
     * @param vehicleType The vehicle displayType
     * @param position The position of the center of the movable object
     * @param lookAngle The movable objects look angle
     * @param yRotation The movable objects y rotation
     * @param dynamicHitbox Whether to create a dynamic or z/x-axis hitbox
     * @return a hitbox
     */
    static AxisAlignedBB getBoundingBox(VehicleType vehicleType, Vector3d position, Vector3d lookAngle, float yRotation, boolean dynamicHitbox) {

        AxisAlignedBB box;

        // Half extents, because position is the footprint's center in x and z and its bottom in y,
        // with height added above. A vehicle 4 long and 2 wide gives 2 and 1.
        double lengthBy2 = vehicleType.length / 2.0;
        double widthBy2 = vehicleType.width / 2.0;
        Vector3d centerLow = position;

        if (dynamicHitbox) {
            // This is the half-length offset only when lookAngle has length 1. A longer look
            // vector stretches the box.
            Vector3d lookVec = lookAngle.multiply(lengthBy2, lengthBy2, lengthBy2);
            // Turns the look offset 90 degrees in the XZ plane and drops its y, so the width
            // always lies flat even when pitched. Normalizing then rescales it to exactly half the
            // width.
            Vector3d lookVec90 = new Vector3d(lookVec.z, 0, -1 * lookVec.x);
            lookVec90 = lookVec90.normalize().multiply(widthBy2, widthBy2, widthBy2);

            // c1 and c2 are the rear corners, c3 and c4 the front corners of the turned footprint.
            Vector3d c1 = centerLow.subtract(lookVec).subtract(lookVec90);
            Vector3d c2 = centerLow.subtract(lookVec).add(lookVec90);

            Vector3d c3 = centerLow.add(lookVec).subtract(lookVec90);
            Vector3d c4 = centerLow.add(lookVec).add(lookVec90);

            // The box must enclose the turned rectangle, so it grows on diagonals. Length 4, width
            // 2, facing (0.707, 0, 0.707) gives x and z extents of about ±2.12 instead of ±2 and
            // ±1.
            double minX = Math.min(Math.min(Math.min(c1.x, c2.x), c3.x), c4.x);
            double minZ = Math.min(Math.min(Math.min(c1.z, c2.z), c3.z), c4.z);

            // The side offsets carry no y, so the rear pair shares c1.y and the front pair shares
            // c4.y. These two cover the whole slope.
            double minY = Math.min(c1.y, c4.y);
            double maxY = Math.max(c1.y, c4.y) + vehicleType.height;

            double maxX = Math.max(Math.max(Math.max(c1.x, c2.x), c3.x), c4.x);
            double maxZ = Math.max(Math.max(Math.max(c1.z, c2.z), c3.z), c4.z);

            box = new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ);
        }
        else {
            // If the look angle is along the z-axis
            if (isAngleAlongZAxis(Math.abs(yRotation))) {
                // Facing along z: length spans z and width spans x.
                box = new AxisAlignedBB(
                        centerLow.x - widthBy2, centerLow.y, centerLow.z - lengthBy2,
                        centerLow.x + widthBy2, centerLow.y + vehicleType.height, centerLow.z + lengthBy2
                );
            } else {
                box = new AxisAlignedBB(
                        centerLow.x - lengthBy2, centerLow.y, centerLow.z - widthBy2,
                        centerLow.x + lengthBy2, centerLow.y + vehicleType.height, centerLow.z + widthBy2
                );
            }
        }

        return box;
    }

    /**
     * Rotates the input vector based on the rotation of this vehicle and returns the new vector.
     * The input vector is not modified.
     *
     * @param v Vector to rotate
     *
     * @return a rotated copy of the input vector
     */
    default Vector3d rotatePosition(Vector3d v) {
        // Works on a new vector built from v's components. Pitch is applied before yaw, because
        // swapping them tilts around the wrong axis once yaw is not zero. Yaw is applied as 360
        // minus the rotation.
        return new Vector3d(v.x, v.y, v.z).rotateX((float) Math.toRadians(-getXRotation())).rotateY((float) Math.toRadians(360 - getYRotation()));
    }

    /**
     * Checks if the angle is along the z axis
     * @param angle An angle
     * @return whether the angle is along the z axis
     */
    static boolean isAngleAlongZAxis(float angle) {
        // Expects degrees in 0..360. The boundaries belong to the z-axis: 45, 135, 225 and 315
        // return true, while 90 and 270 return false.
        return angle <= 45 || angle >= 315 || (angle >= 135 && angle <= 225);
    }

    /* ------------------------------ DEFINITIONS ------------------------------ */

    VehicleType getVehicleType();

    /**
     * Gets the position of this Vehicle
     *
     * @return Position of this Vehicle
     */
    Location getLocation();

    /**
     * Gets the position a tick ago of this Movable
     *
     * @return The previous position of this Movable
     */
    Location getOldPosition();

    /**
     * The forward facing vector of this Movable
     *
     * @return Forward facing vector
     */
    Vector3d getLookAngle();

    /**
     * Gets the y rotation of the vehicle.
     * This is the rotation of the vehicle around the y-axis.
     *
     * @return The yaw of this vehicle
     */
    float getYRotation();

    /**
     * Gets the x rotation of the vehicle.
     * This is the rotation of the vehicle around the x-axis.
     *
     * @return The pitch of this vehicle
     */
    float getXRotation();

}
