/*
 * Holds a canvas text element whose raw text can contain codes that StringCodes expands against a
 * ContextProvider. The expanded form is cached in renderText, which stays null until
 * updateRenderText runs. Until then, getRenderText falls back to the raw text. The element also
 * carries colour, shadow and alignment, and it reports its extra editor controls on top of those
 * of the base class.
 */
package com.synotor.trafficsim.simulation.canvas;

import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.util.text.StringCodes;
import com.synotor.trafficsim.util.text.TextAlignment;

public class TextCanvasElement extends TSCanvasElement {

    private String rawText = "New text!";
    private Color4f textColor = new Color4f(1f, 1f, 1f, 1f);
    private boolean shadow = false;
    private TextAlignment textAlignment = TextAlignment.CENTER;
    private String renderText;

    public TextCanvasElement() {
    }

    public TextCanvasElement(String text) {
        this.rawText = text;
    }

    @Override
    public int getButtonsRequired() {
        // Adds two buttons to whatever the base element needs.
        return super.getButtonsRequired() + 2;
    }

    @Override
    public int getTextFieldsRequired() {
        // Adds one text field to the base element's count.
        return super.getTextFieldsRequired() + 1;
    }

    @Override
    public TSCanvasElement copy() {
        TextCanvasElement copy = new TextCanvasElement(this.rawText);
        copy.renderText = this.renderText;
        copy.textAlignment = this.textAlignment;
        copy.shadow = this.shadow;
        // The copy gets its own Color4f built from the four channels rather than sharing this
        // element's colour object.
        copy.textColor = new Color4f(this.textColor.getRed(), this.textColor.getGreen(), this.textColor.getBlue(), this.textColor.getAlpha());

        copy.writeDefaultData(this);
        return copy;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public Color4f getTextColor() {
        return textColor;
    }

    public void setTextColor(Color4f textColor) {
        this.textColor = textColor;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getRenderText() {
        return renderText != null ? renderText : rawText;
    }

    public void setRenderText(String renderText) {
        this.renderText = renderText;
    }

    public boolean updateRenderText(ContextProvider contextProvider) {
        // Before the first update renderText is null, so the raw text stands in as the previous
        // value; e.g. raw "Hi" decoding to "Hi" then reports no change.
        String oldRenderText = renderText == null ? rawText : renderText;
        renderText = StringCodes.decode(rawText, contextProvider);
        // Returns true only when the decoded text differs from what was shown before, so callers
        // can tell whether the element needs redrawing.
        return !oldRenderText.equals(renderText);
    }
}
