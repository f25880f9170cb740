/*
 * Describes a gate arm's size, light offset, closed and open angles, rotation timing and coloured
 * segments. It serialises both to a stream through DataCoder and to NBT. encode and decode must
 * keep the same field order. The NBT keys differ from some field names, and readFromNBT keeps the
 * current angles and timing when the "close_angle" key is absent.
 */
package com.synotor.trafficsim.tileentity.gate;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.Color4f;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GateArmProperties {
    /**
     * Sizes are written as sixteenths; for example, height 3.2/16 is 0.2.
     */
    public float length = 5, width = 1/16f * 1, height = 1/16f * 3.2f;
    public float tilt = 1/16f * 3.2f;
    public float firstLightOffset = 24 / 16f;
    public float closeAngle = 0, openAngle = 70;
    /**
     * timeForOneRotationTicks is the divisor for the swing speed: (70 − 0) / 80 = 0.875 per tick.
     * activationDelayTicks is waited out before a rotation that starts from the open angle.
     */
    public int timeForOneRotationTicks = 80, activationDelayTicks = 80;
    private List<GateSegment> gateSegmentList = new ArrayList<>();

    public void encode(DataCoder buffer) throws IOException {
        buffer.writeFloat(length);
        buffer.writeFloat(width);
        buffer.writeFloat(height);
        buffer.writeFloat(tilt);
        buffer.writeFloat(firstLightOffset);
        buffer.writeFloat(closeAngle);
        buffer.writeFloat(openAngle);
        buffer.writeInt(timeForOneRotationTicks);
        buffer.writeInt(activationDelayTicks);

        // The count goes first so decode knows how many colour and length pairs follow.
        buffer.writeInt(gateSegmentList.size());
        for(GateSegment gateSegment : gateSegmentList){
            buffer.writeColor4f(gateSegment.color);
            buffer.writeFloat(gateSegment.length);
        }
    }

    /**
     * Reads the fields in exactly the order encode wrote them, overwrites this instance and
     * returns it for chaining.
     */
    public GateArmProperties decode(DataCoder buffer) throws IOException {
        length = buffer.readFloat();
        width = buffer.readFloat();
        height = buffer.readFloat();
        tilt = buffer.readFloat();
        firstLightOffset = buffer.readFloat();
        closeAngle = buffer.readFloat();
        openAngle = buffer.readFloat();
        timeForOneRotationTicks = buffer.readInt();
        activationDelayTicks = buffer.readInt();

        // Cleared first, so decoding replaces the segments rather than appending to them.
        gateSegmentList.clear();
        int gateSegmentListSize = buffer.readInt();
        for(int i = 0 ; i<gateSegmentListSize ; i++){
            Color4f color4f = buffer.readColor4f();
            float gateSegmentLength = buffer.readFloat();
            gateSegmentList.add(new GateSegment(color4f, gateSegmentLength));
        }
        return this;
    }

    public WrapperCompountNBT createNBT(){
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putFloat("length", length);
        nbt.putFloat("width", width);
        nbt.putFloat("height", height);
        nbt.putFloat("tilt", tilt);
        nbt.putFloat("firstLightOffset", firstLightOffset);
        nbt.putFloat("close_angle", closeAngle);
        nbt.putFloat("open_angle", openAngle);
        // Timing uses the keys "time_for_one_rotation" and "activation_delay", not the field
        // names.
        nbt.putInt("time_for_one_rotation", timeForOneRotationTicks);
        nbt.putInt("activation_delay", activationDelayTicks);

        WrapperListNBT gateSegmentListNBT = new WrapperListNBT();
        for(GateSegment gateSegment : gateSegmentList){
            WrapperCompountNBT gateSegmentNBT = new WrapperCompountNBT();
            gateSegmentNBT.putFloat("red", gateSegment.color.getRed());
            gateSegmentNBT.putFloat("green", gateSegment.color.getGreen());
            gateSegmentNBT.putFloat("blue", gateSegment.color.getBlue());
            gateSegmentNBT.putFloat("alpha", gateSegment.color.getAlpha());
            gateSegmentNBT.putFloat("length", gateSegment.length);
            gateSegmentListNBT.add(gateSegmentNBT);
        }
        nbt.put("gateSegments", gateSegmentListNBT);
        return nbt;
    }

    public GateArmProperties readFromNBT(WrapperCompountNBT nbt){
        this.length = nbt.getFloat("length");
        width = nbt.getFloat("width");
        height = nbt.getFloat( "height");
        tilt = nbt.getFloat( "tilt");
        firstLightOffset = nbt.getFloat( "firstLightOffset");
        // Only "close_angle" is checked. When it is missing, both angles and both timing values
        // keep whatever this instance already holds, which are the defaults on a fresh object.
        if(nbt.contains("close_angle")) {
            closeAngle = nbt.getFloat("close_angle");
            openAngle = nbt.getFloat("open_angle");

            timeForOneRotationTicks = nbt.getInt("time_for_one_rotation");
            activationDelayTicks = nbt.getInt("activation_delay");
        }

        gateSegmentList.clear();
        WrapperListNBT gateSegmentListNBT = nbt.getList("gateSegments");
        for(int i = 0 ; i<gateSegmentListNBT.size() ; i++){
            // Each segment is a compound of four colour floats plus a length, mirroring createNBT.
            WrapperCompountNBT gateSegmentNBT = gateSegmentListNBT.getCompound(i);
            Color4f color = new Color4f(
                        gateSegmentNBT.getFloat("red"), gateSegmentNBT.getFloat("green"), gateSegmentNBT.getFloat("blue"),
                        gateSegmentNBT.getFloat("alpha"));
            float length = gateSegmentNBT.getFloat("length");
            gateSegmentList.add(new GateSegment(color, length));
        }
        return this;
    }

    public List<GateSegment> getGateSegmentList() {
        // Returns the live list, so changes made by callers alter these properties directly.
        return gateSegmentList;
    }

    public void setGateSegmentList(List<GateSegment> gateSegmentList) {
        // Stores the given list itself, and a later decode or readFromNBT will clear and refill
        // that same list.
        this.gateSegmentList = gateSegmentList;
    }

    public static class GateSegment{
        public final Color4f color;
        public final float length;

        public GateSegment(Color4f color, float length){
            this.color = color;
            this.length = length;
        }
    }
}
