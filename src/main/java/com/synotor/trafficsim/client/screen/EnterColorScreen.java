/*
 * Runs a color picker screen in which RGB text fields, a hex field, an alpha slider with its own
 * text field, a saturation/value field, a hue strip and a random button all edit one shared set of
 * color fields (curRed through curAlpha plus curHex). Any edit goes through syncColor, which
 * derives the other color forms from the one that changed, and updateWidgetStatus then writes the
 * values back into the widgets. Each text responder acts only while its own field is focused, so
 * values that updateWidgetStatus writes into the fields are not read back as user input. Closing
 * the screen always returns to the parent screen, and the chosen color goes to the receiver only
 * after Save. withColor must be called before initialize for the start color to take effect.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.awt.Color;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * Modal picker screen; it is built with the screen to return to and a callback that receives the
 * final color.
 */
public class EnterColorScreen extends WrapperScreen {

    /** Padding between the outside of the slider and the border */
    static final int borderWidth = 3;

    /**
     * Text drawn centered above the right-hand column at the top of the screen.
     */
    private final String infoText;

    /**
     * Screen restored by onClose, whether the user saves or cancels.
     */
    private final WrapperScreen parent;
    /**
     * Called once from onClose, and only when Save was pressed.
     */
    private final Consumer<Color4f> colorReceiver;
    /**
     * When false, the alpha slider is hidden, the alpha text field is not ticked or drawn, and
     * buildColor always uses alpha 1.
     */
    private final boolean withAlpha;
    /**
     * Start color set by withColor; null means the picker starts on opaque white.
     */
    private Color4f initColor;

    // Color values from 0-1
    private float curRed, curGreen, curBlue, curHue, curSaturation, curValue, curAlpha;
    /**
     * Hex form of the RGB color shown in the hex field; a value typed by the user always gets a
     * leading '#'.
     */
    private String curHex;

    private ColorField colorField;
    private HueSlider hueSlider;

    private WrapperTextField hexTextField;
    private WrapperTextField textFieldR;
    private WrapperTextField textFieldG;
    private WrapperTextField textFieldB;
    private WrapperTextField textFieldA;

    private WrapperSlider alphaSlider;
    private WrapperButton randomColorButton;
    private WrapperButton doneButton;
    private WrapperButton cancelButton;

    /**
     * Set only by Save, so Cancel and any other close path discard the edit.
     */
    private boolean doneButtonPressed = false;

    /**
     * The preview box is 30 pixels tall and is centered vertically on the random button.
     */
    private int colorPreviewHeight = 30;
    private int colorPreviewY;

    public EnterColorScreen(String infoText, WrapperScreen parent, boolean withAlpha, Consumer<Color4f> colorReceiver) {
        super("Enter Color");
        this.infoText = infoText;
        this.parent = parent;
        this.colorReceiver = colorReceiver;
        this.withAlpha = withAlpha;
    }

