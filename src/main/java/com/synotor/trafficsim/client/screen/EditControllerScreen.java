/*
 * Edits the controller of a client-side tile entity: its controllable id, offset, type and the
 * states of each switch. Every widget works on the single WrapperController fetched in the
 * constructor, and the offset editor, the switch list and the type picker open child screens that
 * change that object and return here. Widgets other than the type button stay disabled until a
 * type is chosen. Each tick copies the offset onto the tile entity's controller so the change
 * shows at once, and closing sends the whole controller to the server in one packet.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateController;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;
import com.synotor.trafficsim.tileentity.controller.ControllerTileEntity;
import com.synotor.trafficsim.tileentity.controller.ControllerType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditControllerScreen extends WrapperScreen
{
    private WrapperTextField controllableIdTextField;
    private WrapperButton editSwitchesButton;
    private WrapperButton controllerTypeButton;
    private WrapperButton editOffsetButton;

    private ControllerTileEntity clientSideControllerTileEntity;
    /**
     * Changed in place by this screen and its child screens, then sent to the server when this
     * screen closes.
     */
    private WrapperController controller;

    public EditControllerScreen(ControllerTileEntity clientSideControllerTileEntity)
    {
        super("Edit Controller");
        this.clientSideControllerTileEntity = clientSideControllerTileEntity;
        // getOrCreateController ensures there is a controller to edit even on a fresh tile entity.
        this.controller = clientSideControllerTileEntity.getOrCreateController();
    }

    @Override
    public void initialize()
    {
        int buttonWidth = 120;
        int curY = 50;
        // Builds a column of 120-wide widgets centred horizontally from y=50, each placed 5 pixels
        // below the one before it through curY.
        int curX = getWidth() / 2 - buttonWidth / 2;

        // Add the text field
        controllableIdTextField = addTextField(curX, curY, buttonWidth, 20, "", new WrapperTextField().setTitle("Controllable ID"));
        controllableIdTextField.setValue(controller.getControllableId());
        controllableIdTextField.setResponder(text ->
        {
            // Empty text is ignored, so clearing the field keeps the previous id instead of
            // storing an empty one.
            if (!text.isEmpty())
                controller.setControllableId(text);
        });
        curY += controllableIdTextField.getHeight() + 5;

        // Add edit offset button
        editOffsetButton = addButton(curX, curY, buttonWidth, 20, "Offset", new WrapperButton(), () ->
        {
            // The transform editor works on the controller's offset, and its listener pushes the
            // offset to the tile entity on each tick or change.
            ClientHelper.setScreen(new EditTransformScreen(this, controller.getOffset()).addHalfPixelPrecision().setAllowScaling().setTickAndChangeListener(offset -> updateTileEntityOffsetLive()));
        });
        curY += editOffsetButton.getHeight() + 5;

        // Add the edit switches button
        editSwitchesButton = addButton(curX, curY, buttonWidth, 20, "Edit Switches", new WrapperButton(), () ->
        {
            // Switches come from the type, so nothing can be listed without one; the button is
            // also disabled in that case.
            if (controller.getControllerType() == null)
                return;

            MultiOptionScreen screen = new MultiOptionScreen(this, "Choose switch to edit");
            Map<String, Display> allDifferentDisplays = new LinkedHashMap<>(); // displays sharing an id are only listed once
            // A later display with the same identifier replaces the earlier value but keeps the
            // key's first position.
            for (Display display : controller.getControllerType().getSwitches())
                allDifferentDisplays.put(display.getIdentifier(), display);

            for (Display display : allDifferentDisplays.values())
                screen.addOption(display.getIdentifier(), false, () ->
                {
                    // The switch editor receives only the identifier and looks up states by it.
                    ClientHelper.setScreen(new EditControllerSwitchScreen(this, controller, display.getIdentifier()));
                });

            ClientHelper.setScreen(screen);
        });
        curY += editSwitchesButton.getHeight() + 5;

        // Add the controller picker button
        controllerTypeButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () ->
        {
            ClientHelper.setScreen(new GenericPickerScreen<>
            (
                this,
                () ->
                {
                    List<ControllerType> list = PackLoader.getAllControllers();
                    // String.compareTo orders by character code, so names starting with upper-case
                    // letters come before lower-case ones.
                    Collections.sort(list, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                    return list;
                },
                (controllerType, searchText) -> controllerType.getName().toLowerCase().contains(searchText.toLowerCase()),
                controllerType -> Arrays.asList(controllerType.getName(), "Pack: " + controllerType.getPack(), "Id: " + controllerType.getIdentifier()),
                controllerType -> controllerType.equals(this.controller.getControllerType()),
                controllerType ->
                {
                    // Choosing the type that is already set changes nothing; this check uses
                    // identity, while the selection highlight uses equals.
                    if (this.controller.getControllerType() == controllerType)
                        return;

                    // Fill in the default switch states of the new type.
                    if (controller.getControllerType() == null) // No type set yet
                    {
                        // Defaults are filled in only when no type was set before, so switching
                        // between two types leaves the existing state lists as they are.
                        for (Display s : controllerType.getSwitches())
                        {
                            if (controllerType.getSwitchDefaultStates().get(s.getIdentifier()) == null) // No default states for this switch.
                                continue;

                            // computeIfAbsent makes an empty list for a switch that has none yet.
                            List<ControllerSwitchState> switchStates = controller.getPossibleSwitchStates().computeIfAbsent(s.getIdentifier(), k -> new ArrayList<>());
                            if (!switchStates.isEmpty()) // Keep existing switch states.
                                continue;

                            // Each default name becomes one state, so defaults "a" and "b" yield
                            // two states.
                            for (String defaultState : controllerType.getSwitchDefaultStates().get(s.getIdentifier()))
                                switchStates.add(new ControllerSwitchState(defaultState));
                        }
                    }
                    this.controller.setControllerType(controllerType);
                    // Re-run so the other widgets become active now that a type is set.
                    updateWidgetStatus();
                }
            ).setListItemHeight(30));
        });
        curY += controllerTypeButton.getHeight() + 5;

        updateWidgetStatus();
    }

    private void updateTileEntityOffsetLive()
    {
        // Copies this screen's offset onto the tile entity's controller so the rendered block
        // reflects the edit before it reaches the server.
        clientSideControllerTileEntity.getOrCreateController().setOffset(this.controller.getOffset());
    }

    private void updateWidgetStatus()
    {
        boolean typeIsNull = this.controller.getControllerType() == null;
        // The label shows ✓ once a type is set and x otherwise.
        this.controllerTypeButton.setMessage("Controller Type (" + (!typeIsNull ? "✓)" : "x)"));
        this.editOffsetButton.setActive(!typeIsNull);
        this.editSwitchesButton.setActive(!typeIsNull);
        this.controllableIdTextField.setEditable(!typeIsNull);
    }

    @Override
    public void tick()
    {
        // Runs every tick, whether or not the offset changed.
        updateTileEntityOffsetLive();
        controllableIdTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        renderBackground();
        controllableIdTextField.render(this, mouseX, mouseY, partialTicks);
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose()
    {
        // Update the controller tile entity by sending data to server.
        TSNetwork.sendToServer(new PacketUpdateController(this.controller));

        // The packet is queued before the base close runs.
        super.onClose();
    }

    @Override
    public boolean isPauseScreen()
    {
        return false;
    }
}
