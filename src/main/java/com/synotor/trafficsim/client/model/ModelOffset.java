/*
 * Holds two final vectors: a position offset and a rotation offset whose float angles are widened
 * to doubles.
 */
package com.synotor.trafficsim.client.model;

import com.synotor.cmf.util.Vector3d;

public class ModelOffset {

    public final Vector3d offset;
    public final Vector3d rotationOffset;

    public ModelOffset(double x, double y, double z, float xRot, float yRot, float zRot) {
        offset = new Vector3d(x, y, z);
        rotationOffset = new Vector3d(xRot, yRot, zRot);

    }
}