    @Override
    public void initialize() {
        // Layout is recomputed from the current screen size on every initialize call.
        int padding = 10;
        int textFieldWidth = getWidth() / 4;
        int smallPadding = 5;
        int colorFieldWidth = getWidth() / 3;
        int hueSliderWidth = 20;
        // xBorder is half the width left over after the color field with its two borders, the hue
        // strip, the text field column, the random button column and the paddings, so the whole
        // layout is centered. For example, width 400 gives textFieldWidth 100 and colorFieldWidth
        // 133, so xBorder = (400 - 169 - 100 - 25 - 20) / 2 = 43.
        int xBorder = ((getWidth() - (colorFieldWidth + borderWidth * 2 + hueSliderWidth + padding) - textFieldWidth - (20 + smallPadding) - padding * 2) / 2);

        // Color state is seeded only the first time; when initialize runs again (for example after
        // a resize), textFieldR is already set and the color being edited is kept.
        if (textFieldR == null) {
            Color4f startColor = (initColor != null) ? initColor : new Color4f(1F, 1F, 1F, 1F);
            this.curRed = startColor.getRed();
            this.curGreen = startColor.getGreen();
            this.curBlue = startColor.getBlue();
            this.curAlpha = startColor.getAlpha();
            float[] hsv = Color4f.rgbToHsv(curRed, curGreen, curBlue);
            this.curHue = hsv[0];
            this.curSaturation = hsv[1];
            this.curValue = hsv[2];
            this.curHex = Color4f.rgbToHex(curRed, curGreen, curBlue);
        }

        {
            // curX is the left edge of the right-hand column, which holds the text fields, alpha
            // controls and buttons; the random button sits to its right.
            int curX = getWidth() - textFieldWidth - (20 + smallPadding) - xBorder;
            int curY = getHeight() / 2 - 50;

            this.textFieldR = addTextField(curX, curY, textFieldWidth, 20, "",
                    new WrapperTextField().setTitle("Red", 4));
            this.textFieldR.setResponder(text -> {
                if (!this.textFieldR.isFocused()) return;

                // Input is a 0-255 integer scaled to 0-1 and clamped, so "128" gives about 0.502;
                // an empty field counts as 0.
                this.curRed = (text.isEmpty()) ? 0F : MathUtil.clamp(Float.valueOf(text) / 255F, 0F, 1F);
                // Origin 0 means RGB was edited, so HSV and hex are derived from it.
                syncColor(0);
            });
            // Accepts at most three characters that MathUtil.isInteger accepts, or an empty
            // string.
            this.textFieldR.setFilter(text -> !text.equals(this.textFieldR.getValue()) && text.length() <= 3 && (MathUtil.isInteger(text) || text.isEmpty()));

            curY += this.textFieldR.getHeight() + smallPadding;

            this.textFieldG = addTextField(curX, curY, textFieldWidth, this.textFieldR.getHeight(), "",
                    new WrapperTextField().setTitle("Green", 4));
            this.textFieldG.setResponder(text -> {
                if (!this.textFieldG.isFocused()) return;

                this.curGreen = (text.isEmpty()) ? 0F : MathUtil.clamp(Float.valueOf(text) / 255F, 0F, 1F);
                syncColor(0);
            });
            this.textFieldG.setFilter(text -> !text.equals(this.textFieldG.getValue()) && text.length() <= 3 && (MathUtil.isInteger(text) || text.isEmpty()));

            curY += this.textFieldG.getHeight() + smallPadding;

            this.textFieldB = addTextField(curX, curY, textFieldWidth, this.textFieldG.getHeight(), "",
                    new WrapperTextField().setTitle("Blue", 4));
            this.textFieldB.setResponder(text -> {
                if (!this.textFieldB.isFocused()) return;

                this.curBlue = (text.isEmpty()) ? 0F : MathUtil.clamp(Float.valueOf(text) / 255F, 0F, 1F);
                syncColor(0);
            });
            this.textFieldB.setFilter(text -> !text.equals(this.textFieldB.getValue()) && text.length() <= 3 && (MathUtil.isInteger(text) || text.isEmpty()));

            curY += this.textFieldB.getHeight() + smallPadding;

            this.hexTextField = addTextField(curX, curY, textFieldWidth, this.textFieldG.getHeight(), "",
                    new WrapperTextField().setTitle("Hex", 4));
            this.hexTextField.setResponder(text -> {
                if (!this.hexTextField.isFocused()) return;

                // Color.decode throws NumberFormatException for text that is not a valid number,
                // so incomplete or invalid input leaves the current color as it is until the text
                // becomes valid.
                try {
                    String hex = text.startsWith("#") ? text : "#" + text;
                    Color.decode(hex);
                    this.curHex = hex;
                    // Origin 2 rebuilds RGB and HSV from curHex and refreshes every widget.
                    syncColor(2);
                } catch (NumberFormatException ignored) {
                }
            });
            this.hexTextField.setFilter(text -> {
                if (text.equals(this.hexTextField.getValue())) return false;
                // Only letters, digits and '#' are accepted; invalid hex values are rejected by Color.decode in the responder.
                for (char c : text.toCharArray()) {
                    if (!Character.isDigit(c) && !Character.isLetter(c) && c != '#') return false;
                }

                return true;
            });

            curY += this.hexTextField.getHeight() + smallPadding;

            // The slider shares its row with a 40-pixel alpha text field, so it is narrowed by
            // that width plus a gap.
            this.alphaSlider = addSlider(curX, curY, textFieldWidth - smallPadding - 40, 20, "Alpha", 0F,
                    new WrapperSlider() {

                        @Override
                        public void applyValue() {
                            // Dragging the slider writes alpha directly, then updateWidgetStatus
                            // rewrites the alpha text field with the value rounded to two places.
                            EnterColorScreen.this.curAlpha = (float) getValue();
                            EnterColorScreen.this.updateWidgetStatus();
                        }
                    });
            this.textFieldA = addTextField(this.alphaSlider.getX2() + smallPadding, curY, 40, this.alphaSlider.getHeight(), "",
                    new WrapperTextField());
            this.textFieldA.setResponder(text -> {
                if (!this.textFieldA.isFocused()) return;

                // Alpha is typed as a 0-1 decimal and clamped, so "0.5" gives 0.5 and "7" gives 1;
                // the slider is moved to match.
                this.curAlpha = (text.isEmpty()) ? 0F : MathUtil.clamp(Float.valueOf(text), 0F, 1F);
                this.alphaSlider.setValue(this.curAlpha);
            });
            // Allows up to four characters, enough for values such as "0.75".
            this.textFieldA.setFilter(text -> text.length() <= 4 && (text.isEmpty() || MathUtil.isFloat(text)));

            curY += this.alphaSlider.getHeight() + smallPadding;

            // The random button sits to the right of the Red field at a fixed y of 25.
            this.randomColorButton = addButton(this.textFieldR.getX2() + smallPadding, 25, 20, 20, "\u21C4",
                    new WrapperButton(), this::setRandomColor);
            // Centers the taller preview on the button: with button y 25 and height 20,
            // colorPreviewY = 25 - (30 - 20) / 2 = 20.
            this.colorPreviewY = this.randomColorButton.getY() - (this.colorPreviewHeight - this.randomColorButton.getHeight()) / 2;

            // Save and Cancel split the column width between them, with a padding gap, and sit at
            // the bottom of the screen.
            this.doneButton = addButton(curX, getHeight() - 20 - padding, (textFieldWidth - padding / 2) / 2, 20, "Save",
                    new WrapperButton(), () -> {
                        this.doneButtonPressed = true;
                        this.onClose();
                    });

            this.cancelButton = addButton(this.doneButton.getX2() + padding, this.doneButton.getY(), this.doneButton.getWidth(), 20, "Cancel",
                    new WrapperButton(), this::onClose);

            // The color field runs from just below the preview top to just above the Save button
            // bottom, inset by borderWidth so its drawn black frame fits inside that span.
            this.colorField = addSlider(xBorder, this.colorPreviewY + borderWidth, colorFieldWidth, this.doneButton.getY2() - borderWidth - (this.colorPreviewY + borderWidth), "", 0F,
                    new ColorField());
            // Offsetting by padding plus both frames' widths keeps the hue strip's 3-pixel frame
            // from overlapping the color field's frame.
            this.hueSlider = addSlider(this.colorField.getX2() + padding + borderWidth * 2, this.colorField.getY(), hueSliderWidth, this.colorField.getHeight(), "", 0F,
                    new HueSlider());
        }

        // Fills every widget from the current color once they all exist.
        updateWidgetStatus();
    }

