/*
 * Serves as the base of all vehicle parts: a point relative to the vehicle, with an id and a part
 * type. Subclasses may override the default hit box size.
 */
package com.synotor.trafficsim.simulation.vehicles.parts;

import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;

public class VehiclePart extends Vector3d {

    public final VehiclePartType type;

    public final String id;

    public VehiclePart(String id, VehiclePartType type, double x, double y, double z) {
        super(x, y, z);
        this.id = id;
        this.type = type;
    }

    public final String getId() {
        return id;
    }

    /**
     * The default hit box is a cube of 0.5 on each side, and a new vector is built on each call.
     * Seats and wheels override this with 1.
     */
    public Vector3d hitBoxDimensions() {
        return new Vector3d(0.5, 0.5, 0.5);
    }

    /**
     * The colour comes from the part type, so every part of one type shares it.
     */
    public Color4f color() {
        return type.color;
    }

}
