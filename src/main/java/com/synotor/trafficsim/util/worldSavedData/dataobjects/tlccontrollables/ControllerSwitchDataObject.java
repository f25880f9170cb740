/*
 * Describes a controller switch by its id and the list of states it can take, each wrapped as a
 * ControllerSwitchStateDataObject. It supports two formats: a binary stream through encode and
 * decode, and an NBT compound through createNBT and readFromNBT. Each format has its own
 * constructor, so either one can rebuild the object. Both formats store the id first and the
 * states in list order.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ControllerSwitchDataObject implements TSDataObject, NBTDataObject {

    public String switchId;
    /**
     * Starts empty; decode and readFromNBT both append to it, so they expect a newly built object.
     */
    public List<ControllerSwitchStateDataObject> possibleStates = new ArrayList<>();

    public ControllerSwitchDataObject() {}

    public ControllerSwitchDataObject(String switchId, List<ControllerSwitchState> possibleStates) {
        this.switchId = switchId;
        for(ControllerSwitchState state : possibleStates)
            this.possibleStates.add(new ControllerSwitchStateDataObject(state));
    }

    public ControllerSwitchDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public ControllerSwitchDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.switchId);
        // The state count comes before the states so that decode knows how many to read.
        dataOut.writeInt(this.possibleStates.size());
        for(ControllerSwitchStateDataObject dataObject : this.possibleStates)
            dataObject.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.switchId = dataIn.readUTF();
        int possibleStatesSize = dataIn.readInt();
        for(int i=0; i<possibleStatesSize; i++)
            this.possibleStates.add(new ControllerSwitchStateDataObject(dataIn));
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        // readFromNBT looks up the keys "id" and "possible_states", so renaming a key on only one
        // side loses that data on load.
        nbt.putString("id", this.switchId);
        WrapperListNBT possibleStatesNBT = new WrapperListNBT();
        for(ControllerSwitchStateDataObject state : this.possibleStates)
            possibleStatesNBT.add(state.createNBT());
        nbt.put("possible_states", possibleStatesNBT);
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.switchId = nbt.getString("id");
        WrapperListNBT possibleStatesNBT = nbt.getList("possible_states");
        // Each list element is read as a compound by index; a list of three gives three states,
        // read from indices 0, 1 and 2.
        for(int i=0; i<possibleStatesNBT.size(); i++)
            this.possibleStates.add(new ControllerSwitchStateDataObject(possibleStatesNBT.getCompound(i)));
    }

}