    /**
     * Derives the other color forms from the one just edited: 0 is RGB, 1 is HSV and 2 is hex.
     * Other values do nothing.
     */
    private void syncColor(int origin) {
        if (origin == 0) {
            float[] hsv = Color4f.rgbToHsv(this.curRed, this.curGreen, this.curBlue);
            this.curHue = hsv[0];
            this.curSaturation = hsv[1];
            this.curValue = hsv[2];
            this.curHex = Color4f.rgbToHex(this.curRed, this.curGreen, this.curBlue);
        } else if (origin == 1) {
            // Origin 1 comes from the color field or hue strip, which set HSV directly; RGB and
            // hex follow from it.
            float[] rgb = Color4f.hsvToRgb(this.curHue, this.curSaturation, this.curValue);
            this.curRed = rgb[0];
            this.curGreen = rgb[1];
            this.curBlue = rgb[2];
            this.curHex = Color4f.rgbToHex(curRed, curGreen, curBlue);

            updateWidgetStatus();
        } else if (origin == 2) {
            float[] rgb = Color4f.hexToRgb(this.curHex);
            this.curRed = rgb[0];
            this.curGreen = rgb[1];
            this.curBlue = rgb[2];
            float[] hsv = Color4f.rgbToHsv(this.curRed, this.curGreen, this.curBlue);
            this.curHue = hsv[0];
            this.curSaturation = hsv[1];
            this.curValue = hsv[2];

            updateWidgetStatus();
        }
    }

