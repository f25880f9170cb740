/*
 * Holds the ordered instructions of one animation stack as AnimInstructionDataObject entries. It
 * converts a live AnimStack into them and back, and serializes them to a DataCoder stream or an
 * NBT list. The stream form is a count followed by each instruction's own encoding. The NBT form
 * is a list stored under move_instructions, which holds sound instructions as well. Each entry is
 * delegated to AnimInstructionDataObject, and list order is kept both ways.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.animations;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.client.animation.AnimInstruction;
import com.synotor.trafficsim.client.animation.AnimStack;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimStackDataObject implements TSDataObject, NBTDataObject {

    /**
     * The JSON name is instructions, while the NBT key used below is move_instructions.
     */
    @JsonValue(name = "instructions")
    public List<AnimInstructionDataObject> instructions;

    public AnimStackDataObject(){
        instructions = new ArrayList<>();
    }

    public AnimStackDataObject(AnimStack animStack){
        this();
        List<AnimInstruction> animInstructions = animStack.getInstructions();
        for (int i = 0; i < animInstructions.size(); i++){
            this.instructions.add(new AnimInstructionDataObject(animInstructions.get(i)));
        }
    }

    /**
     * this() creates the empty list first, because decode appends to it rather than replacing it.
     */
    public AnimStackDataObject(DataCoder dataIn) throws IOException{
        this();
        decode(dataIn);
    }

    public void encode(DataCoder dataOut) throws IOException{
        dataOut.writeInt(this.instructions.size());
        for (AnimInstructionDataObject dO : this.instructions){
            dO.encode(dataOut);
        }
    }

    public void decode(DataCoder dataIn) throws IOException{
        // The count must match what encode wrote: for example, 3 followed by three instruction
        // blocks. A count of 0 leaves the list empty.
        int moveInstructionsSize = dataIn.readInt();
        for (int i = 0; i < moveInstructionsSize; i++){
            this.instructions.add(new AnimInstructionDataObject(dataIn));
        }
    }

    public WrapperCompountNBT createNBT(){
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        WrapperListNBT moveInstructionsNBT = new WrapperListNBT();
        for (AnimInstructionDataObject dO : this.instructions){
            moveInstructionsNBT.add(dO.createNBT());
        }
        nbt.put("move_instructions", moveInstructionsNBT);
        return nbt;
    }

    /**
     * Appends to the existing list, so calling this on an object that already holds entries keeps
     * the old ones in front.
     */
    public void readFromNBT(WrapperCompountNBT nbt){
        WrapperListNBT moveInstructionsNBT = nbt.getList("move_instructions");
        for (int i = 0; i < moveInstructionsNBT.size(); i++){
            AnimInstructionDataObject dO = new AnimInstructionDataObject();
            dO.readFromNBT(moveInstructionsNBT.getCompound(i));
            this.instructions.add(dO);
        }
    }

    /**
     * Entries whose toAniminstruction returns null, meaning an unknown type, are dropped, so the
     * stack can hold fewer instructions than this list.
     */
    public AnimStack toAnimStack(){
        AnimStack stack = new AnimStack();
        for (AnimInstructionDataObject dO : this.instructions){
            AnimInstruction instruction = dO.toAniminstruction();
            if (instruction != null){
                stack.addInstruction(instruction);
            }
        }
        return stack;
    }

}
