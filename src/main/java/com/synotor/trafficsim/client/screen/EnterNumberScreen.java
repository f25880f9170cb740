/*
 * Lets the user choose a number between min and max with a slider that snaps to multiples of
 * increment, plus an optional text field for typing the value. Both widgets write into curValue
 * and then update the other widget, with injectingValue set so the other widget's responder
 * returns early. Closing the screen, either through the save button or onClose, restores the
 * parent screen and passes curValue to onComplete.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.function.Consumer;
import java.util.function.Function;

public class EnterNumberScreen extends StackedWidgetScreen {
    private final WrapperScreen parent;
    private WrapperSlider inputSlider;
    private WrapperTextField inputTextField;
    private boolean allowDirectInput = true;

    // Keeps the slider and text field responders from feeding values back into each other
    private boolean injectingValue = false;

    private Function<Double, String> inputTextFieldValueSupplier;

    private final double min, max, increment;
    private double curValue;

    private final Consumer<Double> onComplete;

    private Function<Double, String> messageSupplier = d -> "" + d;

    public EnterNumberScreen(WrapperScreen parent, double curValue, double min, double max, double increment, Consumer<Double> onComplete) {
        super("Number from slider screen");
        this.parent = parent;
        this.curValue = curValue;
        this.min = min;
        this.max = max;
        this.increment = increment;
        this.onComplete = onComplete;

        // Sets the default two-decimal text formatting, which a later setter call can replace.
        setInputTextFieldValueSupplier(2);

        if(min > max)
            throw new IllegalArgumentException("NumberFromSliderScreen failed to initialize! min > max.");
        if(increment == 0)
            throw new IllegalArgumentException("NumberFromSliderScreen failed to initialize! increment == 0.");
    }

    @Override
    public void initialize() {
        super.initialize();

        setWidgetWidthAndCenter((int)(getWidth() / 1.5));

        // Each slider move snaps the value to an increment step and rewrites the text field with
        // the formatted value.
        inputSlider = addSlider(null, () -> messageSupplier.apply(curValue), getSliderProgressFromValue(curValue), newVal -> {
            if(injectingValue)
                return;

            setCurValueFromProg(newVal);
            updateWidgetStatus();

            injectingValue = true;
            inputTextField.setValue(inputTextFieldValueSupplier.apply(curValue));
            injectingValue = false;
        });

        // Text that does not parse as a double is ignored, so curValue keeps the last valid value.
        // A parsed value is clamped and then moves the slider and its label.
        inputTextField = addTextField("", inputTextFieldValueSupplier.apply(curValue), 20, text -> {
            if(injectingValue)
                return;

            if(!MathUtil.isDouble(text))
                return;

            setCurValue(Double.parseDouble(text));

            injectingValue = true;
            inputSlider.setValue(getSliderProgressFromValue(curValue));
            inputSlider.setMessage(messageSupplier.apply(curValue));
            injectingValue = false;
        });

        // The save button is narrower than the slider and text field because the widget width is
        // reset to 80 here.
        setWidgetWidthAndCenter(80);
        curWidgetY += 20;

        addButton(curWidgetX, curWidgetY, widgetWidth, 20, Lang.saveAndExit(), new WrapperButton(), this::onClose);

        updateWidgetStatus();
    }

    @Override
    protected void updateWidgetStatus() {
        super.updateWidgetStatus();

        // Runs at initialization and after every slider move, so the field stays hidden and
        // read-only whenever direct input is disabled.
        inputTextField.setEditable(allowDirectInput);
        inputTextField.setVisible(allowDirectInput);
    }

    private void setCurValueFromProg(double prog) {
        // Progress is mapped to a whole number of steps. For min 0, max 10, increment 2.5 there
        // are 4 steps; progress 0.6 gives round(2.4) = 2, so the value is 5.0.
        double numberIncrements = (max - min) / increment;
        double newVal = min + increment * Math.round(numberIncrements * prog);
        setCurValue(newVal);
    }

    private float getSliderProgressFromValue(double val) {
        // Inverse of the step mapping. For example, with min 0 and max 10, the value 2.5 gives
        // progress 0.25.
        return (float)MathUtil.divide(val - min, max - min, 0);
    }

    private void setCurValue(double newVal) {
        // Typed values outside the range are clamped. Typing 50 with max 10 stores 10 and moves
        // the slider to 10, but the text field keeps showing 50.
        curValue = MathUtil.clamp(newVal, min, max);
    }

    public EnterNumberScreen setMessageSupplier(Function<Double, String> messageSupplier) {
        this.messageSupplier = messageSupplier;
        return this;
    }

    public EnterNumberScreen setInputTextFieldValueSupplier(Function<Double, String> inputTextFieldValueSupplier) {
        this.inputTextFieldValueSupplier = inputTextFieldValueSupplier;
        return this;
    }

    public EnterNumberScreen setInputTextFieldValueSupplier(int decimalPrecision) {
        return setInputTextFieldValueSupplier(val -> {
            return "" + MathUtil.round(val, decimalPrecision);
        });
    }

    public EnterNumberScreen setAllowDirectInput(boolean allowDirectInput) {
        this.allowDirectInput = allowDirectInput;
        return this;
    }

    @Override
    public void onClose() {
        // The parent screen is restored before the callback runs, so onComplete executes with the
        // parent already active.
        ClientHelper.setScreen(parent);
        onComplete.accept(curValue);
    }
}
