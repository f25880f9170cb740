/*
 * Describes a wheel part with a wheel type, whether it steers and which side it is on. All three
 * values are fixed at construction.
 */
package com.synotor.trafficsim.simulation.vehicles.parts;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.simulation.vehicles.WheelType;

public class VehiclePartWheel extends VehiclePart {

    /**
     * The canTurn flag marks a steering wheel, and isLeft gives the side of the vehicle.
     */
    private final boolean canTurn;
    private final boolean isLeft;
    private final WheelType wheelType;

    public VehiclePartWheel(String id, WheelType wheelType, double x, double y, double z, boolean canTurn, boolean isLeft) {
        super(id, VehiclePartType.WHEEL, x, y, z);
        this.wheelType = wheelType;
        this.canTurn = canTurn;
        this.isLeft = isLeft;
    }

    public boolean isCanTurn() {
        return canTurn;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    /**
     * A wheel's hit box is a unit cube, larger than the 0.5 default.
     */
    @Override
    public Vector3d hitBoxDimensions() {
        return new Vector3d(1, 1, 1);
    }

}
