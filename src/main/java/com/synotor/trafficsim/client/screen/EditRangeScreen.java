/*
 * Lets the user type a start and an end for an integer range inside maxRange, and hands the result
 * to resultConsumer. Each text field's change handler parses its text into curStart or curEnd,
 * storing null for text that is not an integer or lies outside maxRange. The handler then enables
 * or disables the save button according to isValidRange. The result is delivered only when the
 * save button closes the screen with a valid range; any other close just returns to the parent.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.math.IntRange;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.function.Consumer;

public class EditRangeScreen extends StackedWidgetScreen {

    private final WrapperScreen parent;

    private final IntRange maxRange;

    private final Consumer<IntRange> resultConsumer;

    /**
     * Set only by the save button, so closing by Esc or another path discards the edits.
     */
    private boolean closeButtonPressed = false;
    private String infoText = "";

    private WrapperButton saveAndExitButton;

    /**
     * Null marks field text that failed parsing or the bounds check.
     */
    private Integer curStart;
    private Integer curEnd;

    public EditRangeScreen(WrapperScreen parent, IntRange initRange, IntRange maxRange, Consumer<IntRange> resultConsumer) {
        super("Edit range screen");

        this.parent = parent;

        curStart = initRange.getStart();
        curEnd = initRange.getEnd();
        this.maxRange = maxRange;

        this.resultConsumer = resultConsumer;
    }

    @Override
    public void initialize() {
        super.initialize();

        addTextField(Lang.gui("range.start"), curStart, 5,
                s -> {
                    curStart = intFromTextOrNull(s, maxRange.getStart(), maxRange.getEnd());
                    updateSaveAndExitButton();
                });

        addTextField(Lang.gui("range.end"), curEnd, 5,
                s -> {
                    curEnd = intFromTextOrNull(s, maxRange.getStart(), maxRange.getEnd());
                    updateSaveAndExitButton();
                });

        // Leaves a 10-unit gap between the stacked text fields and the save button.
        curWidgetY += 10;
        saveAndExitButton = addButton(curWidgetX, curWidgetY, widgetWidth, 20, Lang.saveAndExit(), new WrapperButton(), () -> {
            closeButtonPressed = true;
            onClose();
        });
    }

    @Override
    protected void updateWidgetStatus() {
        super.updateWidgetStatus();

        updateSaveAndExitButton();
    }

    private void updateSaveAndExitButton() {
        saveAndExitButton.setActive(isValidRange());
    }

    private boolean isValidRange() {
        // Both ends must be set, in order and inside maxRange; with maxRange 0..100, start 20 and
        // end 10 fail the ordering check, while 10 and 10 pass.
        return curStart != null && curEnd != null && curStart <= curEnd && curStart >= maxRange.getStart() && curEnd <= maxRange.getEnd();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        super.render(mouseX, mouseY, partialTicks);

        if (!infoText.isEmpty()) {
            FontSystem.drawString(this, TextBuilder.of(infoText), TextProperties.of().centered(true), getWidth() / 2, 4.0F);
        }

        // The allowed bounds are drawn on every frame at y 14, below the optional info text at y
        // 4.
        FontSystem.drawString(this, TextBuilder.of(Lang.gui("range.error", maxRange.getStart(), maxRange.getEnd())), TextProperties.of().centered(true), getWidth() / 2, 14.0F);
    }

    @Override
    public void onClose() {
        if (closeButtonPressed && isValidRange()) {
            resultConsumer.accept(IntRange.from(curStart, curEnd));
        }

        ClientHelper.setScreen(parent);
    }

    public EditRangeScreen setInfoText(String infoText) {
        this.infoText = infoText;
        return this;
    }

    /**
     * Reads an int from text, or null if the text holds no int inside minVal..maxVal.
     */
    private static Integer intFromTextOrNull(String text, int minVal, int maxVal) {
        if (!MathUtil.isInteger(text))
            return null;
        int val = Integer.parseInt(text);
        // With bounds 0..100, "150" yields null and "42" yields 42.
        return val >= minVal && val <= maxVal ? val : null;
    }
}
