/*
 * Holds three coordinates as strings that may contain codes or math expressions, and turns them
 * into numeric vectors once they are resolved against a ContextProvider. decode runs each
 * coordinate through StringCodes.decode, strips whitespace and evaluates the result as a math
 * expression, keeping the stripped text when evaluation yields null. isVector3d should pass before
 * toVector3d or toVector3i, since Double.parseDouble throws NumberFormatException on text that is
 * not a number.
 */
package com.synotor.trafficsim.util.math;

import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.util.text.StringCodes;

import javax.annotation.Nullable;

public class Vector3s {

    // Strings that represent floats and ints. Supports custom values as well..
    // These will be evaluated to ensure they are floats and ints

    public Vector3s(String x, String y, String z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3s(Vector3d vec)
    {
        // String.valueOf on a double gives forms such as 1.0 or 1.0E10, which Double.parseDouble
        // reads back.
        this.x = String.valueOf(vec.x);
        this.y = String.valueOf(vec.y);
        this.z = String.valueOf(vec.z);
    }

    public Vector3s(Vector3s vec)
    {
        this.x = vec.x;
        this.y = vec.y;
        this.z = vec.z;
    }

    public Vector3s(Vector3i vec)
    {
        this.x = String.valueOf(vec.getX());
        this.y = String.valueOf(vec.getY());
        this.z = String.valueOf(vec.getZ());
    }

    @Nullable
    public Vector3d tryDecodeAsVec3d(ContextProvider context)
    {
        // Returns null when the decoded coordinates fail isVector3d; this instance is never
        // changed, because decode builds a new Vector3s.
        Vector3s decoded = decode(context);
        return decoded.isVector3d() ? decoded.toVector3d() : null;
    }

    public Vector3s decode(ContextProvider context)
    {
        return new Vector3s(decodeCoordinate(this.x, context), decodeCoordinate(this.y, context), decodeCoordinate(this.z, context));
    }

    private String decodeCoordinate(String coordinate, ContextProvider context)
    {
        // Whitespace is removed after codes are substituted, so spaces that come from decoded
        // values are stripped too; for example, " 1 + 2 " becomes "1+2", and if
        // evaluateMathExpression gives 3.0, the coordinate becomes "3.0".
        final String str = StringCodes.decode(coordinate, context).replaceAll("\\s", "");
        final Double d = StringCodes.evaluateMathExpression(str);
        return d != null ? String.valueOf(d) : str;
    }

    public boolean isVector3d()
    {
        return MathUtil.isDouble(this.x) && MathUtil.isDouble(this.y) && MathUtil.isDouble(this.z);
    }
    // This will lose precision, but it shouldn't be an issue right now
    public boolean isVector3i()
    {
        // Applies the same test as isVector3d, so fractional coordinates are accepted here.
        return this.isVector3d();
    }


    public Vector3d toVector3d()
    {
        return new Vector3d(Double.parseDouble(this.x), Double.parseDouble(this.y), Double.parseDouble(this.z));
    }

    public Vector3i toVector3i()
    {
        // Floors each coordinate rather than truncating it, so 2.7 becomes 2 and -0.5 becomes -1.
        return new Vector3i(MathHelper.floor(Double.parseDouble(this.x)), MathHelper.floor(Double.parseDouble(this.y)), MathHelper.floor(Double.parseDouble(this.z)));
    }

    @Override
    public String toString() {
        return this.x + ", " + this.y + ", " + this.z;
    }

    /**
     * These public coordinate texts are mutable, but decode never changes them; it returns new
     * strings instead.
     */
    public String x, y, z;

}
