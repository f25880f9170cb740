/*
 * Builds a property editor for the selected canvas element from text fields and buttons that the
 * parent screen owns and hands out by index. refreshList binds each widget's responder or press
 * action to the selected element and records a matching update runnable. updatePropertiesWidgets
 * runs those runnables to copy the element's current values back into the widgets. Every element
 * uses fields 0 to 5 and buttons 0 and 1, and text elements also use field 6 and buttons 2 to 4.
 * render hides the widgets of rows that were off screen, and each entry lays out its widgets when
 * drawn.
 */
package com.synotor.trafficsim.client.screen.canvas;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.client.screen.widget.WrapperWidget;
import com.synotor.trafficsim.client.screen.EnterColorScreen;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.client.screen.lists.TSScreenList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TextCanvasElement;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class CanvasElementPropertiesList extends TSScreenList {
    private final EditCanvasScreen parent;
    /**
     * Update runnables, in the order their entries were added. The list is cleared on every
     * refresh so runnables bound to a previous element stop writing into the reused widgets.
     */
    private List<Runnable> propertiesWidgetUpdateList = new ArrayList<>();

    public CanvasElementPropertiesList(EditCanvasScreen screen) {
        super(screen);
        this.parent = screen;
    }

    @Override
    public void refreshList() {
        clearEntries();
        propertiesWidgetUpdateList.clear();
        // With no selection, both the rows and the update list stay empty.
        if (parent.getSelectedElement() == null) {
            return;
        }
        TSCanvasElement element = parent.getSelectedElement();

        // floatFromText turns empty text into 0, keeps the current value for non-numeric text,
        // then clamps. For example, "abc" leaves 12.5 unchanged and "250000" becomes 100000.
        addTextFieldEntry(0, "X", null, 8, (text) -> element.setRawX(TSScreen.floatFromText(text, element.getRawX(), -100000, 100000)), () -> {
            WrapperTextField textField = parent.getPropertiesTextField(0);
            textField.setValue("" + element.getRawX());
        });
        addTextFieldEntry(1, "Y", null, 8, (text) -> element.setRawY(TSScreen.floatFromText(text, element.getRawY(), -100000, 100000)), () -> {
            WrapperTextField textField = parent.getPropertiesTextField(1);
            textField.setValue("" + element.getRawY());
        });
        // The tiny lower bound keeps the size positive. Empty text parses to 0 and is then clamped
        // up to 0.00000001.
        addTextFieldEntry(2, "Width", null, 8, (text) -> element.setRawWidth(TSScreen.floatFromText(text, element.getRawWidth(), 0.00000001f, 100000)), () -> {
            WrapperTextField textField = parent.getPropertiesTextField(2);
            textField.setValue("" + element.getRawWidth());
        });
        addTextFieldEntry(3, "Height", null, 8, (text) -> element.setRawHeight(TSScreen.floatFromText(text, element.getRawHeight(), 0.00000001f, 100000)), () -> {
            WrapperTextField textField = parent.getPropertiesTextField(3);
            textField.setValue("" + element.getRawHeight());
        });
        addTextFieldEntry(4, "Rotation", null, 8, (text) -> element.setRotationDegrees(TSScreen.floatFromText(text, element.getRotationDegrees(), -1000, 1000)), () -> {
            WrapperTextField textField = parent.getPropertiesTextField(4);
            textField.setValue("" + element.getRotationDegrees());
        });
        // Toggle buttons flip the flag and then rerun every update runnable so the label shows the
        // new state.
        addButtonEntry(0, () -> {
            element.setFlipVertically(!element.isFlipVertically());
            updatePropertiesWidgets();
        }, () -> {
            ScaledTextButton button = parent.getPropertiesButton(0);
            button.setScaledText("Flip Vertically: " + (element.isFlipVertically() ? "Yes" : "No"));
        });
        addButtonEntry(1, () -> {
            element.setFlipHorizontally(!element.isFlipHorizontally());
            updatePropertiesWidgets();
        }, () -> {
            ScaledTextButton button = parent.getPropertiesButton(1);
            button.setScaledText("Flip Horizontally: " + (element.isFlipHorizontally() ? "Yes" : "No"));
        });
        // The tag is stored exactly as typed, limited by the lenient filter and 40 characters.
        addTextFieldEntry(5, "Tag", ExeUIProvider.TextField.LENIENT_STRING_FILTER, 40, (text) -> element.setTag(text), () -> {
            WrapperTextField textField = parent.getPropertiesTextField(5);
            textField.setValue("" + element.getTag());
        });

        // element specific properties below
        if (element instanceof TextCanvasElement textElement) {
            // The same input becomes both the raw text and the render text.
            addTextFieldEntry(6, "Text", null, 200, (text) -> {
                textElement.setRawText(text);
                textElement.setRenderText(text);
            }, () -> {
                WrapperTextField textField = parent.getPropertiesTextField(6);
                textField.setValue(textElement.getRawText());
            });
            addButtonEntry(2, () -> {
                textElement.setShadow(!textElement.hasShadow());
                updatePropertiesWidgets();
            }, () -> {
                ScaledTextButton button = parent.getPropertiesButton(2);
                button.setScaledText("Shadow: " + (textElement.hasShadow() ? "On" : "Off"));
            });
            addButtonEntry(3, () -> {
                // Opens a color screen seeded with the current color. Its callback stores the
                // chosen color and refreshes the labels.
                ClientHelper.setScreen(new EnterColorScreen("Text color", parent, false, (color) -> {
                    textElement.setTextColor(color);
                    updatePropertiesWidgets();
                }).withColor(textElement.getTextColor()));
            }, () -> {
                ScaledTextButton button = parent.getPropertiesButton(3);
                button.setScaledText(textElement.getTextColor().toPrettyString(false));
            });
            addButtonEntry(4, () -> {
                textElement.setTextAlignment(textElement.getTextAlignment().nextRight());
                updatePropertiesWidgets();
            }, () -> {
                ScaledTextButton button = parent.getPropertiesButton(4);
                button.setScaledText("Alignment: " + textElement.getTextAlignment().getName());
            });
        }

        // After all bindings exist, one pass fills every widget with the element's current values.
        updatePropertiesWidgets();
    }

    @Override
    public int getRowWidth() {
        // Rows span the full list width.
        return getWidth();
    }

    public void updatePropertiesWidgets() {
        for (Runnable r : propertiesWidgetUpdateList) {
            r.run();
        }
    }

    /**
     * The field is reused by index, so a null filter leaves whatever filter the field already had.
     */
    private void addTextFieldEntry(int index, String title, @Nullable Predicate<String> filter, int maxTextLength, Consumer<String> responder, Runnable onUpdate) {
        WrapperTextField textField = parent.getPropertiesTextField(index);
        textField.setTitle(title, 1);
        if (filter != null) {
            textField.setFilter(filter);
        }
        textField.setResponder(responder);
        textField.setMaxTextLength(maxTextLength);
        propertiesWidgetUpdateList.add(onUpdate);
        addEntry(new CanvasElementPropertiesListEntry("", textField));
    }

    /**
     * Replaces the button's press action, and records its label updater in the same ordered list
     * used by the text fields.
     */
    private void addButtonEntry(int index, Runnable onPress, Runnable onUpdate) {
        ScaledTextButton button = parent.getPropertiesButton(index);
        button.setPressable(onPress);
        propertiesWidgetUpdateList.add(onUpdate);
        addEntry(new CanvasElementPropertiesListEntry("", button));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderDefaultTransparentBackground(0, 0);
        // Hide widgets of entries that are scrolled out of view
        for (int i = 0; i < getSize(); i++) {
            CanvasElementPropertiesListEntry entry = (CanvasElementPropertiesListEntry) getEntry(i);
            // canRender comes from each entry's previous render, because super.render runs after
            // this loop. Entries start with it false, so their widgets stay hidden until first
            // drawn on screen.
            for (WrapperWidget widget : entry.widgets) {
                widget.setVisible(entry.canRender);
            }
        }
        super.render(mouseX, mouseY, partialTicks);
    }

    public final class CanvasElementPropertiesListEntry extends WrapperScreenListEntry {
        private String message;
        private List<WrapperWidget> widgets = new ArrayList<>();
        private boolean canRender;

        public CanvasElementPropertiesListEntry(String message, WrapperWidget... widgets) {
            this.message = message;
            this.widgets.addAll(Arrays.asList(widgets));
        }

        @Override
        public void render(int y, int x) {
            // Only render things currently on the screen
            if (!(CanvasElementPropertiesList.this.getY0() + CanvasElementPropertiesList.this.getHeight() >= y + CanvasElementPropertiesList.this.getItemHeight() && y >= CanvasElementPropertiesList.this.getY0())) {
                // Same full-visibility check as in the element list. A false result hides this
                // row's widgets on the next frame.
                canRender = false;
                return;
            }
            canRender = true;

            // render widgets
            int curX = x + 2;
            // Widgets are placed left to right from 2 pixels in, with 5-pixel gaps. For example,
            // at x 10, widgets of widths 80 and 60 land at 12 and 97.
            for (WrapperWidget widget : widgets) {
                widget.setX(curX);
                widget.setY(y);
                curX += widget.getWidth() + 5; // Leave a gap of 5 pixels between the widgets
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Clicks on the row itself are consumed without any action. The widgets handle their
            // own input.
            return true;
        }
    }
}
