/*
 * Holds the fields every canvas element snapshot shares: raw position and size, rotation, flip
 * flags, tag and position in the canvas's element list. It serializes them to a binary stream and
 * to NBT. Subclasses call the super method first in encode, decode, createNBT and readFromNBT and
 * then add their own fields, so the shared fields always come first. Each subclass's
 * toCanvasElement creates its specific element and then calls writeCommonData to copy these shared
 * fields onto it.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public abstract class TSCanvasElementDataObject implements TSDataObject, NBTDataObject {

    @JsonValue(name = "raw_x")
    public float rawX;
    @JsonValue(name = "raw_y")
    public float rawY;
    @JsonValue(name = "raw_width")
    public float rawWidth;
    @JsonValue(name = "raw_height")
    public float rawHeight;
    @JsonValue(name = "rotation")
    public float rotationDegrees;
    @JsonValue(name = "flip_vertically")
    public boolean flipVertically;
    @JsonValue(name = "flip_horizontally")
    public boolean flipHorizontally;
    @JsonValue(name = "tag")
    public String tag;
    /**
     * Position in the canvas's combined element list when the canvas was saved, or -1 for a
     * background image. TSCanvasDataObject.toCanvas sorts elements by this value.
     */
    @JsonValue(name = "index")
    public int index;

    public TSCanvasElementDataObject() {
    }

    /**
     * The element does not supply its own position, so the caller passes its position in the list
     * as index.
     */
    public TSCanvasElementDataObject(TSCanvasElement element, int index) {
        this.rawX = element.getRawX();
        this.rawY = element.getRawY();
        this.rawWidth = element.getRawWidth();
        this.rawHeight = element.getRawHeight();
        this.rotationDegrees = element.getRotationDegrees();
        this.flipVertically = element.isFlipVertically();
        this.flipHorizontally = element.isFlipHorizontally();
        this.tag = element.getTag();
        this.index = index;
    }

    /**
     * decode is dispatched dynamically, so a subclass built through this constructor runs its own
     * decode and reads the shared and subclass fields in one pass. Subclass fields must not have
     * initializers, because those run after this constructor and would overwrite the decoded
     * values.
     */
    public TSCanvasElementDataObject(DataCoder coder) throws IOException {
        this();
        this.decode(coder);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // This write order is the binary layout, and decode reads back in exactly this order.
        dataOut.writeFloat(this.rawX);
        dataOut.writeFloat(this.rawY);
        dataOut.writeFloat(this.rawWidth);
        dataOut.writeFloat(this.rawHeight);
        dataOut.writeFloat(this.rotationDegrees);
        dataOut.writeBoolean(this.flipVertically);
        dataOut.writeBoolean(this.flipHorizontally);
        dataOut.writeUTF(this.tag);
        dataOut.writeInt(this.index);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.rawX = dataIn.readFloat();
        this.rawY = dataIn.readFloat();
        this.rawWidth = dataIn.readFloat();
        this.rawHeight = dataIn.readFloat();
        this.rotationDegrees = dataIn.readFloat();
        this.flipVertically = dataIn.readBoolean();
        this.flipHorizontally = dataIn.readBoolean();
        this.tag = dataIn.readUTF();
        this.index = dataIn.readInt();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();
        nbt.putFloat("raw_x", this.rawX);
        nbt.putFloat("raw_y", this.rawY);
        nbt.putFloat("raw_width", this.rawWidth);
        nbt.putFloat("raw_height", this.rawHeight);
        nbt.putFloat("rotation", this.rotationDegrees);
        nbt.putBoolean("flip_vertically", this.flipVertically);
        nbt.putBoolean("flip_horizontally", this.flipHorizontally);
        nbt.putString("tag", this.tag);
        nbt.putInt("index", this.index);

        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        // Uses the same key names createNBT writes. Renaming a key on one side only would break
        // loading of stored data.
        this.rawX = nbt.getFloat("raw_x");
        this.rawY = nbt.getFloat("raw_y");
        this.rawWidth = nbt.getFloat("raw_width");
        this.rawHeight = nbt.getFloat("raw_height");
        this.rotationDegrees = nbt.getFloat("rotation");
        this.flipVertically = nbt.getBoolean("flip_vertically");
        this.flipHorizontally = nbt.getBoolean("flip_horizontally");
        this.tag = nbt.getString("tag");
        this.index = nbt.getInt("index");
    }

    public abstract TSCanvasElement toCanvasElement();

    /**
     * Copies every shared field except index. The element's order is instead set by where toCanvas
     * places it in the canvas's list.
     */
    protected final void writeCommonData(TSCanvasElement element) {
        element.setRawX(this.rawX);
        element.setRawY(this.rawY);
        element.setRawWidth(this.rawWidth);
        element.setRawHeight(this.rawHeight);
        element.setRotationDegrees(this.rotationDegrees);
        element.setFlipVertically(this.flipVertically);
        element.setFlipHorizontally(this.flipHorizontally);
        element.setTag(this.tag);
    }
}
