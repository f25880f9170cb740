/*
 * Holds a node's yield settings as plain ints (the yield type's id, the number of vehicles before
 * mercy and the seconds motionless before mercy) for the stream, NBT and JSON forms. The YieldData
 * constructor and toYieldData turn the YieldType into its id with getId and back with
 * YieldType.byId, so the id is what is stored, not the object.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.YieldType;
import com.synotor.trafficsim.simulation.pathing.nodes.YieldData;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class YieldDataDataObject implements TSDataObject, NBTDataObject {

    /**
     * This is the id that getId returns; toYieldData maps it back with YieldType.byId.
     */
    @JsonValue(name = "yield_type")
    public int yieldType;

    @JsonValue(name = "number_mercy_vehicles")
    public int numberVehiclesBeforeMercy;
    @JsonValue(name = "motionless_before_mercy")
    public int maxSecondsMotionlessBeforeMercy;

    public YieldDataDataObject() {

    }

    public YieldDataDataObject(YieldData yieldData) {
        this.yieldType = yieldData.getYieldType().getId();
        this.numberVehiclesBeforeMercy = yieldData.getNumberVehiclesBeforeMercy();
        this.maxSecondsMotionlessBeforeMercy = yieldData.getMaxSecondsMotionlessBeforeMercy();
    }

    public YieldDataDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Three ints in a fixed order, and decode reads them in the same order, so a new field has
        // to be added to both methods.
        dataOut.writeInt(yieldType);
        dataOut.writeInt(numberVehiclesBeforeMercy);
        dataOut.writeInt(maxSecondsMotionlessBeforeMercy);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        yieldType = dataIn.readInt();
        numberVehiclesBeforeMercy = dataIn.readInt();
        maxSecondsMotionlessBeforeMercy = dataIn.readInt();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        // The NBT key for the vehicle count is mercy_vehicles, which is not its JSON name;
        // readFromNBT reads these same three keys.
        nbt.putInt("type", yieldType);
        nbt.putInt("mercy_vehicles", numberVehiclesBeforeMercy);
        nbt.putInt("motionless_before_mercy", maxSecondsMotionlessBeforeMercy);
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        yieldType = nbt.getInt("type");
        numberVehiclesBeforeMercy = nbt.getInt("mercy_vehicles");
        maxSecondsMotionlessBeforeMercy = nbt.getInt("motionless_before_mercy");
    }

    /**
     * Returns a new YieldData built from the three stored ints each time it is called.
     */
    public YieldData toYieldData() {
        YieldData yieldData = new YieldData();
        yieldData.setYieldType(YieldType.byId(yieldType));
        yieldData.setNumberVehiclesBeforeMercy(numberVehiclesBeforeMercy);
        yieldData.setMaxSecondsMotionlessBeforeMercy(maxSecondsMotionlessBeforeMercy);
        return yieldData;
    }
}
