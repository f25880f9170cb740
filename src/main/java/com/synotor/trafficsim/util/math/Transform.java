/*
 * A mutable holder of three offsets and three rotations as public floats, written to NBT under six
 * fixed keys and to a network buffer through TransformDataObject. add returns a new instance,
 * while the update, multiply and readFromNBT methods change this one in place. isEmpty and
 * isSameAs compare floats exactly. SMTransform overrides the persistence and comparison methods,
 * so a Transform reference may hold the subclass.
 */
package com.synotor.trafficsim.util.math;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TransformDataObject;

import java.io.IOException;

public class Transform {

    /**
     * These are public and mutable, and no method here wraps or bounds the rotations, so repeated
     * add calls can grow them without limit.
     */
    public float xOffset, yOffset, zOffset;
    public float xRotation, yRotation, zRotation;

    public Transform() {}

    /**
     * A transform with no offset and no rotation.
     */
    public static Transform empty()
    {
        return new Transform();
    }

    public Transform(Transform offset)
    {
        // Copies only the six base fields, so an SMTransform argument loses its scale and mirror
        // flag here.
        this(offset.xOffset, offset.yOffset, offset.zOffset, offset.xRotation, offset.yRotation, offset.zRotation);
    }

    public Transform(float xOffset, float yOffset, float zOffset, float xRotation, float yRotation, float zRotation)
    {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.zOffset = zOffset;

        this.xRotation = xRotation;
        this.yRotation = yRotation;
        this.zRotation = zRotation;
    }

    public Transform add(Transform other)
    {
        // Sums each component, rotations included, and always returns a plain Transform even when
        // either side is an SMTransform; for example, offsets (1, 0, 2) plus (0.5, 0, -2) give
        // (1.5, 0, 0).
        return new Transform(xOffset + other.xOffset, yOffset + other.yOffset, zOffset + other.zOffset, xRotation + other.xRotation, yRotation + other.yRotation, zRotation + other.zRotation);
    }

    public WrapperCompountNBT createNBT()
    {
        // These key names must match the ones readFromNBT reads, or the values will not
        // round-trip.
        WrapperCompountNBT nbt = new WrapperCompountNBT();

        nbt.putFloat("xOffset", this.xOffset);
        nbt.putFloat("yOffset", this.yOffset);
        nbt.putFloat("zOffset", this.zOffset);

        nbt.putFloat("xRotation", this.xRotation);
        nbt.putFloat("yRotation", this.yRotation);
        nbt.putFloat("zRotation", this.zRotation);

        return nbt;
    }

    public Transform readFromNBT(WrapperCompountNBT nbt)
    {
        // Overwrites this instance and returns it, so the result is the receiver itself, not a
        // copy.
        this.xOffset = nbt.getFloat("xOffset");
        this.yOffset = nbt.getFloat("yOffset");
        this.zOffset = nbt.getFloat("zOffset");

        this.xRotation = nbt.getFloat("xRotation");
        this.yRotation = nbt.getFloat("yRotation");
        this.zRotation = nbt.getFloat("zRotation");

        return this;
    }

    public void encode(DataCoder buffer)
    {
        try {
            new TransformDataObject(this).encode(buffer);
        } catch (IOException ioe) {
            // Failures are printed and swallowed, so the caller cannot tell that encoding failed.
            ioe.printStackTrace();
        }
    }

    public static Transform decode(DataCoder buffer)
    {
        try {
            return new TransformDataObject(buffer).toTransform();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // This is reached only after an IOException, so decode can return null.
        return null;
    }

    public void updateOffset(Vector3d vec)
    {
        // The narrowing casts from double to float lose precision, and components beyond the float
        // range become infinity.
        this.xOffset = (float) vec.x;
        this.yOffset = (float) vec.y;
        this.zOffset = (float) vec.z;
    }

    public void updateRotation(Vector3d vec)
    {
        this.xRotation = (float) vec.x;
        this.yRotation = (float) vec.y;
        this.zRotation = (float) vec.z;
    }

    public void multiplyOffset(float x, float y, float z)
    {
        // Scales each axis separately; for example, multiplyOffset(-1, 1, 1) mirrors the x offset.
        this.xOffset *= x;
        this.yOffset *= y;
        this.zOffset *= z;
    }

    public void multiplyRotation(float x, float y, float z)
    {
        this.xRotation *= x;
        this.yRotation *= y;
        this.zRotation *= z;
    }

    public Vector3d offsetToVector()
    {
        return new Vector3d(this.xOffset, this.yOffset, this.zOffset);
    }

    public Vector3d rotationToVector()
    {
        return new Vector3d(this.xRotation, this.yRotation, this.zRotation);
    }

    public boolean isEmpty()
    {
        // Uses exact comparison: -0.0f equals 0 and so counts as empty, but a NaN component never
        // does.
        return this.xOffset == 0 && this.yOffset == 0 && this.zOffset == 0 && this.yRotation == 0 && this.xRotation == 0 && this.zRotation == 0;
    }

    /**
     * Like isEmpty, but looks at the offset only.
     */
    public boolean isOffsetEmpty()
    {
        return this.xOffset == 0 && this.yOffset == 0 && this.zOffset == 0;
    }

    public boolean isSameAs(Transform other)
    {
        // Requires exact float equality on all six fields, so values that differ only by rounding
        // are not the same; other must be non-null.
        return this.xOffset == other.xOffset && this.yOffset == other.yOffset && this.zOffset == other.zOffset &&
               this.yRotation == other.yRotation && this.xRotation == other.xRotation && this.zRotation == other.zRotation;
    }

}