    /**
     * Pushes the shared state into the widgets. RGB is truncated to an integer, so 0.502 * 255 =
     * 128.01 shows as "128". Requires that initialize has created every widget.
     */
    private void updateWidgetStatus() {
        this.textFieldR.setValue("" + (int) (this.curRed * 255));
        this.textFieldG.setValue("" + (int) (this.curGreen * 255));
        this.textFieldB.setValue("" + (int) (this.curBlue * 255));
        this.alphaSlider.setValue(this.curAlpha);
        // Visibility is reapplied on each refresh, so a screen built without alpha keeps its
        // slider hidden.
        this.alphaSlider.setVisible(this.withAlpha);
        this.textFieldA.setValue("" + MathUtil.round(this.curAlpha, 2));
        this.hexTextField.setValue(this.curHex);
    }

    /**
     * Picks a random RGB color, resets alpha to fully opaque and derives HSV and hex the same way
     * origin 0 does, then refreshes the widgets.
     */
    private void setRandomColor() {
        Color4f color = Color4f.random();
        this.curRed = color.getRed();
        this.curGreen = color.getGreen();
        this.curBlue = color.getBlue();
        this.curAlpha = 1F;
        float[] hsv = Color4f.rgbToHsv(this.curRed, this.curGreen, this.curBlue);
        this.curHue = hsv[0];
        this.curSaturation = hsv[1];
        this.curValue = hsv[2];
        this.curHex = Color4f.rgbToHex(this.curRed, this.curGreen, this.curBlue);

        updateWidgetStatus();
    }

    /**
     * Ticks each text field; the alpha field is skipped when alpha is not used.
     */
    @Override
    public void tick() {
        textFieldR.tick();
        textFieldG.tick();
        textFieldB.tick();
        hexTextField.tick();
        if (this.withAlpha) textFieldA.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The preview is drawn before super.render, so widgets drawn after it appear on top.
        renderBackground();

        renderColorPreview();

        super.render(mouseX, mouseY, partialTicks);
        // The info text is centered over the right-hand column at y 5.
        FontSystem.drawString(this, TextBuilder.of(infoText), TextProperties.of().centered(true),
                this.textFieldR.getX() + this.textFieldR.getWidth() / 2, 5);
        // The text fields are drawn here, after the info text.
        textFieldR.render(this, mouseX, mouseY, partialTicks);
        textFieldG.render(this, mouseX, mouseY, partialTicks);
        textFieldB.render(this, mouseX, mouseY, partialTicks);
        hexTextField.render(this, mouseX, mouseY, partialTicks);
        if (this.withAlpha) textFieldA.render(this, mouseX, mouseY, partialTicks);
    }

