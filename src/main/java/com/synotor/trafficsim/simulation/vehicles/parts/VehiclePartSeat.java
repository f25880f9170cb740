/*
 * Describes a seat part with a driver flag fixed at construction, and a scale and rotation that
 * can be changed later.
 */
package com.synotor.trafficsim.simulation.vehicles.parts;

import com.synotor.cmf.util.Vector3d;

public class VehiclePartSeat extends VehiclePart {

    private final boolean isDriver;

    /**
     * The scale starts at 1 and the rotation at 0 until the setters change them.
     */
    private float scale = 1;

    private float rotation = 0;

    /**
     * The driver flag is final and cannot change after construction.
     */
    public VehiclePartSeat(String id, double x, double y, double z, boolean isDriver) {
        super(id, VehiclePartType.SEAT, x, y, z);
        this.isDriver = isDriver;
    }

    /**
     * Seats built without the flag are passenger seats.
     */
    public VehiclePartSeat(String id, double x, double y, double z) {
        this(id, x, y, z, false);
    }

    public boolean isDriver() {
        return isDriver;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * A seat's hit box is a unit cube, twice the size of the default in VehiclePart.
     */
    @Override
    public Vector3d hitBoxDimensions() {
        return new Vector3d(1, 1, 1);
    }

}
