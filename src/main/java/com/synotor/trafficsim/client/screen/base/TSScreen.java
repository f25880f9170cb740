package com.synotor.trafficsim.client.screen.base;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.ScreenState;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringUtil;

import java.util.List;
import java.util.function.Consumer;

/**
 * A WrapperScreen that manages additional data such as the screen state.
 */
public class TSScreen extends WrapperScreen {
    /**
     * New screens start in NORMAL until setScreenState changes it.
     */
    private ScreenState screenState = ScreenState.NORMAL;

    public TSScreen(String title) {
        super(title);
    }

    /**
     * Tries to read an int from text. Uses curValue if unable to, 0 if the text is empty,
     * and clamps the result to the bounds.
     *
     * @param text     The string that should hold an int.
     * @param curValue The current value.
     * @param minVal   The minimum value.
     * @param maxVal   The maximum value.
     * @return The clamped int from the text or curValue if failed
     */
    public static int intFromText(String text, final int curValue, int minVal, int maxVal) {
        // Starts at 0, so empty text gives 0, clamped, rather than curValue. For example, "" with
        // bounds 5..10 gives 5.
        int val = 0;
        if (!text.isEmpty()) {
            // Unparseable text keeps curValue, which is still clamped. For example, "abc" with
            // curValue 20 and bounds 0..10 gives 10.
            if (MathUtil.isInteger(text))
                val = Integer.parseInt(text);
            else
                val = curValue;
        }

        return MathUtil.clamp(val, minVal, maxVal);
    }

    /**
     * Tries to read a float from text. Uses curValue if unable to, 0 if the text is empty,
     * and clamps the result to the bounds.
     *
     * @param text     The string that should hold an float.
     * @param curValue The current value.
     * @param minVal   The minimum value.
     * @param maxVal   The maximum value.
     * @return The clamped float from the text or curValue if failed
     */
    public static float floatFromText(String text, final float curValue, float minVal, float maxVal) {
        // Parsed and clamped as a double, then narrowed, so the result can differ slightly from
        // the typed text.
        return (float) doubleFromText(text, curValue, minVal, maxVal);
    }

    /**
     * Tries to read a double from text. Uses curValue if unable to, 0 if the text is empty,
     * and clamps the result to the bounds.
     *
     * @param text     The string that should hold a double.
     * @param curValue The current value.
     * @param minVal   The minimum value.
     * @param maxVal   The maximum value.
     * @return The clamped double from the text or curValue if failed
     */
    public static double doubleFromText(String text, final double curValue, double minVal, double maxVal) {
        // Same rules as intFromText: empty text gives 0, invalid text keeps curValue, and both are
        // clamped.
        double val = 0;
        if (!text.isEmpty()) {
            if (MathUtil.isDouble(text))
                val = Double.parseDouble(text);
            else
                val = curValue;
        }

        return MathUtil.clamp(val, minVal, maxVal);
    }

    /**
     * Initializes a text field.
     *
     * @param textField The text field to initialize.
     * @param onValueChanged The value responder.
     * @return The initialized text field for chaining.
     */
    protected WrapperTextField initTextField(WrapperTextField textField, Object initialValue, int maxTextLength, Consumer<String> onValueChanged) {
        // initialValue must be non-null. The value is set before the responder is attached, so
        // onValueChanged does not fire for it.
        textField.setValue(initialValue.toString());
        textField.setResponder(onValueChanged);
        textField.setMaxTextLength(maxTextLength);
        return textField;
    }

    /**
     * Renders an image, then renders text wrapped underneath it.
     *
     * @param imgTexture     The image to render.
     * @param imgWidthPixel  The image width in pixels.
     * @param imgHeightPixel The image height in pixels.
     * @param x              The x position to render the image at.
     * @param y              The y position to render the image at.
     * @param maxWidth       The maximum width that the image can render before being scaled down.
     * @param maxHeight      The maximum height that the image can render before being scaled down.
     * @param text           The text to render.
     */
    protected void renderHelpTextWithImage(WrapperResourceLocation imgTexture, float imgWidthPixel, float imgHeightPixel, float x, float y, float maxWidth, float maxHeight, String text) {
        // Only the fitted x and the scale are used. y stays as passed, so the image top sits at
        // the given y.
        float[] xys = RenderUtil.getQuadXYScaleToFit(imgWidthPixel, imgHeightPixel, x, y, maxWidth, maxHeight);
        x = xys[0];
        float scale = xys[2];

        RenderSystem.QUADS.begin(this, RenderMode.TEXTURE);
        RenderSystem.QUADS.draw(this, RenderMode.TEXTURE, RenderProperties.of().texture(imgTexture), RenderUtil.quadVertices(x, y, imgWidthPixel * scale, imgHeightPixel * scale, 0.0f, 0.0f, 1.0f, 1.0f));
        RenderSystem.QUADS.end(this, RenderMode.TEXTURE);


        // Wraps by measured font width so no line is wider than maxWidth.
        List<String> helpText = StringUtil.splitStringKeepAllCharsKeepWords(text, s -> FontSystem.textWidth(s), maxWidth);

        // The text starts 5 pixels below the bottom of the scaled image.
        float curY = y + imgHeightPixel * scale + 5;

        for (String line : helpText) {
            FontSystem.drawString(this, TextBuilder.of(line), TextProperties.of(), x, curY);
            // Adds one pixel of spacing between wrapped lines.
            curY += FontSystem.textHeight() + 1;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public void setScreenState(ScreenState screenState) {
        this.screenState = screenState;
    }

    public ScreenState getScreenState() {
        return screenState;
    }

    public String getScreenStateText() {
        return screenState.getText();
    }
}
