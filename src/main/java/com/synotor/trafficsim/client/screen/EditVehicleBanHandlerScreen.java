/*
 * Shows the entries of a VehicleBanHandler as a list and lets the user add, edit and remove them
 * before going back to the parent screen. Each list row's id is the entry's index, so clicks and
 * icon presses are turned back into handler indices. The selected index is kept in one field that
 * the edit button and the row highlight both read. Every change is made straight on the handler,
 * and the list is refreshed afterwards.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.client.screen.lists.StringList;
import com.synotor.trafficsim.simulation.pathing.nodes.VehicleBanHandler;
import com.synotor.trafficsim.util.Lang;
import com.synotor.trafficsim.util.math.IntRange;

import java.util.ArrayList;
import java.util.List;

public class EditVehicleBanHandlerScreen extends TSScreen {

    private final WrapperScreen parent;
    private final IntRange roadSegmentLaneRange;
    private final VehicleBanHandler vehicleBanHandler;

    private WrapperButton editEntryButton, addEntryButton;
    private StringList banEntryList;
    /**
     * -1 means nothing is selected. A row click sets it, and the edit button and the highlight
     * predicate read it.
     */
    private int selectedBanEntry = -1;

    public EditVehicleBanHandlerScreen(WrapperScreen parent, VehicleBanHandler vehicleBanHandler, IntRange laneRange) {
        super("Edit vehicle ban handler screen");
        this.parent = parent;
        this.vehicleBanHandler = vehicleBanHandler;
        this.roadSegmentLaneRange = laneRange;
    }

    @Override
    public void initialize() {
        super.initialize();

        // The supplier rebuilds all rows from the handler on each refresh. Row ids are "0", "1", …
        // so Integer.parseInt gives the index back.
        this.banEntryList = addList(30, getHeight() - 30, 20, getWidth() - 20, 30, new StringList(this, "", () -> {
            List<StringList.Element> elements = new ArrayList<>();

            for (int i = 0; i < vehicleBanHandler.getEntries().size(); i++) {
                VehicleBanHandler.Entry entry = vehicleBanHandler.getEntries().get(i);

                StringList.Element e = new StringList.Element(i + "");
                e.text.add(Lang.gui("editvehiclebanhandler.affectedlanes", entry.getLaneRange().toString()));
                e.text.add(entry.getProgramMatcherGroup().toString());
                elements.add(e);
            }

            return elements;
        }, element -> {
            selectedBanEntry = Integer.parseInt(element.id);
            updateWidgetStatus();
        }, element -> Integer.parseInt(element.id) == selectedBanEntry));
        // Icon presses on a row go to listEntryIconPressed.
        banEntryList.setEntryIconConsumer((element, icon) -> listEntryIconPressed(element, icon), 2, 0, 1);

        this.addEntryButton = addButton(banEntryList.getX0(), banEntryList.getY1() + 5, 80, 20, TextBuilder.of(TextColor.GREEN).text(Lang.add()).toMCString(), new WrapperButton(), () -> addEntry());
        // The lambda reads selectedBanEntry when the button is clicked, not when it is built.
        this.editEntryButton = addButton(addEntryButton.getX2() + 5, addEntryButton.getY(), 80, 20, Lang.edit(), new WrapperButton(), () -> editEntry(selectedBanEntry));

        // Nothing is left to commit here, since add and remove already changed the handler.
        addButton(banEntryList.getX1() - 80, addEntryButton.getY(), 80, 20, Lang.saveAndExit(), new WrapperButton(), () -> onClose());

        updateWidgetStatus();
    }

    /**
     * Call this after any change to the entry count or the selection, or the buttons will show a
     * stale state.
     */
    private void updateWidgetStatus() {
        this.addEntryButton.setActive(canAddEntry());
        editEntryButton.setActive(selectedBanEntry != -1);
    }

    private void addEntry() {
        if (!canAddEntry()) {
            return;
        }

        // After adding, refreshList rebuilds the rows so the new last index shows up.
        vehicleBanHandler.addEntry(new VehicleBanHandler.Entry(roadSegmentLaneRange.copy()));
        banEntryList.refreshList();
        updateWidgetStatus();
    }

    private void editEntry(int index) {
        // Rejects -1 (no selection) and any index past the end, such as a stale selection after a
        // removal.
        if (index < 0 || index >= vehicleBanHandler.getSize())
            return;

        ClientHelper.setScreen(new EditVehicleBanHandlerEntryScreen(this, vehicleBanHandler.getEntryAtIndex(index), roadSegmentLaneRange));
    }

    private boolean canAddEntry() {
        // Caps the handler at 10 entries. With 10, the add button is disabled and addEntry returns
        // early.
        return vehicleBanHandler.getSize() < 10;
    }

    private void listEntryIconPressed(StringList.Element element, int icon) {
        int index = Integer.parseInt(element.id);
        // Ignores presses on a row whose index no longer exists in the handler.
        if (index >= vehicleBanHandler.getSize())
            return;
        VehicleBanHandler.Entry banEntry = vehicleBanHandler.getEntryAtIndex(index);
        // Only icon 3 does anything; any other icon is ignored.
        if (icon == 3) {//REMOVE ICON
            // The removal runs only when the user confirms. The captured index is removed, then
            // the refresh renumbers the remaining rows.
            ClientHelper.setScreen(new ConfirmationScreen(this,
                    () -> {
                        vehicleBanHandler.removeEntryAtIndex(index);
                        banEntryList.refreshList();
                        updateWidgetStatus();
                        ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1F);
                    }, TextBuilder.of(TextColor.RED).text(Lang.onRemove(banEntry.getLaneRange().toString()))
            ).setConfirmTitle(TextBuilder.of(TextColor.RED).text(Lang.remove())));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        super.render(mouseX, mouseY, partialTicks);

        // Two centered info lines are drawn above the list, at y 8 and y 18.
        FontSystem.drawString(this, TextBuilder.of(Lang.gui("editvehiclebanhandler.info1")), TextProperties.of().centered(true), getWidth() / 2, 8);
        FontSystem.drawString(this, TextBuilder.of(Lang.gui("editvehiclebanhandler.info2")), TextProperties.of().centered(true), getWidth() / 2, 18);

        banEntryList.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }
}
