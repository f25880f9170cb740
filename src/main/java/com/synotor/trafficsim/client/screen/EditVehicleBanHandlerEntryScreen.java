/*
 * Client screen for editing one vehicle ban handler entry: one button opens a range editor bounded
 * by the road segment's lanes and writes the chosen range back into the entry, another opens the
 * editor for the entry's program matcher group, and save-and-exit returns to the parent screen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.screen.program.EditProgramMatcherGroupScreen;
import com.synotor.trafficsim.simulation.pathing.nodes.VehicleBanHandler;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.math.IntRange;

public class EditVehicleBanHandlerEntryScreen extends StackedWidgetScreen {

    private final WrapperScreen parent;
    private final VehicleBanHandler.Entry entry;
    /**
     * Lane bounds handed to the range editor as the limits for the entry's lane range.
     */
    private final IntRange roadSegmentLaneRange;

    public EditVehicleBanHandlerEntryScreen(WrapperScreen parent, VehicleBanHandler.Entry entry, IntRange roadSegmentLaneRange) {
        super("Edit vehicle ban  handler entry screen");
        this.parent = parent;
        this.entry = entry;
        this.roadSegmentLaneRange = roadSegmentLaneRange;
    }

    @Override
    public void initialize() {
        super.initialize();

        // The label is a supplier, so it reads the entry's lane range again each time it is used
        // and can show the range set in the range editor.
        this.addButton(null, () -> Lang.gui("editvehiclebanhandler.editlanerange", this.entry.getLaneRange().toString()),
            () -> ClientHelper.setScreen(new EditRangeScreen(this, this.entry.getLaneRange(), this.roadSegmentLaneRange, newRange -> this.entry.setLaneRange(newRange)).setInfoText(Lang.gui("editvehiclebanhandler.changeaffectedlanes")))
        );

        this.addButton(null, () -> Lang.guiGeneral("editprogram"),
            () -> ClientHelper.setScreen(new EditProgramMatcherGroupScreen(this, this.entry.getProgramMatcherGroup()))
        );

        // Leaves a 10-pixel gap between the edit buttons and the save button.
        this.curWidgetY += 10;
        this.addButton(this.curWidgetX, this.curWidgetY, this.widgetWidth, 20, Lang.saveAndExit(), new WrapperButton(), () -> {
            this.onClose();
        });

        this.updateWidgetStatus();
    }

    @Override
    public void onClose() {
        // Closing only goes back to the parent screen and undoes nothing, so save-and-exit and a
        // plain close end the same way.
        ClientHelper.setScreen(this.parent);
    }

}
