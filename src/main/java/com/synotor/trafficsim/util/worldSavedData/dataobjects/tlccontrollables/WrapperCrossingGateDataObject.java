/*
 * Stores a crossing gate wrapper for binary transfer through encode and decode, and for NBT
 * through createNBT and readFromNBT. toTLCControllable rebuilds a WrapperCrossingGate from it. The
 * gate type is kept as a pack name and identifier, both empty strings by default, and is resolved
 * through PackLoader only at conversion. Arm properties are optional in both formats. readFromNBT
 * also accepts arm values stored as top-level keys and fills defaults for a missing position or
 * state.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.CrossingGateState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperCrossingGate;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;
import com.synotor.trafficsim.tileentity.gate.GateArmProperties;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SMTransformDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;

import java.io.IOException;

public class WrapperCrossingGateDataObject implements TLCControllableDataObject, NBTDataObject {

    public Vector3iDataObject position;
    public String controllableId;
    /**
     * Empty strings rather than null, so encode and createNBT can write them unchanged for a gate
     * that has no type.
     */
    public String pack = "";
    public String identifier = "";
    public GateArmProperties gateArmProperties;

    public TLCControllableStateDataObject state;

    public SMTransformDataObject offset;

    public WrapperCrossingGateDataObject() {}

    public WrapperCrossingGateDataObject(WrapperCrossingGate crossingGate) {
        this.position = new Vector3iDataObject(crossingGate.getPosition());
        this.controllableId = crossingGate.getControllableId();

        // Without a gate type, pack and identifier keep their empty-string defaults.
        if(crossingGate.getCrossingGateType() != null) {
            this.pack = crossingGate.getCrossingGateType().pack;
            this.identifier = crossingGate.getCrossingGateType().identifier;
        }

        gateArmProperties = crossingGate.getGateArmProperties();

        state = new TLCControllableStateDataObject(crossingGate.getState());

        this.offset = new SMTransformDataObject(crossingGate.getOffset());
    }

    public WrapperCrossingGateDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public WrapperCrossingGateDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // Here the controllable id is written before the position, and decode reads in the same
        // order: id, position, pack, identifier, flagged arm properties, state, offset.
        dataOut.writeUTF(controllableId);
        position.encode(dataOut);
        dataOut.writeUTF(pack);
        dataOut.writeUTF(identifier);

        dataOut.writeBoolean(gateArmProperties != null);
        if(gateArmProperties != null) gateArmProperties.encode(dataOut);

        state.encode(dataOut);

        offset.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        controllableId = dataIn.readUTF();
        position = new Vector3iDataObject(dataIn);
        pack = dataIn.readUTF();
        identifier = dataIn.readUTF();

        if(dataIn.readBoolean()) gateArmProperties = new GateArmProperties().decode(dataIn);

        state = new TLCControllableStateDataObject(dataIn);

        offset = new SMTransformDataObject(dataIn);
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.put("position", position.createNBT());
        nbt.putString("controllable_id", controllableId);
        nbt.putString("pack", pack);
        nbt.putString("identifier", identifier);

        if(gateArmProperties != null) nbt.put("gateArmData", gateArmProperties.createNBT());

        nbt.put("state", state.createNBT());

        nbt.put("offset", offset.createNBT());

        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        if (nbt.contains("controllable_id")) {
            controllableId = nbt.getString("controllable_id");
        }

        // A compound without a position gets the origin (0, 0, 0) instead of leaving position
        // null.
        if (nbt.contains("position")) {
            position = new Vector3iDataObject(nbt.getCompound("position"));
        } else {
            position = new Vector3iDataObject(new Vector3i(0, 0, 0));
        }

        if(nbt.contains("gateArmData")) {
            this.gateArmProperties = new GateArmProperties().readFromNBT(nbt.getCompound("gateArmData"));
        }

        // Older saves store the arm values directly in the compound
        if(nbt.contains("closeAngle")) {
            // These values are applied after gateArmData, so when both are present the top-level
            // keys override the matching fields. A new properties object is created only when
            // gateArmData was absent.
            if(this.gateArmProperties == null) this.gateArmProperties = new GateArmProperties();

            this.gateArmProperties.closeAngle = nbt.getFloat("closeAngle");
            this.gateArmProperties.openAngle = nbt.getFloat("openAngle");

            this.gateArmProperties.timeForOneRotationTicks = nbt.getInt("timeForOneRotationTicks");
            this.gateArmProperties.activationDelayTicks = nbt.getInt("activationDelayTicks");
        }


        pack = nbt.getString("pack");
        identifier = nbt.getString("identifier");

        if(nbt.contains("state")) {
            state = new TLCControllableStateDataObject(nbt.getCompound("state"));
        } else {
            // A compound without a state gets a CrossingGateState constructed with false, so state
            // is never left null here.
            state = new TLCControllableStateDataObject(new CrossingGateState(false));
        }

        offset = new SMTransformDataObject(nbt.getCompound("offset"));
    }

    @Override
    public WrapperCrossingGate toTLCControllable() {

        // The type is looked up again on every call rather than cached. It is null when the named
        // pack is not loaded, and the gate is still built.
        CrossingGateType crossingGateType = null;

        Pack pack = PackLoader.getPack(this.pack);
        if(pack != null) crossingGateType = pack.getCrossingGate(identifier);

        // The stored state is cast to CrossingGateState, so it must have come from a crossing
        // gate's state. The Vector3i position is turned into the BlockPos that the gate takes.
        return new WrapperCrossingGate(
                new BlockPos(position.toVector3i()),
                crossingGateType,
                gateArmProperties,
                controllableId,
                (CrossingGateState) state.toTLCControllableState(),
                offset.toTransform()
        );
    }

}
