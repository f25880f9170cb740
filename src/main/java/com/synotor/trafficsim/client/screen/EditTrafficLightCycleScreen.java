/*
 * Provides a screen for editing a TrafficLightCycle in place. It toggles the repeat and
 * immediate-start flags, edits the logic expression that combines the cycle's triggers, and adds,
 * removes and edits those triggers. The selected trigger is never stored here; it is read from the
 * trigger list's selected entry each time. Value text fields are sized to the largest trigger
 * value count, and `updateWidgetStatus` shows those needed by the selected trigger. It also
 * re-checks the expression, since its validity depends on how many triggers exist. An add-trigger
 * mode swaps the trigger list for a selection list, and closing only returns to the parent
 * controller screen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.screen.lists.CycleTriggerList;
import com.synotor.trafficsim.client.screen.lists.SelectCycleTriggerList;
import com.synotor.trafficsim.client.screen.widget.TitleTextField;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightCycle;
import com.synotor.trafficsim.simulation.trafficlights.cycletriggers.CycleTrigger;
import com.synotor.trafficsim.util.LogicExpressionReader;

import java.util.ArrayList;
import java.util.List;

public class EditTrafficLightCycleScreen extends WrapperScreen {

    /**
     * The screen restored on close.
     */
    private EditTrafficLightControllerScreen parent;

    private TrafficLightCycle cycle;

    private WrapperButton cycleStartsImmediatelyButton;
    private WrapperButton cycleRepeatsButton;
    private TitleTextField cycleTriggerLogicExpressionTextField;
    private WrapperButton addCycleTriggerButton;
    private WrapperButton removeCycleTriggerButton;
    private CycleTriggerList cycleTriggerList;
    private SelectCycleTriggerList selectCycleTriggerList;
    private List<TitleTextField> cycleTriggerValueTextFields = new ArrayList<>();
    private WrapperButton customTriggerEditorButton;
    private WrapperButton doneButton;

    private boolean isSelectingCycleTrigger = false;

    public EditTrafficLightCycleScreen(TrafficLightCycle cycle, EditTrafficLightControllerScreen parent) {
        super("Edit Cycle");
        this.cycle = cycle;
        this.parent = parent;
    }

    @Override
    public void initialize() {

        // A shared width for the left-hand column of toggles, the expression field and Done.
        int buttonWidth = 120;

        // Toggle labels start empty and are filled by `updateWidgetStatus` from the cycle's flags.
        cycleRepeatsButton = addButton(getWidth() / 2 - buttonWidth - 60, 40, buttonWidth, 20, "", new WrapperButton(),
                () -> {
                    cycle.setRepeats(!cycle.repeats());
                    updateWidgetStatus();
                });
        cycleStartsImmediatelyButton = addButton(cycleRepeatsButton.getX(),
                cycleRepeatsButton.getY() + cycleRepeatsButton.getHeight() + 5, buttonWidth,
                cycleRepeatsButton.getHeight(), "", new WrapperButton(), () -> {
                    cycle.setStartsImmediately(!cycle.startsImmediately());
                    updateWidgetStatus();
                });
        cycleTriggerLogicExpressionTextField = (TitleTextField) addTextField(cycleStartsImmediatelyButton.getX(),
                cycleStartsImmediatelyButton.getY() + cycleStartsImmediatelyButton.getHeight() + 15, buttonWidth,
                cycleRepeatsButton.getHeight(), "", new TitleTextField(""));
        cycleTriggerLogicExpressionTextField.setValue(cycle.getTriggerLogicExpression());
        cycleTriggerLogicExpressionTextField.setResponder(string -> {
            // Text longer than 80 characters is not written to the cycle, which keeps its last
            // accepted expression.
            if (string.length() > 80)
                return;
            cycle.setTriggerLogicExpression(string);
            updateCycleTriggerLogicExpressionTextFieldTitle();
        });
        // Sets the title once at start, because the responder only runs after an edit.
        updateCycleTriggerLogicExpressionTextFieldTitle();

        // Runs before the lists are added, since the field count depends only on the cycle's
        // current triggers.
        reloadValueTextFields();

        customTriggerEditorButton = addButton(0, 0, 50, 15, "Edit", new WrapperButton(), () -> {
            if (getCurrentTrigger() != null)
                getCurrentTrigger().openCustomEditor(this);
        });

        // The trigger list and the selection list share the same vertical range; the selection
        // list is kept at zero width until selecting mode.
        cycleTriggerList = (CycleTriggerList) addList(20, getHeight() - 70, getWidth() / 2 - 50, getWidth() - 10, 45,
                new CycleTriggerList(this));
        selectCycleTriggerList = (SelectCycleTriggerList) addList(20, getHeight() - 70, 50, getWidth() - 50, 15,
                new SelectCycleTriggerList(this));

        // The width is reused at 90 for the trigger buttons.
        buttonWidth = 90;

        // Created at 0,0 because `updateWidgetStatus` positions it for each mode.
        addCycleTriggerButton = addButton(0, 0, buttonWidth, 20, "Add Trigger", new WrapperButton(), () -> {
            isSelectingCycleTrigger = !isSelectingCycleTrigger;
            updateWidgetStatus();
        });
        // Remove is anchored 10 px inside the trigger list's right edge and 6 px below its bottom.
        removeCycleTriggerButton = addButton(cycleTriggerList.getX1() - buttonWidth - 10, cycleTriggerList.getY1() + 6,
                buttonWidth, 20, "Remove Trigger", new WrapperButton(), () -> {
                    removeSelectedCycleTrigger();
                });

        // Done sits in the left column, 30 px above the trigger list's bottom edge.
        doneButton = addButton(cycleRepeatsButton.getX(), cycleTriggerList.getY1() - 30, cycleRepeatsButton.getWidth(),
                cycleRepeatsButton.getHeight(), "Done", new WrapperButton(), () -> onClose());

        updateWidgetStatus();
    }

    public void addCycleTrigger(CycleTrigger cycleTrigger) {
        isSelectingCycleTrigger = false;
        // The trigger is appended to the end; reinitializing rebuilds the widgets so value fields
        // and the expression title reflect the new trigger count.
        cycle.getTriggers().add(cycleTrigger);
        reinitialize();
    }

    public void removeSelectedCycleTrigger() {
        CycleTrigger selected = getCurrentTrigger();
        if (selected == null)
            return;

        // Removes the trigger by object, so the first element equal to the selected trigger is
        // removed.
        cycle.getTriggers().remove(selected);
        // Clearing the selection first makes `getCurrentTrigger` return null during the status
        // update, which hides the value fields and the Edit button.
        cycleTriggerList.setSelected(null);
        cycleTriggerList.refreshList();
        updateWidgetStatus();
    }

    public void onCycleTriggerSelected() {
        updateWidgetStatus();
    }

    private void updateCycleTriggerLogicExpressionTextFieldTitle() {
        // Translates the expression against an array with one slot per trigger, so adding or
        // removing triggers can change the validity shown.
        cycleTriggerLogicExpressionTextField.setTitle("Valid expression: " + LogicExpressionReader.isValidExpression(
                LogicExpressionReader.translateLogicExpression(cycleTriggerLogicExpressionTextField.getValue(),
                        new boolean[cycle.getTriggers().size()])));
    }

    private void reloadValueTextFields() {
        // Uses the largest value count over all triggers. For example, triggers with 0 and 2
        // values give 2 fields.
        int numberValueTextFieldsNeeded = 0;
        for (CycleTrigger trigger : cycle.getTriggers())
            if (trigger.getNumberValues() > numberValueTextFieldsNeeded)
                numberValueTextFieldsNeeded = trigger.getNumberValues();

        cycleTriggerValueTextFields.clear();
        for (int i = 0; i < numberValueTextFieldsNeeded; i++) {
            // The lambda needs an effectively final copy of the loop counter.
            int index = i;
            TitleTextField textField = (TitleTextField) addTextField(0, 0, 50, 14, "", new TitleTextField(""));
            // The trigger is looked up on each edit, so one field serves whichever trigger is
            // selected when typing.
            textField.setResponder(string -> {
                CycleTrigger currentTrigger = getCurrentTrigger();
                if (currentTrigger != null)
                    currentTrigger.setValue(index, string);
            });
            cycleTriggerValueTextFields.add(textField);
        }
    }

    private void updateWidgetStatus() {
        cycleRepeatsButton.setMessage("Repeats: " + (cycle.repeats() ? "On" : "Off"));
        cycleStartsImmediatelyButton.setMessage("Starts Immediately: " + (cycle.startsImmediately() ? "On" : "Off"));
        cycleStartsImmediatelyButton.setVisible(!isSelectingCycleTrigger);
        cycleRepeatsButton.setVisible(!isSelectingCycleTrigger);
        cycleTriggerLogicExpressionTextField.setVisible(!isSelectingCycleTrigger);
        doneButton.setVisible(!isSelectingCycleTrigger);
        removeCycleTriggerButton.setVisible(!isSelectingCycleTrigger);

        // Remove is active only while a trigger is selected in the list.
        removeCycleTriggerButton.setActive(getCurrentTrigger() != null);

        if (isSelectingCycleTrigger) {
            selectCycleTriggerList.setX0(50);
            selectCycleTriggerList.setX1(getWidth() - 50);
            // In selecting mode Add is centred horizontally and placed 8 px below the trigger
            // list's bottom.
            addCycleTriggerButton.setX((getWidth() - addCycleTriggerButton.getWidth()) / 2);
            addCycleTriggerButton.setY(cycleTriggerList.getY1() + 8);
            addCycleTriggerButton.setMessage("Cancel");
        } else {
            selectCycleTriggerList.setX0(0);
            selectCycleTriggerList.setX1(0);
            // Otherwise Add sits 7 px to the left of Remove on the same row.
            addCycleTriggerButton.setX(removeCycleTriggerButton.getX() - addCycleTriggerButton.getWidth() - 7);
            addCycleTriggerButton.setY(removeCycleTriggerButton.getY());
            addCycleTriggerButton.setMessage("Add Trigger");
        }

        CycleTrigger currentTrigger = getCurrentTrigger();
        // For example, a selected trigger with 1 value and 2 fields shows field 0, titled with
        // that value's name, and hides field 1.
        int numberTextFieldsNeeded = currentTrigger != null ? currentTrigger.getNumberValues() : 0;
        for (int i = 0; i < cycleTriggerValueTextFields.size(); i++) {
            TitleTextField textField = cycleTriggerValueTextFields.get(i);
            boolean textFieldVisible = numberTextFieldsNeeded > i;
            textField.setVisible(textFieldVisible);
            if (textFieldVisible) {
                textField.setTitle(currentTrigger.getValueName(i));
                textField.setValue("" + currentTrigger.getValue(i));
            }
        }

        customTriggerEditorButton
                .setVisible(!isSelectingCycleTrigger && currentTrigger != null && currentTrigger.hasCustomEditor());

        // The title is refreshed here as well, since adding or removing a trigger changes the
        // array length used for validation.
        updateCycleTriggerLogicExpressionTextFieldTitle();
    }

    @Override
    public void tick() {
        // The expression field is ticked along with the trigger value fields.
        cycleTriggerLogicExpressionTextField.tick();
        for (WrapperTextField textField : cycleTriggerValueTextFields)
            textField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        if (!isSelectingCycleTrigger) {
            cycleTriggerList.render(mouseX, mouseY, partialTicks);

            cycleTriggerLogicExpressionTextField.render(this, mouseX, mouseY, partialTicks);
            for (WrapperTextField textField : cycleTriggerValueTextFields)
                textField.render(this, mouseX, mouseY, partialTicks);

            // When the visible expression field is empty, a yellow example expression is drawn
            // inside it as a hint.
            if (cycleTriggerLogicExpressionTextField.isVisible()
                    && cycleTriggerLogicExpressionTextField.getValue().isEmpty())
                RenderSystem.drawScaledString(this, new ColoredString(TextColor.YELLOW).text("e.g. (1||2) && !(1&&2)"),
                        cycleTriggerLogicExpressionTextField.getX() + 3,
                        cycleTriggerLogicExpressionTextField.getY() + 6, cycleTriggerLogicExpressionTextField.getWidth(),
                        false);
        } else {
            selectCycleTriggerList.render(mouseX, mouseY, partialTicks);
        }

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        // Nothing is written back, because every change was already made on the shared cycle
        // object.
        ClientHelper.setScreen(parent);
    }

    public CycleTrigger getCurrentTrigger() {
        // Reads the selection from the list entry and returns null when no entry is selected.
        return cycleTriggerList.getSelectedOpt() != null
                ? ((CycleTriggerList.CycleTriggerListEntry) cycleTriggerList.getSelectedOpt()).getTrigger()
                : null;
    }

    public TrafficLightCycle getCycle() {
        return cycle;
    }

    public List<TitleTextField> getCycleTriggerValueTextFields() {
        return cycleTriggerValueTextFields;
    }

    public WrapperButton getCustomTriggerEditorButton() {
        return customTriggerEditorButton;
    }

}
