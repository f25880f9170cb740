/*
 * Keeps a list of integers taken from a DisplayPowerSequence and moves it through two formats: a
 * count-prefixed run of ints over a DataCoder, and an NBT int array under the key "sequence". Both
 * readers append to the current list. toDisplayPowerSequence turns the stored values back into a
 * domain object.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DisplayPowerSequenceDataObject implements TSDataObject, NBTDataObject {

    @JsonValue(name = "sequence")
    public List<Integer> sequence = new ArrayList<>();

    public DisplayPowerSequenceDataObject() {
    }

    public DisplayPowerSequenceDataObject(DisplayPowerSequence sequence) {
        // Holds the list that getSequence returns rather than building a new one here.
        this.sequence = sequence.getSequence();
    }

    public DisplayPowerSequenceDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    public DisplayPowerSequenceDataObject(WrapperCompountNBT nbt) {
        this.readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The count goes first so decode knows how many ints to read. Both methods must keep the
        // same order.
        dataOut.writeInt(this.sequence.size());
        for (int i : this.sequence) {
            dataOut.writeInt(i);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        int sequenceSize = dataIn.readInt();

        for (int i = 0; i < sequenceSize; i++) {
            // Appends rather than replacing, so any entries already in the list stay ahead of the
            // decoded ones.
            this.sequence.add(dataIn.readInt());
        }
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        // Each boxed Integer is unboxed into a primitive array for NBT. For example, [3, 1]
        // becomes int[]{3, 1}.
        nbt.putIntArray("sequence", sequence.stream().mapToInt(i -> i).toArray());
        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        int[] sequenceArray = nbt.getIntArray("sequence");
        for (int i : sequenceArray) {
            this.sequence.add(i);
        }
    }

    public DisplayPowerSequence toDisplayPowerSequence() {
        // Passes a copy, so later edits to this object's list do not reach the returned sequence.
        return new DisplayPowerSequence(new ArrayList<>(this.sequence));
    }

}
