/*
 * Turns a live canvas into a savable snapshot and turns the snapshot back into a canvas. Two
 * formats are shown here: a binary DataCoder stream (encode/decode) and an NBT compound
 * (createNBT/readFromNBT); the JsonValue names mark fields for JSON. Building the snapshot from a
 * TSCanvas splits the canvas's single ordered element list into separate image and text lists,
 * tagging each entry with its position, and toCanvas merges them back by that position. The
 * background image is optional and flagged, while the background colour, size, element lists and
 * animations are always written. decode and readFromNBT append to the lists, so they rely on the
 * empty lists the no-arg constructor creates.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.nbt.WrapperListNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TSImageCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TextCanvasElement;
import com.synotor.trafficsim.util.worldSavedData.NBTDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Color4fDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.animations.AnimationDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;

public class TSCanvasDataObject implements TSDataObject, NBTDataObject {

    @JsonValue(name = "background_image")
    public TSImageCanvasElementDataObject backgroundImage;
    @JsonValue(name = "background_color")
    public Color4fDataObject backgroundColor;
    @JsonValue(name = "width")
    public float width;
    @JsonValue(name = "height")
    public float height;
    @JsonValue(name = "image_elements")
    public List<TSImageCanvasElementDataObject> imageElements;
    @JsonValue(name = "text_elements")
    public List<TextCanvasElementDataObject> textElements;
    public List<AnimationDataObject> animations;

    /**
     * The lists start empty so the decoding constructors can append to them. backgroundImage stays
     * null, which every path reads as "no background image". backgroundColor also stays null until
     * one of the filling paths sets it.
     */
    public TSCanvasDataObject() {
        this.textElements = new ArrayList<>();
        this.imageElements = new ArrayList<>();
        this.animations = new ArrayList<>();
    }

    public TSCanvasDataObject(TSCanvas canvas) {
        this();
        if(canvas.getBackgroundImage() != null) {
            // Index -1 marks the background image as outside the element list. toCanvas never puts
            // it into the ordering map, so this index is not used there.
            this.backgroundImage = new TSImageCanvasElementDataObject(canvas.getBackgroundImage(), -1);
        }

        this.backgroundColor = new Color4fDataObject(canvas.getBackgroundColor());
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();

        // The loop counter i records each element's position in the canvas's combined list.
        // Elements that are neither image nor text are not saved, so their positions leave gaps.
        // Example: [image, text, image] gives imageElements indices 0 and 2 and a text index of 1.
        for(int i = 0; i < canvas.getElements().size(); i++) {
            TSCanvasElement element = canvas.getElements().get(i);
            if(element instanceof TSImageCanvasElement) {
                this.imageElements.add(new TSImageCanvasElementDataObject((TSImageCanvasElement) element, i));
            }
            else if(element instanceof TextCanvasElement) {
                this.textElements.add(new TextCanvasElementDataObject((TextCanvasElement) element, i));
            }
        }

        // Animations are kept in the order the animation player returns them.
        for(Animation animation : canvas.getAnimationPlayer().getAnimations()) {
            this.animations.add(new AnimationDataObject(animation));
        }
    }

    public TSCanvasDataObject(DataCoder coder) throws IOException {
        this();
        this.decode(coder);
    }

    public TSCanvasDataObject(WrapperCompountNBT nbt) {
        this();
        this.readFromNBT(nbt);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // A presence flag comes before the optional background image, and decode reads the flag
        // first. Both methods must keep this layout in step.
        dataOut.writeBoolean(this.backgroundImage != null);
        if(this.backgroundImage != null) {
            this.backgroundImage.encode(dataOut);
        }

        // The colour is written without a null check, so encode needs backgroundColor to be set.
        // Each of the non-default constructors sets it.
        this.backgroundColor.encode(dataOut);
        dataOut.writeFloat(this.width);
        dataOut.writeFloat(this.height);

        // Each list is written as an int count followed by its entries, in the fixed order images,
        // texts, animations.
        dataOut.writeInt(this.imageElements.size());
        for(TSImageCanvasElementDataObject dO : this.imageElements) {
            dO.encode(dataOut);
        }

        dataOut.writeInt(this.textElements.size());
        for(TextCanvasElementDataObject dO : this.textElements) {
            dO.encode(dataOut);
        }

        dataOut.writeInt(this.animations.size());
        for(AnimationDataObject dO : this.animations) {
            dO.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // Reads field for field in the same order as encode. Reading any value out of order would
        // shift every value after it.
        if(dataIn.readBoolean()) {
            this.backgroundImage = new TSImageCanvasElementDataObject(dataIn);
        }

        this.backgroundColor = new Color4fDataObject(dataIn);
        this.width = dataIn.readFloat();
        this.height = dataIn.readFloat();

        // The count tells how many entries to read. Entries are appended, so decoding into an
        // object that already holds entries would duplicate them.
        int imageElementsSize = dataIn.readInt();
        for(int i = 0; i < imageElementsSize; i++) {
            this.imageElements.add(new TSImageCanvasElementDataObject(dataIn));
        }

        int textElementsSize = dataIn.readInt();
        for(int i = 0; i < textElementsSize; i++) {
            this.textElements.add(new TextCanvasElementDataObject(dataIn));
        }

        int animationsSize = dataIn.readInt();
        for(int i = 0; i < animationsSize; i++) {
            this.animations.add(new AnimationDataObject(dataIn));
        }
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = new WrapperCompountNBT();

        // A missing key stands for "no background image", which matches the contains check in
        // readFromNBT.
        if(this.backgroundImage != null) {
            nbt.put("background_image", this.backgroundImage.createNBT());
        }
        
        nbt.put("background_color", this.backgroundColor.createNBT());
        nbt.putFloat("width", this.width);
        nbt.putFloat("height", this.height);

        // Each list is written under its own key even when empty, so readFromNBT can read all
        // three keys without checks.
        WrapperListNBT imageElementsListNBT = new WrapperListNBT();
        for(TSImageCanvasElementDataObject dO : this.imageElements) {
            imageElementsListNBT.add(dO.createNBT());
        }
        nbt.put("image_elements", imageElementsListNBT);

        WrapperListNBT textElementsListNBT = new WrapperListNBT();
        for(TextCanvasElementDataObject dO : this.textElements) {
            textElementsListNBT.add(dO.createNBT());
        }
        nbt.put("text_elements", textElementsListNBT);

        WrapperListNBT animationListNBT = new WrapperListNBT();
        for(AnimationDataObject dO : this.animations) {
            animationListNBT.add(dO.createNBT());
        }
        nbt.put("animations", animationListNBT);

        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        // The background image is rebuilt only when its key is present. Otherwise the field stays
        // null, as in the binary path.
        if(nbt.contains("background_image")) {
            this.backgroundImage = new TSImageCanvasElementDataObject();
            this.backgroundImage.readFromNBT(nbt.getCompound("background_image"));
        }

        this.backgroundColor = new Color4fDataObject();
        this.backgroundColor.readFromNBT(nbt.getCompound("background_color"));
        this.width = nbt.getFloat("width");
        this.height = nbt.getFloat("height");

        // Each list entry is a compound that is read into a fresh data object and appended in
        // stored order.
        WrapperListNBT imageElementsListNBT = nbt.getList("image_elements");
        for(int i = 0; i < imageElementsListNBT.size(); i++) {
            TSImageCanvasElementDataObject dO = new TSImageCanvasElementDataObject();
            dO.readFromNBT(imageElementsListNBT.getCompound(i));
            this.imageElements.add(dO);
        }

        WrapperListNBT textElementsListNBT = nbt.getList("text_elements");
        for(int i = 0; i < textElementsListNBT.size(); i++) {
            TextCanvasElementDataObject dO = new TextCanvasElementDataObject();
            dO.readFromNBT(textElementsListNBT.getCompound(i));
            this.textElements.add(dO);
        }

        WrapperListNBT animationsListNBT = nbt.getList("animations");
        for(int i = 0; i < animationsListNBT.size(); i++) {
            AnimationDataObject dO = new AnimationDataObject();
            dO.readFromNBT(animationsListNBT.getCompound(i));
            this.animations.add(dO);
        }
    }

    /**
     * Builds a new canvas with the saved size and restores the background. It then rebuilds the
     * image and text elements in their saved order and registers the animations with the canvas's
     * animation player.
     */
    public TSCanvas toCanvas() {
        TSCanvas canvas = new TSCanvas(this.width, this.height);

        if(this.backgroundImage != null) {
            canvas.setBackgroundImage(this.backgroundImage.toCanvasElement());
        }

        canvas.setBackgroundColor(this.backgroundColor.toColor4f());
        // The TreeMap is keyed by saved index, so its values come out in ascending index order no
        // matter which list an element came from. If an image and a text share an index, the text
        // is put later and replaces the image. Example: images at 0 and 2 and a text at 1 give the
        // order image, text, image.
        Map<Integer, TSCanvasElement> allElementsMap = new TreeMap<>();

        for(TSImageCanvasElementDataObject dO : this.imageElements) {
            allElementsMap.put(dO.index, dO.toCanvasElement());
        }

        for(TextCanvasElementDataObject dO : this.textElements) {
            allElementsMap.put(dO.index, dO.toCanvasElement());
        }

        List<TSCanvasElement> elements = new ArrayList<>();
        // Walks the elements in ascending order of their saved index, so gaps in the indices are
        // skipped and no element is dropped.
        for(TSCanvasElement element : allElementsMap.values()) {
            if(element != null) {
                elements.add(element);
            }
        }
        canvas.setElements(elements);

        // Animations are registered one by one, in saved order, through putAnimation.
        for(AnimationDataObject dO : this.animations) {
            canvas.getAnimationPlayer().putAnimation(dO.toAnimation());
        }

        return canvas;
    }
}
