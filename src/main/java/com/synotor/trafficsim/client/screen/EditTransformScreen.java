/*
 * Lets the player adjust a shared Transform in place, using three offset sliders, three rotation
 * sliders, an optional scale field and mirror toggle, and buttons for layout, precision, overlay
 * hiding and typing exact coordinates. Each slider, the scale field and the mirror toggle write
 * straight into the offset object and then call changeListener, while tick hands the same object
 * to tickListener every tick, so callers see edits as they happen. The builder methods (precision
 * presets, scaling, mirroring, listeners) must run before the screen is first initialized, because
 * initialize reads the selected preset and the allow flags. Changing precision calls reinitialize,
 * which rebuilds every widget from the current offset values. updateWidgetStatus then places the
 * widgets.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.SMTransform;
import com.synotor.trafficsim.util.math.Transform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EditTransformScreen extends WrapperScreen {

    private WrapperScreen parent;
    private Transform offset;
    /**
     * Horizontal placement of the control column; the icon is used as the label of the button that
     * cycles it.
     */
    private enum UIPos {

        CENTER(" = "),
        LEFT("=  "),
        RIGHT("  =");

        final String icon;
        UIPos(String icon) {
            this.icon = icon;
        }

        /**
         * Cycles in declaration order and wraps from the last constant back to the first: CENTER
         * to LEFT, LEFT to RIGHT, RIGHT to CENTER.
         */
        public UIPos next() {
            for (int i = 0; i < values().length - 1; i++) {
                if (values()[i] == this) {
                    return values()[i + 1];
                }
            }
            return values()[0];
        }

    }
    /**
     * One precision preset: an offset slider covers minOffset to minOffset + steps * step in
     * increments of step, e.g. Half-Block spans -64 to 64 in 0.5 increments.
     */
    private class PrecisionSettings {

        final String title;
        float minOffset;
        float step;
        int steps;
        PrecisionSettings(String title, float minOffset, int steps, float step) {
            this.title = title;
            this.minOffset = minOffset;
            this.steps = steps;
            this.step = step;
        }

    }
    /**
     * Must hold at least one preset before initialize, since minOffset(), steps(), step() and
     * updateWidgetStatus all index it by selectedPrecisionSettings.
     */
    private List<PrecisionSettings> precisionSettingsList = new ArrayList<>();
    private int selectedPrecisionSettings = 0;
    private WrapperButton precisionTypeButton;

    private static final int SLIDER_HEIGHT = 20;
    private OffsetSlider xOffsetSlider;
    private OffsetSlider yOffsetSlider;
    private OffsetSlider zOffsetSlider;
    private RotationOffsetSlider xRotationSlider;
    private RotationOffsetSlider yRotationSlider;
    private RotationOffsetSlider zRotationSlider;
    private WrapperButton typeOffsetButton;
    private WrapperButton sliderWidthButton;
    private WrapperButton toggleMirroredButton;
    private WrapperTextField scaleTextField;
    private boolean allowScaling = false;
    private boolean allowMirroring = false;
    /**
     * Static, so the chosen layout carries over to later instances of this screen.
     */
    private static UIPos uiPos = UIPos.LEFT;
    private WrapperButton hideOverlayButton;
    private WrapperButton hideOverlayWhenDraggingButton;
    private boolean hideOverlay = false;
    /**
     * Also static and shared between instances, like uiPos.
     */
    private static boolean hideOverlayWhenDragging = false;
    /**
     * True while the overlay was hidden with the button; tick then skips its automatic show and
     * hide rules until the button shows the overlay again.
     */
    private boolean overlayHiddenWithButton = false;
    private Consumer<Transform> changeListener = (offset) -> {};
    private Consumer<Transform> tickListener = (offset) -> {};

    /**
     * Last mouse Y seen in render, kept for isDraggingSlider because tick receives no mouse
     * position.
     */
    private int mouseY;

    public EditTransformScreen(WrapperScreen parent, Transform offset) {
        super("Edit Offset");
        this.parent = parent;
        this.offset = offset;
    }

    @Override
    public void initialize() {
        int sliderGap = 5;
        // Widgets start at x 0 with width 0, and updateWidgetStatus at the end sets their real x
        // and width. The sliders stack downward at y 20, 45, 70, 95, 120 and 145, and the scale
        // field and mirror button share the row at 170.
        int currentY = 20;
        xOffsetSlider = addSlider(0, currentY, 0, SLIDER_HEIGHT, "", 0,
                new OffsetSlider(offset.xOffset, minOffset(), steps(), step()) {
                    @Override
                    public void applyValue() {
                        // getOffsetValue snaps to the preset grid, so the stored value is
                        // minOffset plus a whole number of steps.
                        offset.xOffset = (float) getOffsetValue();
                        changeListener.accept(offset);
                    }
                    @Override
                    public void updateMessage() {
                        setMessage(TextBuilder.of(TextColor.RED).text(getMessage("X Offset: ")).toMCString());
                    }
                });
        currentY += SLIDER_HEIGHT + sliderGap;
        yOffsetSlider = addSlider(0, currentY, 0, SLIDER_HEIGHT, "", 0,
                new OffsetSlider(offset.yOffset, minOffset(), steps(), step()) {
                    @Override
                    public void applyValue() {
                        offset.yOffset = (float) getOffsetValue();
                        changeListener.accept(offset);
                    }
                    @Override
                    public void updateMessage() {
                        setMessage(TextBuilder.of(TextColor.GREEN).text(getMessage("Y Offset: ")).toMCString());
                    }
                });
        currentY += SLIDER_HEIGHT + sliderGap;
        zOffsetSlider = addSlider(0, currentY, 0, SLIDER_HEIGHT, "", 0,
                new OffsetSlider(offset.zOffset, minOffset(), steps(), step()) {
                    @Override
                    public void applyValue() {
                        offset.zOffset = (float) getOffsetValue();
                        changeListener.accept(offset);
                    }
                    @Override
                    public void updateMessage() {
                        setMessage(TextBuilder.of(TextColor.BLUE).text(getMessage("Z Offset: ")).toMCString());
                    }
                });

        currentY += SLIDER_HEIGHT + sliderGap;

        // The current angle in degrees is passed as the value argument, and
        // RotationOffsetSlider.construct divides the slider's value by 360.
        xRotationSlider = addSlider(0, currentY, 0, SLIDER_HEIGHT, "", offset.xRotation,
                new RotationOffsetSlider() {
                    @Override
                    public void applyValue() {
                        offset.xRotation = getRotationValue();
                        changeListener.accept(offset);
                    }
                    @Override
                    public void updateMessage() {
                        setMessage(TextBuilder.of(TextColor.RED).text("X Rotation: " + getRotationValue()).toMCString());
                    }
                });
        currentY += SLIDER_HEIGHT + sliderGap;
        yRotationSlider = addSlider(0, currentY, 0, SLIDER_HEIGHT, "", offset.yRotation,
                new RotationOffsetSlider() {
                    @Override
                    public void applyValue() {
                        offset.yRotation = getRotationValue();
                        changeListener.accept(offset);
                    }
                    @Override
                    public void updateMessage() {
                        setMessage(TextBuilder.of(TextColor.GREEN).text("Y Rotation: " + getRotationValue()).toMCString());
                    }
                });
        currentY += SLIDER_HEIGHT + sliderGap;
        zRotationSlider = addSlider(0, currentY, 0, SLIDER_HEIGHT, "", offset.zRotation,
                new RotationOffsetSlider() {
                    @Override
                    public void applyValue() {
                        offset.zRotation = getRotationValue();
                        changeListener.accept(offset);
                    }
                    @Override
                    public void updateMessage() {
                        setMessage(TextBuilder.of(TextColor.BLUE).text("Z Rotation: " + getRotationValue()).toMCString());
                    }
                });
        currentY += SLIDER_HEIGHT + sliderGap;
        scaleTextField = addTextField(0, currentY, 60, 20, "", new WrapperTextField().setTitle("Scale", 4));
        // Text that does not parse as a float is ignored and the scale stays as it was; otherwise
        // the value is clamped to 0..10, so typing 12 stores 10. The cast requires offset to be an
        // SMTransform.
        scaleTextField.setResponder(text -> {
            if (!MathUtil.isFloat(text)) {
                return;
            }
            ((SMTransform) offset).scale = MathUtil.clamp(Float.parseFloat(text), 0, 10);
            changeListener.accept(offset);
        });
        scaleTextField.setMaxTextLength(8);
        // Prefilled, rounded to two decimals, only when scaling is allowed; otherwise
        // updateWidgetStatus keeps the field hidden.
        if (allowScaling) {
            scaleTextField.setValue("" + MathUtil.round(((SMTransform) offset).scale, 2));
        }

        // Shares the scale field's row, and updateWidgetStatus places it after the field when both
        // are shown. Flipping mirroredVertically also requires offset to be an SMTransform.
        toggleMirroredButton = addButton(0, currentY, 60, 20, "", new WrapperButton(), () -> {
            ((SMTransform) offset).mirroredVertically = !((SMTransform) offset).mirroredVertically;
            updateWidgetStatus();
            changeListener.accept(offset);
        });

        // Anchored 5 pixels from the bottom-right corner. Recording that the button hid the
        // overlay stops tick from showing it again automatically.
        hideOverlayButton = addButton(getWidth() - 40 - 5, getHeight() - 20 - 5, 40, 20, "", new WrapperButton(), () -> {
            setHideOverlay(!hideOverlay);
            overlayHiddenWithButton = hideOverlay;
        });

        // Sits 5 pixels left of the hide button. The static flag it toggles makes tick hide the
        // overlay while a slider is being dragged.
        hideOverlayWhenDraggingButton = addButton(hideOverlayButton.getX() - 105, hideOverlayButton.getY(), 100,
                hideOverlayButton.getHeight(), "Drag Hide: " + hideOverlayWhenDragging, new WrapperButton(), () -> {
           hideOverlayWhenDragging = !hideOverlayWhenDragging;
           hideOverlayWhenDraggingButton.setMessage("Drag Hide: " + hideOverlayWhenDragging);
        });

        sliderWidthButton = addButton(5, getHeight() - 20 - 5, 20, 20, "", new WrapperButton(), () -> {
            uiPos = uiPos.next();
            updateWidgetStatus();
        });

        // Steps to the next preset and wraps to the first after the last, then rebuilds all
        // widgets so the offset sliders take the new range.
        precisionTypeButton = addButton(sliderWidthButton.getX2() + 5, sliderWidthButton.getY(), 60, 20, "",
                new WrapperButton(), () -> {
            selectedPrecisionSettings++;
            if (selectedPrecisionSettings >= precisionSettingsList.size()) {
                selectedPrecisionSettings = 0;
            }
            reinitialize();
        });

        typeOffsetButton = addButton(precisionTypeButton.getX2() + 5, precisionTypeButton.getY(), 60, 20,
                TextBuilder.of(TextColor.YELLOW).text("Custom").toMCString(), new WrapperButton(), () -> {
            // Opens a screen for entering exact coordinates, seeded with the current offsets, and
            // writes its result back into this.offset because the lambda parameter shadows the
            // field. Rotation, scale and mirroring are left unchanged.
            ClientHelper.setScreen(new CreateLocationScreen<>(this, new Vector3d(offset.xOffset, offset.yOffset, offset.zOffset), offset -> {
                this.offset.xOffset = (float) offset.x;
                this.offset.yOffset = (float) offset.y;
                this.offset.zOffset = (float) offset.z;
            }));
        });

        // Must run after every widget exists, as it labels and positions them; the listener call
        // then reports the starting transform once.
        updateWidgetStatus();
        changeListener.accept(offset);
    }

    /**
     * Relabels the buttons from the current state and lays out the sliders and the optional scale
     * and mirror row for the chosen UIPos. Only x, width and visibility change here; y positions
     * stay as initialize set them.
     */
    private void updateWidgetStatus() {
        hideOverlayButton.setMessage(hideOverlay ? "Hidden" : "Shown");
        if (allowMirroring)
            toggleMirroredButton.setMessage(((SMTransform) offset).mirroredVertically ? "Mirrored" : "Normal");
        sliderWidthButton.setMessage(uiPos.icon);
        precisionTypeButton.setMessage(precisionSettingsList.get(selectedPrecisionSettings).title);
        int x = 0;
        int extraWidgetAmount = 0;
        if (allowScaling)
            extraWidgetAmount++;
        if (allowMirroring)
            extraWidgetAmount++;
        int width;
        // For a 400-pixel-wide screen, LEFT gives width 150 at x 10, CENTER gives width 300 at x
        // 50, and RIGHT gives width 150 at x 240, leaving 10 pixels to the right edge.
        if (uiPos == UIPos.LEFT) {
            width = getWidth() / 2 - 50;
            x = 10;
        } else if (uiPos == UIPos.CENTER) {
            width = getWidth() - 100;
            x = 50;
        } else {
            width = getWidth() / 2 - 50;
            x = getWidth() - width - 10;
        }
        int finalX = x;
        forEachSlider(slider -> {
            slider.setVisible(!hideOverlay);
            slider.setX(finalX);
            slider.setWidth(width);
        });
        int widgetGap = 5;
        // Splits the column width, minus a 5-pixel gap between neighbours, among the enabled
        // extras; with both enabled and width 150, 145 pixels are shared by two widgets.
        int widgetWidth = (int) MathUtil.divide(width-(extraWidgetAmount-1)*5, extraWidgetAmount, 0);
        int curX = x;

        if (allowScaling) {
            scaleTextField.setX(curX);
            scaleTextField.setWidth(widgetWidth);
            curX += widgetWidth + widgetGap;
        }

        if (allowMirroring) {
            toggleMirroredButton.setX(curX);
            toggleMirroredButton.setWidth(widgetWidth);
            curX += widgetWidth + widgetGap;
        }

        // Hidden whenever the overlay is hidden or the feature is not enabled, whatever placement
        // was set above.
        toggleMirroredButton.setVisible(!hideOverlay && allowMirroring);
        scaleTextField.setVisible(!hideOverlay && allowScaling);
    }

    /**
     * Visits all six sliders from top to bottom, offsets first.
     */
    private void forEachSlider(Consumer<WrapperSlider> sliderConsumer) {
        WrapperSlider[] array = new WrapperSlider[]{xOffsetSlider, yOffsetSlider, zOffsetSlider, xRotationSlider, yRotationSlider, zRotationSlider};
        for (WrapperSlider slider : array) {
            sliderConsumer.accept(slider);
        }
    }

    private void setHideOverlay(boolean hideOverlay) {
        this.hideOverlay = hideOverlay;
        updateWidgetStatus();
    }

    @Override
    public void tick() {
        // Runs every tick, even while the overlay is hidden with the button.
        tickListener.accept(offset);
        if (overlayHiddenWithButton) return;
        scaleTextField.tick();
        // A hidden overlay reappears once no slider is dragged and Alt is released. Otherwise a
        // shown overlay is hidden while a slider is dragged, if drag hide is on, or while Alt is
        // held.
        if (hideOverlay && !isDraggingSlider() && !isAltKeyPressed()) {
            setHideOverlay(false);
        } else if (hideOverlayWhenDragging && isDraggingSlider() && !hideOverlay) {
            setHideOverlay(true);
        } else if (isAltKeyPressed() && !hideOverlay) {
            setHideOverlay(true);
        }
    }

    private float minOffset() {
        return precisionSettingsList.get(selectedPrecisionSettings).minOffset;
    }

    private int steps() {
        return precisionSettingsList.get(selectedPrecisionSettings).steps;
    }

    private float step() {
        return precisionSettingsList.get(selectedPrecisionSettings).step;
    }

    /**
     * Counts any drag whose last rendered mouse Y is at or above the bottom of the Z rotation
     * slider, which is the lowest slider; X is not checked.
     */
    private boolean isDraggingSlider() {
        if (!isDragging()) return false;
        return mouseY <= zRotationSlider.getY2();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Stored first so that isDraggingSlider sees the latest position on the next tick. The
        // scale field is drawn here explicitly before the superclass renders the rest.
        this.mouseY = mouseY;
        scaleTextField.render(this, mouseX, mouseY, partialTicks);
        RenderSpecific.renderDebugCrosshair(this, getWidth() - 20, 20, 0, 2);
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

    /**
     * Maps a 0..1 slider value onto the preset grid: the value picks a step index from 0 to steps,
     * and the offset is minOffset plus that many steps.
     */
    private class OffsetSlider extends WrapperSlider {
        private final float initValue;
        private final float minValue;
        private final int steps;
        private final float step;

        public OffsetSlider(float initValue, float minValue, int steps, float step) {
            this.initValue = initValue;
            this.minValue = minValue;
            this.steps = steps;
            this.step = step;
        }

        /**
         * For the Half-Pixel preset (min -4, 256 steps of 0.03125, span 8), an initial offset of
         * 1.0 gives (1 - -4) / 8 = 0.625.
         */
        @Override
        public void construct() {
            // Map the initial offset onto the slider's 0..1 range spanning steps * step from minValue
            setValue(1-((((double) steps*step - (initValue-minValue))/((double) steps*step))));
            updateMessage();
        }

        /**
         * Truncates to a whole step: 0.625 * 256 = 160, and -4 + 160 * 0.03125 = 1.0. A value of
         * 1.0 gives step index steps, the top of the range.
         */
        public double getOffsetValue() {
            int currentStep = (int) (getValue() * ((double) steps));
            return minValue + (double) step*currentStep;
        }

        public String getMessage(String prefix) {
            return prefix + getOffsetValue();
        }

        /**
         * Each anonymous subclass in initialize overrides this to write its axis into the offset
         * and notify the listener.
         */
        @Override
        public void applyValue() {};

        @Override
        public void updateMessage() {};

    }

    /**
     * Holds a whole-degree rotation from 0 to 360 as the slider fraction times 360.
     */
    private class RotationOffsetSlider extends WrapperSlider {

        private final double maxValue = 360;

        public RotationOffsetSlider() {}

        @Override
        public void construct() {
            // Converts the starting value from degrees to a fraction, e.g. 90 becomes 0.25.
            setValue(getValue() / maxValue);
            updateMessage();
        }

        public int getRotationValue() {
            // Truncated to an int, so a fraction of 0.251 gives 90.36, which reads as 90.
            return (int) (maxValue * getValue());
        }

        @Override
        public void applyValue() {}

        @Override
        public void updateMessage() {}

        /**
         * Clamps to 0..1, then runs the same write-back and label refresh as a drag, so key
         * presses also update the transform and notify the listener.
         */
        private void setRotationValue(double d) {
            setValue(Math.max(Math.min(1.0, d), 0));
            applyValue();
            updateMessage();
        }

        @Override
        public Boolean keyPressed(int pKeyCode) {
            // Key code 263 lowers and 262 raises the value by one degree (1/360), and other keys
            // change nothing. The method returns false for every key.
            boolean flag = pKeyCode == 263;
            if (flag || pKeyCode == 262) {
                setRotationValue(this.getValue() + (flag ? -1.0D : 1.0D)
                        * 1D /maxValue);
            }
            return false;
        }

    }

    /**
     * Enables the scale field, which then requires offset to be an SMTransform. Call this before
     * the screen is shown, because initialize reads the flag.
     */
    public EditTransformScreen setAllowScaling() {
        this.allowScaling = true;
        return this;
    }

    /**
     * Enables the mirror toggle, with the same SMTransform requirement and timing as
     * setAllowScaling.
     */
    public EditTransformScreen setAllowMirroring() {
        this.allowMirroring = true;
        return this;
    }

    public EditTransformScreen setChangeListener(Consumer<Transform> changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public EditTransformScreen setTickListener(Consumer<Transform> tickListener) {
        this.tickListener = tickListener;
        return this;
    }

    /**
     * Uses one consumer for both the per-change and the per-tick notifications.
     */
    public EditTransformScreen setTickAndChangeListener(Consumer<Transform> listener) {
        this.changeListener = listener;
        this.tickListener = listener;
        return this;
    }

    /**
     * Adds a preset covering -4 to 4 in 256 steps of 0.03125. Presets are cycled in the order they
     * are added, and the first one is selected at the start.
     */
    public EditTransformScreen addHalfPixelPrecision() {
        precisionSettingsList.add(new PrecisionSettings("Half-Pixel", -4f, 256, 0.03125f));
        return this;
    }

    /**
     * Adds a preset covering -64 to 64 in 256 steps of 0.5.
     */
    public EditTransformScreen addHalfBlockPrecision() {
        precisionSettingsList.add(new PrecisionSettings("Half-Block", -64f, 256, .5f));
        return this;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

}
