/*
 * Describes one state of a controller switch: its id, an optional canvas and a program id. Like
 * the switch object, it supports both a binary stream and an NBT compound. toSwitchState builds a
 * live ControllerSwitchState from the stored values. The canvas is the only optional part, so each
 * format records whether it is present.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;

import java.io.IOException;

public class ControllerSwitchStateDataObject implements TSDataObject, NBTDataObject {

    public String stateId;
    public TSCanvasDataObject canvas;
    public String programId;

    public ControllerSwitchStateDataObject() {}

    public ControllerSwitchStateDataObject(ControllerSwitchState switchState) {
        this.stateId = switchState.getId();
        // A state without a canvas leaves this field null, which encode and createNBT treat as
        // absent.
        if(switchState.getCanvas() != null)
            this.canvas = new TSCanvasDataObject(switchState.getCanvas());
        this.programId = switchState.getProgramId();
    }

    public ControllerSwitchStateDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    public ControllerSwitchStateDataObject(WrapperCompountNBT nbt) {
        readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.stateId);
        // A presence flag comes before the canvas so that decode knows whether to read one;
        // without the flag, decode could not tell the canvas data from the program id that
        // follows.
        dataOut.writeBoolean(this.canvas != null);
        if(this.canvas != null)
            this.canvas.encode(dataOut);
        dataOut.writeUTF(this.programId);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.stateId = dataIn.readUTF();
        if(dataIn.readBoolean())
            this.canvas = new TSCanvasDataObject(dataIn);
        this.programId = dataIn.readUTF();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putString("id", this.stateId);
        // In NBT the canvas key is left out when there is no canvas, and readFromNBT checks for it
        // with contains.
        if(this.canvas != null)
            nbt.put("canvas", this.canvas.createNBT());
        nbt.putString("program_id", this.programId);
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        this.stateId = nbt.getString("id");
        if(nbt.contains("canvas"))
            this.canvas = new TSCanvasDataObject(nbt.getCompound("canvas"));
        this.programId = nbt.getString("program_id");
    }

    public ControllerSwitchState toSwitchState() {
        ControllerSwitchState state = new ControllerSwitchState(this.stateId);
        // The setter is skipped when no canvas was stored, so the new state's canvas stays as its
        // constructor set it.
        if(this.canvas != null)
            state.setCanvas(this.canvas.toCanvas());
        state.setProgramId(this.programId);
        return state;
    }

}
