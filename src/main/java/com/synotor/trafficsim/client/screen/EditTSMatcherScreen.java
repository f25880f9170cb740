/*
 * A screen that edits the set of program ids held by a TSMatcher. One centred button opens the
 * program picker, and each program clicked there is toggled in or out of the matcher. The picker
 * is also given a check that marks programs the matcher already holds. The button label lists the
 * matcher's programs by title, and a tooltip, drawn above the other widgets, explains what the
 * programs must do.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.program.TSMatcher;
import com.synotor.trafficsim.util.text.StringUtil;

public class EditTSMatcherScreen extends WrapperScreen {

    private final WrapperScreen parent;
    private final TSMatcher matcher;

    private ScaledTextButton programsButton;

    public EditTSMatcherScreen(WrapperScreen parent, TSMatcher matcher) {

        super("Edit Matcher");
        this.parent = parent;
        this.matcher = matcher;
    }

    @Override
    public void initialize() {

        // Cleared first so that running initialize again does not pile a second tooltip onto the
        // button.
        getToolTipHandler().reset();

        // Half the screen wide and centred: on a 400-wide screen the button is 200 wide and starts
        // at x 100.
        final int buttonWidth = getWidth() / 2;
        final int curX = (getWidth() - buttonWidth) / 2;
        int curY = 40;

        programsButton = addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> ClientData.SCREEN_MANAGER.openProgramPickerScreen(this, clickedProgram -> {
            // Acts as a toggle. If removeProgram reports that the id was not present, the id is
            // added; otherwise the removal stands.
            if(!matcher.removeProgram(clickedProgram.id))
                matcher.addProgram(clickedProgram.id);
        }, (p, t) -> true,  program ->
                matcher.getPrograms().contains(program.id)
        ));
        getToolTipHandler().addToolTip(programsButton).setMessage("The program that you add needs to terminate", "itself with either a success or a failure", "response.",  "This response determines whether the", "vehicle is matching or not.");

        updateWidgetStatus();
    }

    private void updateWidgetStatus() {

        // An empty list is shown as "/".
        programsButton.setScaledText(matcher.getPrograms().isEmpty() ? "/" : StringUtil.listToString(matcher.getPrograms(), id -> {

            ProgramEssentialData essentials = ClientData.DATA_MANAGER.getGlobalDataEntry(id, GlobalDataType.PROGRAM);
            // Falls back to the raw id when the client has no global program data for it, so
            // unknown programs still appear.
            return essentials != null ? essentials.title : id;
        }));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        // A centred heading 10 px above the button.
        FontSystem.drawString(this, TextBuilder.of("Programs"), TextProperties.of().centered(true), programsButton.getX() + programsButton.getWidth() / 2, programsButton.getY() - 10);

        super.render(mouseX, mouseY, partialTicks);

        // Shifted one unit in depth so the tooltip draws over the buttons. The matching -1 undoes
        // the shift, so later drawing is not offset.
        RenderSystem.translate(this, 0, 0, 1);
        getToolTipHandler().render(this, mouseX, mouseY);
        RenderSystem.translate(this, 0, 0, -1);
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
