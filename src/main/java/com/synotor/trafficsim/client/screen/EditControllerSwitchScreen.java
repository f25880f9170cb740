/*
 * Manages the possible states of one controller switch: listing, adding and removing them, and
 * editing each state's canvas and program. The state list is read from the controller's map under
 * the switch id on every refresh, and computeIfAbsent creates an empty list when none exists. One
 * selected state id, where an empty string means none, decides which buttons are active, which
 * state the edit buttons act on and which canvas preview is drawn beside the list. Changes go
 * directly into the shared controller, which the opening EditControllerScreen sends when it
 * closes.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.canvas.EditCanvasScreen;
import com.synotor.trafficsim.client.screen.lists.StringList;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;

import java.util.ArrayList;
import java.util.List;

public class EditControllerSwitchScreen extends WrapperScreen
{
    private WrapperButton addStateButton;
    private WrapperButton removeStateButton;
    private WrapperButton editStateCanvasButton;
    private WrapperButton editStateProgramButton;
    private StringList statesList;

    private final WrapperController controller;
    private final String switchId;
    /**
     * Never null, because clickState maps null to the empty string.
     */
    private String selectedState = "";
    private final WrapperScreen parent;

    public EditControllerSwitchScreen(WrapperScreen parent, WrapperController controller, String switchId)
    {
        super("Edit Controller Switch");
        this.parent = parent;
        this.controller = controller;
        this.switchId = switchId;
    }

    @Override
    public void initialize()
    {
        // The supplier rebuilds the elements from the controller on each refresh, using the state
        // id as both id and label; a click toggles the selection, and the selected id is
        // highlighted.
        statesList = addList(20, getHeight() - 30, getWidth() / 3, getWidth() - 10, 15, new StringList(this, "Possible States", () ->
        {
            List<StringList.Element> result = new ArrayList<>();
            for (ControllerSwitchState state : controller.getPossibleSwitchStates().computeIfAbsent(this.switchId, k -> new ArrayList<>()))
                result.add(new StringList.Element(state.getId(), state.getId()));
            return result;
        }, clickedElement -> clickState(clickedElement.id), element -> element.id.equals(selectedState)));

        // Remove is 60 wide and ends at the list's x1 edge; Add sits at 43 pixels to its left with
        // a width of 40, leaving a 3-pixel gap.
        removeStateButton = addButton(statesList.getX1() - 60, statesList.getY1() + 5, 60, 20, TextBuilder.of(TextColor.RED).text("Remove").toMCString(), new WrapperButton(), () -> removeState(selectedState));
        addStateButton = addButton(removeStateButton.getX() - 43, removeStateButton.getY(), 40, 20, TextBuilder.of(TextColor.GREEN).text("Add").toMCString(), new WrapperButton(), () -> addState());

        editStateCanvasButton = addButton(statesList.getX0(), removeStateButton.getY(), 80, 20, "Edit Canvas", new WrapperButton(), () ->
        {
            ControllerSwitchState switchState = controller.getSwitchState(this.switchId, this.selectedState);
            Display display = controller.getControllerType().getSwitch(this.switchId);

            // Does nothing without a selected state or when the type has no display for this
            // switch.
            if (switchState == null || display == null)
                return;

            // The first edit creates a blank canvas sized to the switch display's pixel width and
            // height.
            if (switchState.getCanvas() == null)
                switchState.setCanvas(new TSCanvas(display.getWidthPixels(), display.getHeightPixels()));

            ClientHelper.setScreen(new EditCanvasScreen(this, switchState.getCanvas()));
        });
        editStateProgramButton = addButton(editStateCanvasButton.getX2() + 3, editStateCanvasButton.getY(), 80, 20, "", new WrapperButton(), () ->
        {
            // The picker offers only programs whose scope ProgramScope.WORLD includes, ignoring
            // the search text, and marks the program already assigned.
            ControllerSwitchState switchState = controller.getSwitchState(this.switchId, this.selectedState);

            if (switchState == null)
                return;

            ClientData.SCREEN_MANAGER.openProgramPickerScreen(this,
                program ->
                {
                    // Set the program if not deselected.
                    String newId = program.id.equals(switchState.getProgramId()) ? "" : program.id;
                    // Picking the program that is already assigned clears it to an empty id, so
                    // the picker toggles the way the state list does.
                    switchState.setProgramId(newId);
                }, (program, searchText) -> ProgramScope.WORLD.includes(program.scope), program -> program.id.equals(switchState.getProgramId()));
        });

        updateWidgetStatus();
    }

    private void updateWidgetStatus()
    {
        // All three buttons act on the selected state, so they are active only while one is
        // selected.
        this.removeStateButton.setActive(!selectedState.isEmpty());
        this.editStateCanvasButton.setActive(!selectedState.isEmpty());
        this.editStateProgramButton.setActive(!selectedState.isEmpty());

        ControllerSwitchState switchState = controller.getSwitchState(this.switchId, this.selectedState);
        // Shows ✓ only when a selected state has a non-empty program id.
        editStateProgramButton.setMessage("Program (" + ((switchState != null && !switchState.getProgramId().isEmpty()) ? "✓)" : "x)"));
    }

    private void removeState(String state)
    {
        if (state == null || state.isEmpty())
            return;

        // Removal happens only after confirmation; the first state with a matching id is removed,
        // and ids are unique because addState rejects duplicates.
        ClientHelper.setScreen(new ConfirmationScreen(this,
                () ->
                {
                    List<ControllerSwitchState> switchStates = controller.getPossibleSwitchStates().computeIfAbsent(this.switchId, k -> new ArrayList<>());
                    for (int i = 0; i < switchStates.size(); i++)
                        if (switchStates.get(i).getId().equals(state))
                        {
                            switchStates.remove(i);
                            break;
                        }
                    // The removed state cannot stay selected, so the selection is cleared before
                    // the list is read again.
                    selectedState = "";
                    statesList.refreshList();
                    updateWidgetStatus();
                    ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
                },
                TextBuilder.of(TextColor.RED).text("Do you really want to remove the state \"" + state + "\"?"))
                .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
    }

    /**
     * Names must be 1 to 30 characters long and unique within this switch; the dialog's validator
     * enforces this, and the callback checks uniqueness again.
     */
    private void addState()
    {
        // Ask for the name of the new state.
        ClientHelper.setScreen(new EnterTextScreen("", this, (text, context) ->
        {
            if (doesSwitchStateExistAlready(text.text))
                return;

            controller.getPossibleSwitchStates().computeIfAbsent(this.switchId, k -> new ArrayList<>()).add(new ControllerSwitchState(text.text));
            // The new state becomes the selected one, so the edit buttons act on it straight away.
            selectedState = text.text;
            statesList.refreshList();
            updateWidgetStatus();
        })
        .setDoneButtonTitle("Add State")
        .setTextValidator(text -> !text.isEmpty() && text.length() <= 30 && !doesSwitchStateExistAlready(text)));
    }

    private boolean doesSwitchStateExistAlready(String stateId)
    {
        // Has the side effect of creating an empty list for the switch when none exists.
        for (ControllerSwitchState state : controller.getPossibleSwitchStates().computeIfAbsent(this.switchId, k -> new ArrayList<>()))
            if (state.getId().equals(stateId))
                return true;
        return false;
    }

    private void clickState(String state)
    {
        // Clicking the selected state again deselects it: with "a" selected, clicking "a" gives ""
        // and clicking "b" gives "b".
        selectedState = (state == null || selectedState.equals(state)) ? "" : state;
        updateWidgetStatus();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        renderBackground();

        statesList.render(mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);

        // Drawn after the base render so the preview appears over the widgets.
        ControllerSwitchState state = controller.getSwitchState(this.switchId, this.selectedState);
        if (state == null || state.getCanvas() == null)
            return;

        // The preview is a square whose side is the space left of the list minus 20, drawn at x=10
        // and centred vertically; with the list starting at 200, the side is 180 and y is (height
        // - 180) / 2.
        int canvasMaxWidth = statesList.getX0() - 20;
        RenderUtil.renderCanvasInScreen(this, state.getCanvas(), 10, (getHeight() - canvasMaxWidth) / 2, canvasMaxWidth, canvasMaxWidth, ClientHelper.getPartialTicks());
    }

    @Override
    public void onClose()
    {
        // Returns to the parent without sending anything; the controller already holds the
        // changes.
        ClientHelper.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen()
    {
        return false;
    }
}
