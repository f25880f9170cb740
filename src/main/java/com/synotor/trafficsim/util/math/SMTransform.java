/*
 * Extends Transform with a uniform scale and a vertical mirror flag, and carries both through NBT,
 * network coding, emptiness and equality. Copying from a plain Transform gives the defaults of
 * scale 1 and not mirrored. Reading NBT updates this object and also returns a new copy. Network
 * encode and decode go through SMTransformDataObject, and an IOException is printed rather than
 * thrown; decode then returns null.
 */
package com.synotor.trafficsim.util.math;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SMTransformDataObject;

import java.io.IOException;

public class SMTransform extends Transform {

    public SMTransform()
    {
        super();
    }

    public SMTransform(Transform transform)
    {
        // A plain Transform has no scale or mirror, so the defaults 1 and false are used in their
        // place.
        this(transform.xOffset, transform.yOffset, transform.zOffset, transform.xRotation, transform.yRotation, transform.zRotation, transform instanceof SMTransform ? ((SMTransform) transform).scale : 1f, transform instanceof SMTransform ? ((SMTransform) transform).mirroredVertically : false);
    }

    public SMTransform(float xOffset, float yOffset, float zOffset, float xRotation, float yRotation, float zRotation, float scale, boolean mirroredVertically)
    {
        super(xOffset, yOffset, zOffset, xRotation, yRotation, zRotation);
        this.scale = scale;
        this.mirroredVertically = mirroredVertically;
    }

    /**
     * A value of 1 means unscaled; isEmpty treats only exactly 1 with no mirror as empty.
     */
    public float scale = 1f;
    public boolean mirroredVertically = false;

    @Override @Deprecated
    public WrapperCompountNBT createNBT()
    {
        // The two extra keys are stored beside the six keys that the parent writes, and
        // readFromNBT reads them back under the same names.
        final WrapperCompountNBT nbt = super.createNBT();
        nbt.putFloat("scale", scale);
        nbt.putBoolean("mirroredVertically", mirroredVertically);
        return nbt;
    }

    @Override @Deprecated
    public SMTransform readFromNBT(WrapperCompountNBT nbt)
    {
        // super.readFromNBT overwrites this object's offsets and rotations. The scale and mirror
        // read below are set both on this object and on the new copy that is returned.
        SMTransform transform = new SMTransform(super.readFromNBT(nbt));
        transform.scale = nbt.getFloat("scale");
        transform.mirroredVertically = nbt.getBoolean("mirroredVertically");
        this.scale = transform.scale;
        this.mirroredVertically = transform.mirroredVertically;
        return transform;
    }

    @Override
    public void encode(DataCoder buffer)
    {
        try {
            // Failures are printed and swallowed, so the caller is not told that encoding failed.
            new SMTransformDataObject(this).encode(buffer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static SMTransform decode(DataCoder buffer)
    {
        try {
            return new SMTransformDataObject(buffer).toTransform();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // This is reached only after decoding threw, so callers must handle null.
        return null;
    }

    @Override
    public boolean isEmpty()
    {
        // Uses exact float comparison, so a scale of 1.0000001 already makes the transform
        // non-empty.
        return super.isEmpty() && scale == 1f && !mirroredVertically;
    }

    @Override
    public boolean isSameAs(Transform other)
    {
        boolean isSameAs = super.isSameAs(other);
        // When other is a plain Transform, only the base fields are compared, so a scaled
        // SMTransform counts as the same as a plain Transform with equal offsets and rotations.
        if (isSameAs && other instanceof SMTransform smTransform) {
            isSameAs = smTransform.scale == scale && smTransform.mirroredVertically == mirroredVertically;
        }
        return isSameAs;
    }

}
