/*
 * Holds the settings of one placement spot, either a road or a guardrail. It converts them to and
 * from a fixed binary packet layout and to and from named NBT keys. encode and decode must handle
 * the same six values in the same order, while readFromNBT accepts tags with keys missing and
 * keeps the field defaults for those. hasDataType reports which settings matter for the current
 * type, and equals and hashCode both use all six fields so that copies compare by value.
 */
package com.synotor.trafficsim.simulation.roads;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.util.java.IdentifiableEnum;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.Objects;

public class PlaceLocationData
{
    public enum DataType
    {
        Y_OFFSET,
        HEIGHT,
        CENTER_DISTANCE_OFFSET,
        WIDTH_LEFT,
        WIDTH_RIGHT;
    }

    /**
     * These defaults are what a new instance gets, and also what any key missing from NBT leaves
     * in place.
     */
    private PlaceLocationType type = PlaceLocationType.ROAD;
    private int yOffset = 0;
    private int height = 1;
    private double centerDistanceOffset = 1.0D;
    private int widthLeft = 1;
    private int widthRight = 1;

    /**
     * Limits a width to the range 0 to 20, so 25 gives 20 and -3 gives 0; the instance itself is
     * neither read nor changed.
     */
    public int clampWidth(int width)
    {
        return MathUtil.clamp(width, 0, 20);
    }

    /**
     * Writes the type as its id rather than its ordinal, then the five numbers; this order is the
     * wire format, and decode reads it back field by field.
     */
    public void encode(PacketBuffer buffer)
    {
        buffer.writeInt(type.getId());
        buffer.writeInt(yOffset);
        buffer.writeInt(height);
        buffer.writeDouble(centerDistanceOffset);
        buffer.writeInt(widthLeft);
        buffer.writeInt(widthRight);
    }

    /**
     * Must mirror encode's order exactly (int, int, int, double, int, int), or every later value
     * is read from the wrong bytes.
     */
    public static PlaceLocationData decode(PacketBuffer buffer)
    {
        PlaceLocationData result = new PlaceLocationData();
        result.type = IdentifiableEnum.byId(PlaceLocationType.class, buffer.readInt());
        result.yOffset = buffer.readInt();
        result.height = buffer.readInt();
        result.centerDistanceOffset = buffer.readDouble();
        result.widthLeft = buffer.readInt();
        result.widthRight = buffer.readInt();
        return result;
    }

    public WrapperCompountNBT createNBT()
    {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putInt("type", type.getId());
        nbt.putInt("y_offset", yOffset);
        nbt.putInt("height", height);
        nbt.putDouble("center_distance_offset", centerDistanceOffset);
        nbt.putInt("width_left", widthLeft);
        nbt.putInt("width_right", widthRight);
        return nbt;
    }

    /**
     * Starts from the defaults and overwrites only the keys that are present, so an empty tag
     * yields a ROAD entry with offset 0, height 1, distance 1.0 and both widths 1.
     */
    public static PlaceLocationData readFromNBT(WrapperCompountNBT nbt)
    {
        PlaceLocationData result = new PlaceLocationData();

        if(nbt.contains("type")) result.type = IdentifiableEnum.byId(PlaceLocationType.class, nbt.getInt("type"));

        if(nbt.contains("y_offset")) result.yOffset = nbt.getInt("y_offset");

        if(nbt.contains("height")) result.height = nbt.getInt("height");

        if(nbt.contains("center_distance_offset")) result.centerDistanceOffset = nbt.getDouble("center_distance_offset");

        if(nbt.contains("width_left")) result.widthLeft = nbt.getInt("width_left");

        if(nbt.contains("width_right")) result.widthRight = nbt.getInt("width_right");

        return result;
    }

    /**
     * Centre distance and both widths apply only to guardrails, so a ROAD asked about WIDTH_LEFT
     * returns false; Y offset and height apply to every type.
     */
    public boolean hasDataType(DataType dataType)
    {
        if(dataType == DataType.CENTER_DISTANCE_OFFSET || dataType == DataType.WIDTH_LEFT || dataType == DataType.WIDTH_RIGHT)
            return type == PlaceLocationType.GUARDRAIL;

        return true;
    }

    public int getYOffset()
    {
        return yOffset;
    }

    public void setYOffset(int yOffset)
    {
        this.yOffset = yOffset;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public double getCenterDistanceOffset()
    {
        return centerDistanceOffset;
    }

    public void setCenterDistanceOffset(double centerDistanceOffset)
    {
        this.centerDistanceOffset = centerDistanceOffset;
    }

    public int getWidthLeft()
    {
        return widthLeft;
    }

    public void setWidthLeft(int widthLeft)
    {
        this.widthLeft = widthLeft;
    }

    public int getWidthRight()
    {
        return widthRight;
    }

    public void setWidthRight(int widthRight)
    {
        this.widthRight = widthRight;
    }

    public PlaceLocationType getType()
    {
        return type;
    }

    public void setType(PlaceLocationType type)
    {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof PlaceLocationData other)) return false;

        if(this.type == other.type
            && this.yOffset == other.yOffset
            && this.height == other.height
            && this.centerDistanceOffset == other.centerDistanceOffset
            && this.widthLeft == other.widthLeft
            && this.widthRight == other.widthRight) return true;

        return false;
    }

    /**
     * Hashes the same six fields that equals compares, so equal instances always produce the same
     * hash.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(type, yOffset, height, centerDistanceOffset, widthLeft, widthRight);
    }
}
