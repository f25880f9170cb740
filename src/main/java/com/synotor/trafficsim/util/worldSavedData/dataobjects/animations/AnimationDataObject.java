/*
 * Stores a whole animation in a form that can be written to a DataCoder stream, saved as an NBT
 * compound, or rebuilt into an Animation. The stored values are the title, id, folder, stacks and
 * repeat limit. Each stack is delegated to AnimStackDataObject, which in turn delegates each
 * instruction. As a TSDataFileObject, it takes its save folder and dimension flag from
 * TSSaveData.ANIMATIONS_FOLDER and its file name from the id. Field order in encode and decode
 * must match, as must the keys in createNBT and readFromNBT.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.animations;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.client.animation.AnimStack;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimationDataObject implements TSDataFileObject, NBTDataObject {

    @JsonValue(name = "title")
    public String title;
    @JsonValue(name = "id")
    public String id;
    @JsonValue(name = "folder")
    public String folder;
    /**
     * Saved under the JSON name stacks but under the NBT key animstacks.
     */
    @JsonValue(name = "stacks")
    public List<AnimStackDataObject> animStacks;
    @JsonValue(name = "max_repeats")
    public int maxRepeatTimes;

    /**
     * folder starts as an empty string instead of null. The stack list is created here because
     * decode and readFromNBT only append to it.
     */
    public AnimationDataObject(){
        this.folder = "";
        this.animStacks = new ArrayList<>();
    }

    public AnimationDataObject(Animation animation){
        this();
        this.title = animation.getTitle();
        this.id = animation.getGlobalDataID();
        this.folder = animation.getFolder();
        for (AnimStack stack : animation.getAnimStacks()){
            this.animStacks.add(new AnimStackDataObject(stack));
        }
        this.maxRepeatTimes = animation.getMaxRepeatTimes();
    }

    /**
     * this() must run first so decode has an empty list to add stacks to.
     */
    public AnimationDataObject(DataCoder dataIn) throws IOException {
        this();
        decode(dataIn);
    }

    /**
     * Layout is title, id, folder, stack count, each stack, then the repeat limit. decode reads
     * that last int only after all stacks, so moving it in just one of the two methods would
     * misread the stream.
     */
    public void encode(DataCoder dataOut) throws IOException{
        dataOut.writeUTF(this.title);
        dataOut.writeUTF(this.id);
        dataOut.writeUTF(this.folder);
        dataOut.writeInt(this.animStacks.size());
        for (AnimStackDataObject dO : this.animStacks){
            dO.encode(dataOut);
        }
        dataOut.writeInt(this.maxRepeatTimes);

    }

    public void decode(DataCoder dataIn) throws IOException{
        this.title = dataIn.readUTF();
        this.id = dataIn.readUTF();
        this.folder = dataIn.readUTF();
        int animStackSize = dataIn.readInt();
        for (int i = 0; i < animStackSize; i++){
            this.animStacks.add(new AnimStackDataObject(dataIn));
        }
        this.maxRepeatTimes = dataIn.readInt();
    }

    public WrapperCompountNBT createNBT(){
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putString("title", this.title);
        nbt.putString("id", this.id);
        nbt.putString("folder", this.folder);
        WrapperListNBT animStackNBT = new WrapperListNBT();
        for (AnimStackDataObject stack : this.animStacks){
            animStackNBT.add(stack.createNBT());
        }
        nbt.put("animstacks", animStackNBT);
        nbt.putInt("max_repeats", this.maxRepeatTimes);
        return nbt;
    }

    /**
     * Stacks are appended to the current list, and a missing list key yields whatever getList
     * returns for an absent entry.
     */
    public void readFromNBT(WrapperCompountNBT nbt){
        this.title = nbt.getString("title");
        this.id = nbt.getString("id");
        this.folder = nbt.getString("folder");
        WrapperListNBT animStacksNBT = nbt.getList("animstacks");
        for (int i = 0; i < animStacksNBT.size(); i++){
            AnimStackDataObject dO = new AnimStackDataObject();
            dO.readFromNBT(animStacksNBT.getCompound(i));
            this.animStacks.add(dO);
        }
        this.maxRepeatTimes = nbt.getInt("max_repeats");
    }

    public Animation toAnimation(){
        return toAnimation(this.id);
    }
    /**
     * The id argument replaces the stored one, so the same data can be rebuilt under another id;
     * toAnimation() passes this.id.
     */
    public Animation toAnimation (String id){
        List<AnimStack> animStacks = new ArrayList<>();
        for (AnimStackDataObject dO : this.animStacks){
            animStacks.add(dO.toAnimStack());
        }
        Animation animation = new Animation(id, animStacks);
        // A null folder leaves the Animation's folder as its constructor set it.
        if (this.folder != null) {
            animation.setFolder(this.folder);
        }
        animation.setTitle(this.title);
        animation.setMaxRepeatTimes(this.maxRepeatTimes);
        return animation;
    }

    @Override
    public String getIdentifier() {
        // For example, id abc gives the identifier ANIM_abc, while getFileName returns just abc.
        return "ANIM_" + id;
    }

    @Override
    public String getFolderName() {
        // ANIMATIONS_FOLDER is a pair: its first part names the folder, and its second part is the
        // flag returned by isSavedInDimension.
        return TSSaveData.ANIMATIONS_FOLDER.getFirst();
    }

    @Override
    public String getFileName() {
        return id;
    }

    @Override
    public boolean isSavedInDimension() {
        return TSSaveData.ANIMATIONS_FOLDER.getSecond();
    }
}
