/*
 * Settings for yielding to another node: a yield type that defaults to STRICT, plus two thresholds
 * named for mercy, a vehicle count defaulting to 8 and a number of motionless seconds defaulting
 * to 30. Both network and NBT serialization pass through YieldDataDataObject, which converts in
 * each direction.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.simulation.pathing.YieldType;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.YieldDataDataObject;

public class YieldData {

    private YieldType yieldType = YieldType.STRICT;
    private int numberVehiclesBeforeMercy = 8;
    private int maxSecondsMotionlessBeforeMercy = 30;

    public YieldData() {
    }

    public YieldData(YieldType yieldType) {
        this.yieldType = yieldType;
    }

    /**
     * Any exception is printed and not rethrown, so the caller is not told of a failed encode.
     */
    public void encode(PacketBuffer buffer) {
        try {
            new YieldDataDataObject(this).encode(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when decoding throws, so callers must handle a null result.
     */
    public static YieldData decode(PacketBuffer buffer) {
        try {
            return new YieldDataDataObject(buffer).toYieldData();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public WrapperCompountNBT createNBT() {
        return new YieldDataDataObject(this).createNBT();
    }

    /**
     * Unlike decode, exceptions from reading the NBT reach the caller.
     */
    public static YieldData fromNBT(WrapperCompountNBT nbt) {
        YieldDataDataObject dO = new YieldDataDataObject();
        dO.readFromNBT(nbt);
        return dO.toYieldData();
    }

    public YieldType getYieldType() {
        return yieldType;
    }

    public void setYieldType(YieldType yieldType) {
        this.yieldType = yieldType;
    }

    public int getNumberVehiclesBeforeMercy() {
        return numberVehiclesBeforeMercy;
    }

    public void setNumberVehiclesBeforeMercy(int numberVehiclesBeforeMercy) {
        this.numberVehiclesBeforeMercy = numberVehiclesBeforeMercy;
    }

    public int getMaxSecondsMotionlessBeforeMercy() {
        return maxSecondsMotionlessBeforeMercy;
    }

    public void setMaxSecondsMotionlessBeforeMercy(int maxSecondsMotionlessBeforeMercy) {
        this.maxSecondsMotionlessBeforeMercy = maxSecondsMotionlessBeforeMercy;
    }
}
