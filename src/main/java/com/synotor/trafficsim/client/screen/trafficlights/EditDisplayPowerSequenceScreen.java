/*
 * Provides a screen for editing a display power sequence, a list of integers where the magnitude
 * is a duration in ticks and a negative value is shown as "Off". A list widget shows the entries
 * and calls back into move, copy, remove and select, while a duration field, an on/off toggle and
 * an add button change the selected entry. Every change marks the sequence as changed and
 * refreshes the widgets through updateWidgetStatus. A square preview of the canvas on the left is
 * drawn only on ticks where the sequence reports itself on. When there is no canvas, a yellow
 * placeholder is created for it.
 */
package com.synotor.trafficsim.client.screen.trafficlights;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.lists.DisplayPowerSequenceList;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import javax.annotation.Nullable;

public class EditDisplayPowerSequenceScreen extends WrapperScreen {

    private DisplayPowerSequenceList sequenceList;

    private WrapperTextField durationTextField;
    private WrapperButton toggleOnOffButton, addSequencePartButton, toggleShowDisplayButton;
    private boolean showDisplay = true;

    private final DisplayPowerSequence sequence;
    /**
     * May be null on entry; renderDisplay then creates a 20 by 20 placeholder and keeps it for
     * later frames.
     */
    @Nullable
    private TSCanvas canvas;

    private final WrapperScreen parent;

    /**
     * -1 means no entry is selected.
     */
    private int selectedPartIndex = -1;

    public EditDisplayPowerSequenceScreen(WrapperScreen parent, DisplayPowerSequence sequence, @Nullable TSCanvas canvas) {
        super("Edit Display Power Sequence");
        this.parent = parent;
        this.sequence = sequence;
        this.canvas = canvas;
    }

    @Override
    public void initialize() {
        // The list fills the area from one third of the screen width to 10 pixels from the right
        // edge, and the preview uses the space on its left.
        sequenceList = addList(20, getHeight() - 30, getWidth() / 3, getWidth() - 10, 30,
                new DisplayPowerSequenceList(this));

        durationTextField = addTextField(sequenceList.getX0() + 1, sequenceList.getY1() + 5,
                sequenceList.getWidth() - 70, 18, "",
                new WrapperTextField().setPlaceHolder("Duration ticks"));
        durationTextField.setResponder(text -> {
            int selectedPart = getSelectedPart();
            // getSelectedPart returns 0 when there is no selection, and stored entries are never
            // 0, so 0 means nothing to edit. Text that is not an integer is ignored.
            if (selectedPart == 0 || !MathUtil.isInteger(text)) return;
            // The typed value is clamped to 1 through 10000 and the entry keeps its on/off sign;
            // typing 50000 into an off entry stores -10000.
            int value = MathUtil.clamp(Integer.parseInt(text), 1, 10000)
                    * (sequence.isEntryOn(selectedPartIndex) ? 1 : -1);
            sequence.getSequence().set(selectedPartIndex, value);
            sequence.setChanged();
        });

        toggleOnOffButton = addButton(durationTextField.getX2() + 3, durationTextField.getY() - 1, 20, 20, "",
                new WrapperButton(), () -> {
                    int selectedPart = getSelectedPart();
                    if (selectedPart == 0) return;
                    // Negating the entry switches between on and off and keeps the duration.
                    sequence.getSequence().set(selectedPartIndex, -selectedPart);
                    sequence.setChanged();
                    updateWidgetStatus();
                });

        addSequencePartButton = addButton(getWidth() - 29, toggleOnOffButton.getY(), 20, 20, "+",
                new WrapperButton(), this::addSequencePart);

        toggleShowDisplayButton = addButton(3, getHeight() - 23, 40, 20, "",
                new WrapperButton(), () -> {
                    showDisplay = !showDisplay;
                    updateWidgetStatus();
                });

        // Called last so that every widget it reads or updates already exists.
        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        int selectedValue = getSelectedPart();
        durationTextField.setEditable(selectedPartIndex != -1);
        // The field shows the duration without its sign, and it is emptied when nothing is
        // selected.
        durationTextField.setValue(selectedValue != 0 ? "" + Math.abs(selectedValue) : "");
        if (selectedPartIndex != -1) {
            toggleOnOffButton.setActive(true);
            toggleOnOffButton.setMessage(selectedValue < 0 ? "Off" : "On");
        } else {
            toggleOnOffButton.setActive(false);
            toggleOnOffButton.setMessage("/");
        }
        toggleShowDisplayButton.setMessage(!showDisplay ? "Hidden" : "Shown");
    }

