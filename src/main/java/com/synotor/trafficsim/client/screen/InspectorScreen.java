/*
 * Shows one button that opens a picker of the running program interpreters from the latest
 * client-side inspection, and asks the server to start a debugger for the chosen one. The button
 * is enabled only while the inspection holds that entry type. tick compares the inspection object
 * by reference and refreshes the button when it changes.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketInspection;
import com.synotor.trafficsim.simulation.inspection.Inspection;
import com.synotor.trafficsim.simulation.inspection.InspectionEntry;
import com.synotor.trafficsim.simulation.inspection.InspectionEntryType;

public class InspectorScreen extends WrapperScreen {

    private WrapperButton programDebuggerButton;
    /**
     * Compared by identity in tick, so only a replaced inspection object triggers a refresh;
     * changes inside the same object do not.
     */
    private Inspection lastInspection;

    public InspectorScreen() {
        super("Inspector screen");
    }

    @Override
    public void initialize() {
        programDebuggerButton = addButton(getWidth() / 2 - 70, 100, 140, 20, "Open Program Debugger", new WrapperButton(),
                this::openProgramInterpreterPicker);
        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        Inspection inspection = ClientData.getInspection();
        programDebuggerButton.setActive(inspection != null && inspection.hasEntryOfType(InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS));
    }

    @Override
    public void tick() {
        Inspection curInspection = ClientData.getInspection();
        if (lastInspection != curInspection) {
            lastInspection = curInspection;
            updateWidgetStatus();
        }
    }

    private void openProgramInterpreterPicker() {
        Inspection inspection = ClientData.getInspection();
        // Returns quietly if the inspection is gone or no longer lists running interpreters.
        if (inspection == null || !inspection.hasEntryOfType(InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS)) return;

        InspectionEntry runningPrograms = inspection.getEntry(InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS);
        MultiOptionScreen optionScreen = new MultiOptionScreen(this);
        for (int i = 0; i < runningPrograms.getDataSize(); i++) {
            String programInterpreterString = runningPrograms.asString(i);
            // the runtime id follows the first ':'
            int runtimeId = Integer.parseInt(programInterpreterString.split(":")[1]);
            // Each option captures its own id, and choosing it sends the start-debugger packet to
            // the server.
            optionScreen.addOption(programInterpreterString, true, () ->
                    TSNetwork.sendToServer(new PacketInspection.StartProgramDebugger(runtimeId)));
        }
        ClientHelper.setScreen(optionScreen);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
