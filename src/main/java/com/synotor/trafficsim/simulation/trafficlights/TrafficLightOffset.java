/*
 * Holds a traffic light's position offset as three signed bytes and its rotation as three shorts,
 * with a copying constructor, a zero test and a field-by-field comparison.
 */
package com.synotor.trafficsim.simulation.trafficlights;

public class TrafficLightOffset {

    public byte xOffset;
    public byte yOffset;
    public byte zOffset;

    public short xRotation;
    public short yRotation;
    public short zRotation;

    public TrafficLightOffset(){

    }

    /**
     * Copies all six values from offset, so later changes to either object don't affect the other.
     */
    public TrafficLightOffset(TrafficLightOffset offset){
        this(offset.xOffset, offset.yOffset, offset.zOffset, offset.xRotation, offset.yRotation, offset.zRotation);
    }

    public TrafficLightOffset(byte xOff, byte yOff, byte zOff, short xRot, short yRot, short zRot){
        this.xOffset = xOff;
        this.yOffset = yOff;
        this.zOffset = zOff;

        this.xRotation = xRot;
        this.yRotation = yRot;
        this.zRotation = zRot;
    }

    /**
     * True only when every field is zero, as after the no-argument constructor.
     */
    public boolean isEmpty() {
        return xOffset == 0 && yOffset == 0 && zOffset == 0
                && yRotation == 0 && xRotation == 0 && zRotation == 0;
    }

    /**
     * Compares values, not identity.
     */
    public boolean isSameAs(TrafficLightOffset other) {
        return xOffset == other.xOffset && yOffset == other.yOffset && zOffset == other.zOffset
                && yRotation == other.yRotation && xRotation == other.xRotation && zRotation == other.zRotation;
    }
}
