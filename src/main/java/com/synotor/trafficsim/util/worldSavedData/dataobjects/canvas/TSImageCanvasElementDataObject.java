/*
 * Adds an image source to the shared element fields, made of an optional pack name and an
 * identifier, and rebuilds a TSImageCanvasElement from them. The pack is flagged in the binary
 * form and is left out of NBT when null, so it reads back as null in both.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.canvas.TSImageCanvasElement;

import java.io.IOException;

public class TSImageCanvasElementDataObject extends TSCanvasElementDataObject {

    @JsonValue(name = "pack")
    public String pack;
    @JsonValue(name = "identifier")
    public String identifier;

    /**
     * Used by the NBT path, which fills the fields through readFromNBT right after construction.
     */
    public TSImageCanvasElementDataObject() {

    }

    public TSImageCanvasElementDataObject(TSImageCanvasElement element, int index) {
        super(element, index);
        this.pack = element.getPack();
        this.identifier = element.getIdentifier();
    }

    /**
     * The super constructor calls decode, which dispatches to this class's decode, so pack and
     * identifier are read as well.
     */
    public TSImageCanvasElementDataObject(DataCoder dataIn) throws IOException {
        super(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        super.encode(dataOut);

        // The pack is optional, so a presence flag comes before it. identifier has no flag, so
        // encode needs it to be set.
        dataOut.writeBoolean(this.pack != null);
        if(this.pack != null) {
            dataOut.writeUTF(this.pack);
        }

        dataOut.writeUTF(this.identifier);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        super.decode(dataIn);

        // pack is set only when the flag is true. Otherwise it keeps its prior value, which is
        // null on a freshly constructed object.
        if(dataIn.readBoolean()) {
            this.pack = dataIn.readUTF();
        }

        this.identifier = dataIn.readUTF();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = super.createNBT();

        if(this.pack != null) {
            nbt.putString("pack", this.pack);
        }

        nbt.putString("identifier", this.identifier);

        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        super.readFromNBT(nbt);

        // Reads pack only when its key exists, matching createNBT, which skips the key for a null
        // pack.
        if(nbt.contains("pack")) {
            this.pack = nbt.getString("pack");
        }

        this.identifier = nbt.getString("identifier");
    }

    @Override
    public TSImageCanvasElement toCanvasElement() {
        // The element is built from its source first, and the shared position and appearance
        // fields are then copied onto it.
        TSImageCanvasElement element = new TSImageCanvasElement(this.pack, this.identifier);
        this.writeCommonData(element);
        return element;
    }
}