    /**
     * Draws the current color, including alpha, as a box the width of the Red field with a 2-pixel
     * black outline.
     */
    private void renderColorPreview() {
        RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
        int colorPreviewWidth = this.textFieldR.getWidth();
        int colorPreviewX = this.textFieldR.getX();
        // This local width of 2 shadows the class's 3-pixel borderWidth and is used only for the
        // preview.
        int borderWidth = 2;
        // The fill is inset by the outline width so the outline frames it instead of covering it.
        RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR,
                RenderProperties.of(buildColor()),
                new Vertex(colorPreviewX + borderWidth, this.colorPreviewY + borderWidth, 0F),
                new Vertex(colorPreviewX + borderWidth, this.colorPreviewY + this.colorPreviewHeight - borderWidth, 0F),
                new Vertex(colorPreviewX + colorPreviewWidth - borderWidth, this.colorPreviewY + this.colorPreviewHeight - borderWidth, 0F),
                new Vertex(colorPreviewX + colorPreviewWidth - borderWidth, this.colorPreviewY + borderWidth, 0F));
        RenderUtil.renderOutline(this, colorPreviewX, this.colorPreviewY, colorPreviewWidth, this.colorPreviewHeight, borderWidth, new Color4f(0F, 0F, 0F, 1F));
        RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the parent screen before handing the color to the receiver.
        ClientHelper.setScreen(parent);
        if (this.doneButtonPressed) {
            this.colorReceiver.accept(buildColor());
        }
    }

    /**
     * Alpha is forced to 1 when the screen was opened without alpha.
     */
    private Color4f buildColor() {
        return new Color4f(this.curRed, this.curGreen, this.curBlue, this.withAlpha ? this.curAlpha : 1F);
    }

    private Color4f colorFromHue() {
        // Uses the hue at full saturation and full value as the corner color of the field's
        // gradient.
        float[] rgb = Color4f.hsvToRgb(this.curHue, 1, 1F);
        return new Color4f(rgb[0], rgb[1], rgb[2], 1F);
    }

    /**
     * Seeds the start color and returns this for chaining; it only takes effect if called before
     * the first initialize.
     */
    public EnterColorScreen withColor(Color4f color) {
        initColor = color;
        return this;
    }

    /**
     * Two-dimensional picker where horizontal position sets saturation and vertical position sets
     * value; it only reuses the slider widget's bounds and events.
     */
    private class ColorField extends WrapperSlider {

        /**
         * Where the last mouse press happened; drags move the picker only when that press was
         * inside the field.
         */
        private Vector3d initialClickLoc = null;

        @Override
        @Nullable
        public Boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            // Without this check, a drag that started on another widget would repaint the color as
            // the mouse crossed the field.
            if (this.initialClickLoc == null || !WrapperScreen.isMouseOver(this, this.initialClickLoc.x, this.initialClickLoc.y)) return false;
            setColorFromMouse(mouseX, mouseY);
            return true;
        }

        @Override
        @Nullable
        public Boolean mouseClicked(double mouseX, double mouseY, int button) {
            // The press position is stored even when it is outside the field, so a later drag from
            // there is ignored.
            this.initialClickLoc = new Vector3d(mouseX, mouseY, 0.0);
            if (!WrapperScreen.isMouseOver(this, mouseX, mouseY)) return false;
            setColorFromMouse(mouseX, mouseY);
            return true;
        }

        @Override
        @Nullable
        public Boolean mouseReleased(double mouseX, double mouseY, int button) {
            // Releases are not consumed here.
            return false;
        }

        /**
         * The mouse is clamped to the field, so dragging past an edge pins the value at 0 or 1.
         * Saturation grows left to right and value falls top to bottom; for example, 25 pixels in
         * from the left and 10 down on a 100 by 200 field gives saturation 0.25 and value 0.95.
         */
        void setColorFromMouse(double mouseX, double mouseY) {
            double xPos = MathUtil.clamp(mouseX, getX(), getX2());
            EnterColorScreen.this.curSaturation = (float) (xPos - getX()) / getWidth();
            double yPos = MathUtil.clamp(mouseY, getY(), getY2());
            EnterColorScreen.this.curValue = 1F - (float) (yPos - getY()) / getHeight();
            // Origin 1 turns the new HSV into RGB and hex and refreshes the widgets.
            syncColor(1);
        }

        @Override
        public void render(int mouseX, int mouseY, float partialTicks) {
            RenderSystem.QUADS.begin(EnterColorScreen.this, RenderMode.COLOR);
            // Black frame that extends borderWidth pixels past the field on every side.
            RenderSystem.QUADS.draw(EnterColorScreen.this, RenderMode.COLOR,
                    RenderProperties.of(new Color4f(0, 0, 0, 1)),
                    new Vertex(getX() - borderWidth, getY() - borderWidth, 0F),
                    new Vertex(getX() - borderWidth, getY2() + borderWidth, 0F),
                    new Vertex(getX2() + borderWidth, getY2() + borderWidth, 0F),
                    new Vertex(getX2() + borderWidth, getY() - borderWidth, 0F));

            // Corner colors match setColorFromMouse: white at top left, black along the bottom,
            // and the full hue at top right.
            RenderUtil.renderGradientQuad(EnterColorScreen.this, new Vertex(getX(), getY(), 0F),
                    new Color4f(1, 1, 1, 1), new Vertex(getX(), getY2(), 0F), new Color4f(0, 0, 0, 1),
                    new Vertex(getX2(), getY2(), 0F), new Color4f(0, 0, 0, 1), new Vertex(getX2(), getY(), 0F),
                    colorFromHue());


            /* Render slider selector */
            float pickerSize = 2F;
            float pickerBorder = 1F;
            // The picker is placed from the current saturation and value and clamped so its
            // 1-pixel outline stays inside the field.
            float pickerX = MathUtil.clamp(pickerSize / 2F + getX() + getWidth() * curSaturation, getX() + pickerBorder, getX2() - pickerSize / 2F - pickerBorder);
            float pickerY = MathUtil.clamp(pickerSize / 2F + getY() + getHeight() * (1 - curValue), getY() + pickerBorder, getY2() - pickerSize / 2F - pickerBorder);

            // Black outline quad drawn first, then the white 2-pixel center on top of it.
            RenderSystem.QUADS.draw(EnterColorScreen.this, RenderMode.COLOR,
                    RenderProperties.of(new Color4f(0, 0, 0, 1)),
                    new Vertex(pickerX - pickerBorder, pickerY - pickerBorder, 0F),
                    new Vertex(pickerX - pickerBorder, pickerY + pickerSize + pickerBorder, 0F),
                    new Vertex(pickerX + pickerSize + pickerBorder, pickerY + pickerSize + pickerBorder, 0F),
                    new Vertex(pickerX + pickerSize + pickerBorder, pickerY - pickerBorder, 0F));
            RenderSystem.QUADS.draw(EnterColorScreen.this, RenderMode.COLOR,
                    RenderProperties.of(new Color4f(1, 1, 1, 1)),
                    new Vertex(pickerX, pickerY, 0F),
                    new Vertex(pickerX, pickerY + pickerSize, 0F),
                    new Vertex(pickerX + pickerSize, pickerY + pickerSize, 0F),
                    new Vertex(pickerX + pickerSize, pickerY, 0F));
            RenderSystem.QUADS.end(EnterColorScreen.this, RenderMode.COLOR);
        }
    }

    /**
     * Vertical hue strip where distance from the top sets the hue; it only reuses the slider
     * widget's bounds and events.
     */
    private class HueSlider extends WrapperSlider {

        /**
         * Press position used, as in ColorField, to limit drags to those that began inside the
         * strip.
         */
        private Vector3d initialClickLoc = null;

        @Override
        @Nullable
        public Boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (this.initialClickLoc == null || !WrapperScreen.isMouseOver(this, this.initialClickLoc.x, this.initialClickLoc.y))
                return false;
            setHue(mouseY);
            return true;
        }

        @Override
        @Nullable
        public Boolean mouseClicked(double mouseX, double mouseY, int button) {
            this.initialClickLoc = new Vector3d(mouseX, mouseY, 0.0);
            if (!WrapperScreen.isMouseOver(this, mouseX, mouseY)) return false;
            setHue(mouseY);
            return true;
        }

        /**
         * Clamped mouse y becomes a 0-1 hue measured from the top; 75 pixels down on a 300-pixel
         * strip gives 0.25.
         */
        void setHue(double mouseY) {
            double yPos = MathUtil.clamp(mouseY, getY(), getY2());
            EnterColorScreen.this.curHue = (float) (yPos - getY()) / getHeight();
            syncColor(1);
        }

        @Override
        @Nullable
        public Boolean mouseReleased(double mouseX, double mouseY, int button) {
            return false;
        }

        @Override
        public void render(int mouseX, int mouseY, float partialTicks) {

            RenderSystem.QUADS.begin(EnterColorScreen.this, RenderMode.COLOR);
            // Black frame extending borderWidth past the strip, drawn in its own batch before the
            // gradients.
            RenderSystem.QUADS.draw(EnterColorScreen.this, RenderMode.COLOR,
                    RenderProperties.of(new Color4f(0, 0, 0, 1)),
                    new Vertex(getX() - borderWidth, getY() - borderWidth, 0F),
                    new Vertex(getX() - borderWidth, getY2() + borderWidth, 0F),
                    new Vertex(getX2() + borderWidth, getY2() + borderWidth, 0F),
                    new Vertex(getX2() + borderWidth, getY() - borderWidth, 0F));
            RenderSystem.QUADS.end(EnterColorScreen.this, RenderMode.COLOR);

            // Three equal segments blend red to green, green to blue, and blue back to red, so the
            // top and bottom of the strip are both red.
            float segmentHeight = getHeight() / 3F;
            float curY = getY();
            Color4f[] colors = {new Color4f(1, 0, 0, 1), new Color4f(0, 1, 0, 1), new Color4f(0, 0, 1, 1), new Color4f(1, 0, 0, 1)};
            for (int i = 0; i < 3; i++) {
                RenderUtil.renderGradientQuad(EnterColorScreen.this, new Vertex(getX(), curY, 0F), colors[i],
                        new Vertex(getX(), curY + segmentHeight, 0F), colors[i + 1],
                        new Vertex(getX2(), curY + segmentHeight, 0F), colors[i + 1],
                        new Vertex(getX2(), curY, 0F), colors[i]);
                curY += segmentHeight;
            }

            /* Render slider selector */
            float sliderHeight = 1F;
            float sliderBorder = 1F;
            // The selector follows curHue and is clamped so its outline stays within the strip.
            float sliderYPos = MathUtil.clamp(getY() + curHue * getHeight(), getY() + sliderBorder, getY2() - sliderHeight - sliderBorder);

            RenderSystem.QUADS.begin(EnterColorScreen.this, RenderMode.COLOR);
            RenderSystem.QUADS.draw(EnterColorScreen.this, RenderMode.COLOR,
                    RenderProperties.of(new Color4f(0, 0, 0, 1)),
                    new Vertex(getX(), sliderYPos - sliderBorder, 0F),
                    new Vertex(getX(), sliderYPos + sliderHeight + sliderBorder, 0F),
                    new Vertex(getX2(), sliderYPos + sliderHeight + sliderBorder, 0F),
                    new Vertex(getX2(), sliderYPos - sliderHeight, 0F));
            // White line one pixel tall on top of the black outline drawn just before it.
            RenderSystem.QUADS.draw(EnterColorScreen.this, RenderMode.COLOR,
                    RenderProperties.of(TSColors.WHITE),
                    new Vertex(getX(), sliderYPos, 0F),
                    new Vertex(getX(), sliderYPos + sliderHeight, 0F),
                    new Vertex(getX2(), sliderYPos + sliderHeight, 0F),
                    new Vertex(getX2(), sliderYPos, 0F));
            RenderSystem.QUADS.end(EnterColorScreen.this, RenderMode.COLOR);
        }
    }
}
