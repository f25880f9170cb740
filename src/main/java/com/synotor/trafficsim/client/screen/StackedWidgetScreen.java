/*
 * Base screen that stacks widgets in a single centered column. Each add helper places its widget
 * at curWidgetX and curWidgetY, then moves curWidgetY down by the widget's height plus widgetYGap.
 * Buttons and sliders can have a title supplier drawn to their right on each render; a button's
 * own text comes from a message supplier and is set only by updateWidgetStatus. initialize clears
 * the tracking lists and resets the layout, so a subclass must call it before adding its widgets.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.base.TSScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class StackedWidgetScreen extends TSScreen {

    /**
     * Pairs the supplier for the text drawn beside a button with the supplier for the button's own
     * label.
     */
    protected class ButtonMessage {
        private final Supplier<String> title;
        private final Supplier<String> message;

        protected ButtonMessage(Supplier<String> title, Supplier<String> message) {
            this.title = title;
            this.message = message;
        }
    }

    protected List<WrapperTextField> textFields = new ArrayList<>();
    protected List<WrapperButton> buttons = new ArrayList<>();
    /**
     * Only buttons made by the addButton helper below have an entry here.
     */
    protected Map<WrapperButton, ButtonMessage> buttonMessageSupplierMap = new HashMap<>();
    protected Map<WrapperSlider, Supplier<String>> sliderTitleSupplierMap = new HashMap<>();

    protected int curWidgetX;
    protected int curWidgetY;
    protected int widgetWidth;
    protected int widgetHeight;
    protected int widgetYGap = 5;

    public StackedWidgetScreen(String title) {
        super(title);
    }

    @Override
    public void initialize() {
        textFields.clear();
        buttons.clear();
        buttonMessageSupplierMap.clear();
        sliderTitleSupplierMap.clear();

        // Each build starts the column 25 down with 120 by 15 widgets.
        curWidgetY = 25;
        widgetWidth = 120;
        widgetHeight = 15;

        // Centers the column, e.g. a width of 320 gives x = 160 - 60 = 100.
        curWidgetX = getWidth()/2 - widgetWidth/2;
    }

    @Override
    public void tick() {
        for (WrapperTextField textField : textFields) {
            textField.tick();
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        for (WrapperTextField textField : textFields) {
            textField.render(this, mouseX, mouseY, partialTicks);
        }

        for (WrapperButton button : buttons) {
            ButtonMessage buttonMessage = buttonMessageSupplierMap.get(button);
            if (buttonMessage == null) continue;
            // Titles sit 2 pixels right of the button and 4 down, so they line up with its text.
            FontSystem.drawString(this, TextBuilder.of(buttonMessage.title.get()), TextProperties.of(), button.getX2() + 2, button.getY() + 4);
        }

        sliderTitleSupplierMap.forEach((slider, title) -> FontSystem.drawString(this, TextBuilder.of(title.get()), TextProperties.of(), slider.getX2() + 2, slider.getY() + 4));

        super.render(mouseX, mouseY, partialTicks);
    }

    protected void updateWidgetStatus() {
        for (WrapperButton button : buttons) {
            ButtonMessage buttonMessage = buttonMessageSupplierMap.get(button);
            // Buttons are created with an empty label, so this must run after they are added to
            // show their text.
            if (buttonMessage != null) button.setMessage(buttonMessage.message.get());
        }
    }

    protected WrapperButton addButton(@Nullable Supplier<String> titleSupplier, Supplier<String> messageSupplier, Runnable onPress) {
        WrapperButton button = addButton(curWidgetX, curWidgetY, widgetWidth, widgetHeight,
                "", new WrapperButton(), () -> onPress.run());
        // A null title supplier becomes one that returns an empty string, so render can always
        // call it.
        buttonMessageSupplierMap.put(button, new ButtonMessage(titleSupplier != null ? titleSupplier : () -> "", messageSupplier));

        curWidgetY += button.getHeight() + widgetYGap;

        buttons.add(button);
        return button;
    }

    protected WrapperTextField addTextField(String title, Object initialValue, int maxTextLength, Consumer<String> onValueChanged) {
        WrapperTextField textField = addTextField(curWidgetX, curWidgetY, widgetWidth, widgetHeight,
                "", new WrapperTextField().setTitle(title, 1));
        // Any initial value is shown through its toString.
        textField.setValue(initialValue.toString());
        textField.setResponder(onValueChanged);
        textField.setMaxTextLength(maxTextLength);

        curWidgetY += textField.getHeight() + widgetYGap;

        textFields.add(textField);
        return textField;
    }

    /**
     * The slider shows the message supplier's text, which is read again whenever its value
     * changes; onValueChanged gets the new 0..1 value.
     */
    protected WrapperSlider addSlider(@Nullable Supplier<String> titleSupplier, Supplier<String> messageSupplier, float initialValue, Consumer<Double> onValueChanged) {
        // The slider starts with the message supplier's current text.
        WrapperSlider slider = addSlider(curWidgetX, curWidgetY, widgetWidth, widgetHeight, messageSupplier.get(), initialValue, new WrapperSlider() {
            @Override
            public void updateMessage() {
                setMessage(messageSupplier.get());
            }

            @Override
            public void applyValue() {
                onValueChanged.accept(getValue());
            }
        });
        // A null title supplier draws no title.
        if (titleSupplier != null) sliderTitleSupplierMap.put(slider, titleSupplier);

        curWidgetY += slider.getHeight() + widgetYGap;
        return slider;
    }

    /**
     * Widgets added after this call get the given width and are centered.
     */
    protected void setWidgetWidthAndCenter(int width) {
        widgetWidth = width;
        // Only changes where later widgets go; ones already added keep their place.
        curWidgetX = getWidth()/2 - widgetWidth/2;
    }
}