    public void moveSequencePart(int index, int dir) {
        // The target index is clamped to the list bounds, so moving the first entry up or the last
        // one down puts it back where it was. Removing the entry before inserting it keeps the
        // clamped index valid: with three entries, moving index 1 down gives 2, which appends
        // after the removal.
        int newIndex = MathUtil.clamp(index + dir, 0, sequence.getSequence().size() - 1);
        int part = sequence.getSequence().get(index);
        sequence.getSequence().remove(index);
        sequence.getSequence().add(newIndex, part);
        sequence.setChanged();
        selectPart(newIndex);
        sequenceList.refreshList();
    }

    public void copySequencePart(int index) {
        if (sequence.getSequence().size() <= index) return;
        int sequencePart = sequence.getSequence().get(index);
        // The copy goes directly after the original and becomes the selection.
        sequence.getSequence().add(index + 1, sequencePart);
        sequence.setChanged();
        selectPart(index + 1);
        sequenceList.refreshList();
    }

    public void removeSequencePart(int index) {
        if (sequence.getSequence().size() <= index) return;
        sequence.getSequence().remove(index);
        sequence.setChanged();
        // The selection is cleared because removing an entry shifts the indices of all later
        // entries.
        selectPart(-1);
        sequenceList.refreshList();
    }

    public void addSequencePart() {
        // New entries last 20 ticks and are positive, so they show as "On".
        sequence.getSequence().add(20);
        sequence.setChanged();
        selectPart(sequence.getSequence().size() - 1);
        sequenceList.refreshList();
    }

    public int getSelectedPart() {
        if (selectedPartIndex < 0 || selectedPartIndex >= sequence.getSequence().size()) return 0;
        return sequence.getSequence().get(selectedPartIndex);
    }

    public void selectPart(int index) {
        // -1 clears the selection; any other out-of-range index is ignored and leaves the current
        // selection in place.
        if (index != -1 && (index < 0 || index >= sequence.getSequence().size())) return;
        selectedPartIndex = index;
        updateWidgetStatus();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        if (showDisplay) renderDisplay();
        durationTextField.render(this, mouseX, mouseY, partialTicks);
        sequenceList.render(mouseX, mouseY, partialTicks);

        FontSystem.drawString(this, TextBuilder.of("Configure the display on/off sequence"), TextProperties.of()
                .centered(true), sequenceList.getX0() + sequenceList.getWidth() / 2,  sequenceList.getY0() - 15);
        // Drawn after the preview, the text field, the list and the heading, so the buttons appear
        // on top.
        super.render(mouseX, mouseY, partialTicks);
    }

    private void renderDisplay() {
        // The client tick remainder for the sequence's total duration plus one decides whether the
        // preview is visible in this frame, so it blinks in step with the sequence.
        if (!sequence.isOnAtTick(OnClientTick.getTickerRemainder(sequence.getDurationTicks() + 1))) return;
        if (canvas == null) {
            canvas = new TSCanvas(20.0F, 20.0F);
            canvas.setBackgroundColor(TSColors.BRIGHT_YELLOW);
        }
        int canvasMaxWidth = sequenceList.getX0() - 20;
        // The preview is a square as wide as the space to the left of the list, centred
        // vertically.
        RenderUtil.renderCanvasInScreen(this, canvas, 10, (getHeight() - canvasMaxWidth) / 2, canvasMaxWidth,
                canvasMaxWidth, ClientHelper.getPartialTicks());
    }

    public int getSelectedPartIndex() {
        return selectedPartIndex;
    }

    public DisplayPowerSequence getSequence() {
        return sequence;
    }

    @Override
    public void onClose() {
        // Closing returns to the screen that opened this one.
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
