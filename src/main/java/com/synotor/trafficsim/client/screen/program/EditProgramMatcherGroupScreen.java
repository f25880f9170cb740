/*
 * Lets the user choose the program a matcher group uses: either a custom program edited in place
 * or a program picked by id. The group is changed directly by each button action, so closing,
 * through the done button or otherwise, only returns to the parent screen. Both button labels are
 * suppliers read from the group's current state, and updateWidgetStatus runs after each change.
 */
package com.synotor.trafficsim.client.screen.program;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.EditProgramScreen;
import com.synotor.trafficsim.client.screen.StackedWidgetScreen;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramMatcherGroup;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.util.Lang;

public class EditProgramMatcherGroupScreen extends StackedWidgetScreen {

    private WrapperButton doneButton;
    private final ProgramMatcherGroup group;
    private final WrapperScreen parent;

    public EditProgramMatcherGroupScreen(WrapperScreen parent, ProgramMatcherGroup group) {
        super("Edit program matcher group Screen");
        this.parent = parent;
        this.group = group;
    }

    @Override
    public void initialize() {
        super.initialize();

        // Buttons take half the screen width and are centered horizontally.
        widgetWidth = getWidth() / 2;
        curWidgetX = getWidth() / 2 - widgetWidth / 2;

        addButton(null, () -> Lang.guiGeneral("programtype", group.isUseCustomProgram() ? Lang.guiGeneral("custom") : Lang.guiGeneral("global")), () -> {
            group.setUseCustomProgram(!group.isUseCustomProgram());
            updateWidgetStatus();
        });
        addButton(null, () -> {
            if (group.isUseCustomProgram()) {
                return Lang.guiGeneral("editcustomprogram");
            }
            // An empty id means no program is chosen yet.
            return group.getProgramId().isEmpty() ? Lang.guiGeneral("selectprogram") : Lang.guiGeneral("selectedprogram", group.getProgramId());
        }, () -> {
            editProgram();
            updateWidgetStatus();
        });
        curWidgetY += 10;
        doneButton = addButton(curWidgetX, curWidgetY, widgetWidth, 20, Lang.saveAndExit(), new WrapperButton(), () -> {
            onClose();
        });
        updateWidgetStatus();
    }

    /**
     * In picker mode, choosing the program whose id is already set clears the id, so a second pick
     * acts as a toggle; the filter accepts only programs whose scope DETECTOR includes and ignores
     * the search text, and the last lambda matches the currently selected id.
     */
    private void editProgram() {
        if (group.isUseCustomProgram()) {
            if (group.getCustomProgram() == null) {
                // The custom program is created lazily, with detector scope, the first time it is
                // edited.
                group.setCustomProgram(new Program(ProgramScope.DETECTOR, "custom_detector"));
            }
            // The editor is told not to send the program to the server; the program it edits is
            // the object held by the group.
            ClientHelper.setScreen(new EditProgramScreen(this, group.getCustomProgram()).setSendProgramToServer(false));
        }
        else {
            // program picking screen
            ClientData.SCREEN_MANAGER.openProgramPickerScreen(this,
                    program -> group.setProgramId((!program.id.equals(group.getProgramId())) ? program.id : ""),
                    (program, searchText) -> ProgramScope.DETECTOR.includes(program.scope),
                    program -> program.id.equals(group.getProgramId()));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        super.render(mouseX, mouseY, partialTicks);

        FontSystem.drawString(this, TextBuilder.of(Lang.guiGeneral("editprogram")), TextProperties.of().centered(true),
                getWidth() / 2, 10);
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }
}
