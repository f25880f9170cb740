/*
 * Flattens one animation instruction into plain fields so it can be sent as a binary stream
 * through DataCoder or stored as an NBT compound, and rebuilds an AnimInstruction from those
 * fields. The shared values (motion id, duration, start tick, tag, type id) always come first. The
 * type id then decides which group follows: move fields for MOVE, sound fields for SOUND. The
 * fields of the other group are not touched. encode and decode must keep the same order, and
 * createNBT and readFromNBT the same keys, because each reader uses the type it has just read to
 * know what comes next.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.animations;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.client.animation.AnimInstruction;
import com.synotor.trafficsim.client.animation.AnimInstructionType;
import com.synotor.trafficsim.client.animation.AnimMotion;
import com.synotor.trafficsim.client.animation.AnimMoveInstruction;
import com.synotor.trafficsim.client.animation.AnimSoundInstruction;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SoundPropertiesDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TransformDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3dDataObject;

import java.io.IOException;

public class AnimInstructionDataObject implements TSDataObject, NBTDataObject {

    /**
     * Ids are kept instead of enum values so everything can be written as ints; toAniminstruction
     * turns animMotion back into an AnimMotion through AnimMotion.byId.
     */
    public int animMotion;
    public int durationTicks;
    public int startTick;
    public String tag;
    /**
     * Holds an AnimInstructionType id and chooses which of the move or sound fields below are
     * meaningful. For an id matching neither, only the shared fields are serialized and
     * toAniminstruction returns null.
     */
    public int type;
    public TransformDataObject moveInstructionStartState, moveInstructionEndState;
    public Vector3dDataObject moveInstructionRotationPoint;
    public SoundPropertiesDataObject soundInstructionStartState, soundInstructionEndState;
    public String soundInstructionSoundName;

    /**
     * Leaves every field at its default until readFromNBT fills it, which is how
     * AnimStackDataObject uses it.
     */
    public AnimInstructionDataObject(){}

    /**
     * The cast is chosen by getType, so an instruction reporting MOVE must be an
     * AnimMoveInstruction and one reporting SOUND an AnimSoundInstruction, or the cast throws
     * ClassCastException.
     */
    public AnimInstructionDataObject(AnimInstruction instruction){
        animMotion = instruction.getAnimMotion().getId();
        durationTicks = instruction.getDurationTicks();
        startTick = instruction.getStartTick();
        tag = instruction.getTag();
        type = instruction.getType().getId();
        if (instruction.getType() == AnimInstructionType.MOVE){
            AnimMoveInstruction moveInstruction = (AnimMoveInstruction) instruction;
            moveInstructionStartState = new TransformDataObject(moveInstruction.getStartState());
            moveInstructionEndState = new TransformDataObject(moveInstruction.getEndState());
            moveInstructionRotationPoint = new Vector3dDataObject(moveInstruction.getRotationPoint());
        } else if (instruction.getType() == AnimInstructionType.SOUND){
            AnimSoundInstruction soundInstruction = (AnimSoundInstruction) instruction;
            soundInstructionStartState = new SoundPropertiesDataObject(soundInstruction.getStartState());
            soundInstructionEndState = new SoundPropertiesDataObject(soundInstruction.getEndState());
            soundInstructionSoundName = soundInstruction.getSoundName();
        }
    }

    /**
     * Reads at once, so the DataCoder must be positioned at the start of a block written by
     * encode.
     */
    public AnimInstructionDataObject(DataCoder dataIn) throws IOException{
        decode(dataIn);
    }

    public void encode(DataCoder dataOut) throws IOException{
        dataOut.writeInt(this.animMotion);
        dataOut.writeInt(this.durationTicks);
        dataOut.writeInt(this.startTick);
        dataOut.writeUTF(this.tag);
        dataOut.writeInt(this.type);
        // A type that is neither MOVE nor SOUND writes nothing more here, and decode reads nothing
        // more for it, so the stream stays aligned for whatever follows.
        if (this.type == AnimInstructionType.MOVE.getId()){
            this.moveInstructionStartState.encode(dataOut);
            this.moveInstructionEndState.encode(dataOut);
            this.moveInstructionRotationPoint.encode(dataOut);
        } else if (this.type == AnimInstructionType.SOUND.getId()){
            this.soundInstructionStartState.encode(dataOut);
            this.soundInstructionEndState.encode(dataOut);
            dataOut.writeUTF(this.soundInstructionSoundName);
        }
    }

    public void decode(DataCoder dataIn) throws IOException{
        this.animMotion = dataIn.readInt();
        this.durationTicks = dataIn.readInt();
        this.startTick = dataIn.readInt();
        this.tag = dataIn.readUTF();
        this.type = dataIn.readInt();
        // type is read before this branch, so the same id test as in encode picks which nested
        // objects to read. Reading them in another order than encode wrote them would shift every
        // later value in the stream.
        if (this.type == AnimInstructionType.MOVE.getId()){
            this.moveInstructionStartState = new TransformDataObject(dataIn);
            this.moveInstructionEndState = new TransformDataObject(dataIn);
            this.moveInstructionRotationPoint = new Vector3dDataObject(dataIn);
        } else if (this.type == AnimInstructionType.SOUND.getId()){
            this.soundInstructionStartState = new SoundPropertiesDataObject(dataIn);
            this.soundInstructionEndState = new SoundPropertiesDataObject(dataIn);
            this.soundInstructionSoundName = dataIn.readUTF();
        }
    }

    public WrapperCompountNBT createNBT(){
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putInt("anim_motion", this.animMotion);
        nbt.putInt("duration", this.durationTicks);
        nbt.putInt("start_tick", this.startTick);
        nbt.putString("tag", this.tag);
        nbt.putInt("type", this.type);
        // MOVE and SOUND share the keys start_state and end_state; only the type key tells
        // readFromNBT whether to parse them as transforms or sound properties.
        if (this.type == AnimInstructionType.MOVE.getId()){
            nbt.put("start_state", this.moveInstructionStartState.createNBT());
            nbt.put("end_state", this.moveInstructionEndState.createNBT());
            nbt.put("rotation_point", this.moveInstructionRotationPoint.createNBT());
        } else if (this.type == AnimInstructionType.SOUND.getId()){
            nbt.put("start_state", this.soundInstructionStartState.createNBT());
            nbt.put("end_state", this.soundInstructionEndState.createNBT());
            nbt.putString("sound_name", this.soundInstructionSoundName);
        }
        return nbt;
    }

    public void readFromNBT(WrapperCompountNBT nbt){
        this.animMotion = nbt.getInt("anim_motion");
        this.durationTicks = nbt.getInt("duration");
        this.startTick = nbt.getInt("start_tick");
        this.tag = nbt.getString("tag");
        this.type = nbt.getInt("type");
        if (this.type == AnimInstructionType.MOVE.getId()){
            // TransformDataObject is filled through its empty constructor plus readFromNBT, while
            // the vector and sound objects take the compound in their constructors.
            this.moveInstructionStartState = new TransformDataObject();
            this.moveInstructionStartState.readFromNBT(nbt.getCompound("start_state"));
            this.moveInstructionEndState = new TransformDataObject();
            this.moveInstructionEndState.readFromNBT(nbt.getCompound("end_state"));
            this.moveInstructionRotationPoint = new Vector3dDataObject(nbt.getCompound("rotation_point"));
        } else if (this.type == AnimInstructionType.SOUND.getId()){
            this.soundInstructionStartState = new SoundPropertiesDataObject(nbt.getCompound("start_state"));
            this.soundInstructionEndState = new SoundPropertiesDataObject(nbt.getCompound("end_state"));
            this.soundInstructionSoundName = nbt.getString("sound_name");
        }

    }

    /**
     * Returns null for an unknown type id. For example, a SOUND id with durationTicks 20 builds an
     * AnimSoundInstruction lasting 20 ticks, then sets its sound name, start tick and tag.
     */
    public AnimInstruction toAniminstruction(){
        AnimInstruction instruction = null;
        if (this.type == AnimInstructionType.MOVE.getId()){
            instruction = new AnimMoveInstruction(this.moveInstructionStartState.toTransform(), this.moveInstructionEndState.toTransform(), this.durationTicks, AnimMotion.byId(this.animMotion));
            ((AnimMoveInstruction) instruction).setRotationPoint(this.moveInstructionRotationPoint.toVector3d());
        } else if (this.type == AnimInstructionType.SOUND.getId()){
            instruction = new AnimSoundInstruction(this.soundInstructionStartState.toSoundProperties(), this.soundInstructionEndState.toSoundProperties(), this.durationTicks, AnimMotion.byId(this.animMotion));
            ((AnimSoundInstruction) instruction).setSoundName(this.soundInstructionSoundName);
        }
        // The constructors take only states, duration and motion, so start tick and tag are
        // applied afterwards.
        if (instruction != null){
            instruction.setStartTick(this.startTick);
            instruction.setTag(this.tag);
        }
        return instruction;
    }
}
