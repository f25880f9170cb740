/*
 * Adds text content, text colour, a shadow flag and an alignment to the shared element fields, and
 * rebuilds a TextCanvasElement from them. The alignment is kept as a string and parsed back,
 * falling back to CENTER. renderText is written to the binary stream but not to the NBT compound,
 * so after readFromNBT it keeps its prior value, which is null on a fresh object.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas;

import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.canvas.TextCanvasElement;
import com.synotor.trafficsim.util.text.TextAlignment;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Color4fDataObject;

import java.io.IOException;

public class TextCanvasElementDataObject extends TSCanvasElementDataObject {

    @JsonValue(name = "text")
    public String text;
    @JsonValue(name = "text_color")
    public Color4fDataObject textColor;
    @JsonValue(name = "shadow")
    public boolean shadow;
    @JsonValue(name = "alignment")
    public String textAlignment;
    /**
     * Has no JsonValue name and no NBT key. It is carried only by the element constructor and the
     * binary stream.
     */
    public String renderText;

    public TextCanvasElementDataObject() {
    }

    public TextCanvasElementDataObject(TextCanvasElement element, int index) {
        super(element, index);
        this.text = element.getRawText();
        this.textColor = new Color4fDataObject(element.getTextColor());
        this.shadow = element.hasShadow();
        this.renderText = element.getRenderText();
        // Stored as the string form of the enum constant so toCanvasElement can parse it back with
        // valueOf.
        this.textAlignment = element.getTextAlignment().toString();
    }

    public TextCanvasElementDataObject(DataCoder dataIn) throws IOException {
        super(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        super.encode(dataOut);
        // After the shared fields come text, renderText, colour, shadow and alignment, in this
        // order, which decode mirrors.
        dataOut.writeUTF(this.text);
        dataOut.writeUTF(this.renderText);
        this.textColor.encode(dataOut);
        dataOut.writeBoolean(this.shadow);
        dataOut.writeUTF(this.textAlignment);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        super.decode(dataIn);
        this.text = dataIn.readUTF();
        this.renderText = dataIn.readUTF();
        this.textColor = new Color4fDataObject(dataIn);
        this.shadow = dataIn.readBoolean();
        this.textAlignment = dataIn.readUTF();
    }

    @Override
    public WrapperCompountNBT createNBT() {
        WrapperCompountNBT nbt = super.createNBT();
        nbt.putString("text", this.text);
        // The NBT keys "color" and "text_alignment" differ from the JsonValue names "text_color"
        // and "alignment". readFromNBT uses the NBT keys.
        nbt.put("color", this.textColor.createNBT());
        nbt.putBoolean("shadow", this.shadow);
        nbt.putString("text_alignment", this.textAlignment);

        return nbt;
    }

    @Override
    public void readFromNBT(WrapperCompountNBT nbt) {
        super.readFromNBT(nbt);
        this.text = nbt.getString("text");

        this.textColor = new Color4fDataObject();
        this.textColor.readFromNBT(nbt.getCompound("color"));

        this.shadow = nbt.getBoolean("shadow");
        this.textAlignment = nbt.getString("text_alignment");
    }

    @Override
    public TextCanvasElement toCanvasElement() {
        TextCanvasElement element = new TextCanvasElement();
        this.writeCommonData(element);

        element.setRawText(this.text);
        element.setRenderText(this.renderText);
        element.setTextColor(this.textColor.toColor4f());
        element.setShadow(this.shadow);

        // valueOf throws for a string that names no constant, and also for null. The catch then
        // sets CENTER, so a missing or unknown alignment never stops the element from being built.
        try {
            element.setTextAlignment(TextAlignment.valueOf(this.textAlignment));
        }
        catch(Exception ignored) {
            element.setTextAlignment(TextAlignment.CENTER);
        }

        return element;
    }
}
