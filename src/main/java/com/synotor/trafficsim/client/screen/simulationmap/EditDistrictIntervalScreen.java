/*
 * Lets the user edit one DistrictInterval in place: a density field, a button into the time span
 * editor, and a selectable list of spawn group ids with Add and Remove buttons. Each edit is
 * written straight into the DistrictInterval as it happens, so closing the screen only returns to
 * the parent and nothing is rolled back. selectedSpawnGroupId holds the selection, with the empty
 * string meaning none. Every change to it, or to the group list, goes through updateWidgetStatus,
 * which sets whether Remove is enabled and rebuilds the list rows.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.EditTimeSpanScreen;
import com.synotor.trafficsim.client.screen.lists.StringList;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DistrictInterval;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class EditDistrictIntervalScreen extends WrapperScreen {

    private WrapperTextField capacityTextField;
    private WrapperButton editTimeIntervalButton;
    private WrapperButton doneButton;

    private StringList spawnGroupsList;
    private WrapperButton addSpawnGroupButton;
    private WrapperButton removeSpawnGroupButton;

    private WrapperScreen parent;
    private DistrictInterval districtInterval;
    private String selectedSpawnGroupId;

    public EditDistrictIntervalScreen(WrapperScreen parent, DistrictInterval districtInterval) {
        super("Edit District Interval");

        // The empty string stands for no selection, so the equals and isEmpty checks below never
        // need a null check.
        selectedSpawnGroupId = "";

        this.parent = parent;
        this.districtInterval = districtInterval;
    }

    @Override
    public void initialize() {
        getToolTipHandler().reset();

        capacityTextField = addTextField(getWidth() / 2 - 85, 20, 80, 20, "", new WrapperTextField().setTitle("Density"));
        capacityTextField.setValue(districtInterval.getPerceivedDensity() + "");
        capacityTextField.setResponder(s -> {
            // Input that is not an integer is ignored and the last valid density stays, so typing
            // "12a" or clearing the field leaves the interval unchanged.
            if (!MathUtil.isInteger(s)) return;
            districtInterval.setPerceivedDensity(Integer.parseInt(s));
        });

        getToolTipHandler().addToolTip(capacityTextField)
                .setMessage("Density defines how many vehicles",
                        "will on average be seen by each",
                        "player in the district.");

        editTimeIntervalButton = addButton(capacityTextField.getX2() + 10, capacityTextField.getY(),
                capacityTextField.getWidth(), capacityTextField.getHeight(),
                "Time Interval", new WrapperButton(),
                () -> ClientHelper.setScreen(new EditTimeSpanScreen(this, districtInterval))
        );

        getToolTipHandler().addToolTip(editTimeIntervalButton)
                .setMessage("The time interval during which",
                        "this district interval is active.");

        spawnGroupsList = addList(editTimeIntervalButton.getY2() + 15, getHeight() - 30,
                40, getWidth() - 40, 30,
                new StringList(this, "Spawn Groups", () -> {
                    List<StringList.Element> text = new ArrayList<>();
                    for (String groupId : districtInterval.getSpawningGroups()) {
                        FolderEssentialData data = (FolderEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(groupId, GlobalDataType.SPAWN_GROUP);
                        String title = data != null ? data.title : "Spawn Group";
                        text.add(new StringList.Element(groupId, title, "Id: " + groupId));
                    }
                    return text;
                }, element -> {
                    // Clicking the selected row again clears the selection, and clicking any other
                    // row selects it instead.
                    selectedSpawnGroupId = element.id.equals(selectedSpawnGroupId) ? "" : element.id;
                    updateWidgetStatus();
                }, element -> element.id.equals(selectedSpawnGroupId))
        );

        removeSpawnGroupButton = addButton(spawnGroupsList.getX1() - 50, spawnGroupsList.getY1() + 5,
                50, 20,
                "Remove",
                new WrapperButton(),
                () -> {
                    // Remove is only enabled while a group is selected; after removal the
                    // selection is cleared because the id is no longer listed.
                    districtInterval.getSpawningGroups().remove(selectedSpawnGroupId);
                    selectedSpawnGroupId = "";
                    updateWidgetStatus();
                });

        addSpawnGroupButton = addButton(removeSpawnGroupButton.getX() - 55, spawnGroupsList.getY1() + 5,
                50, 20,
                "Add",
                new WrapperButton(),
                () -> ClientData.SCREEN_MANAGER.openSpawningGroupPickerScreen(this, group -> {
                    selectedSpawnGroupId = "";
                    // List.remove returns false when the id was absent, and only in that case is
                    // the id added.
                    if (!districtInterval.getSpawningGroups().remove(group.id)) {
                        districtInterval.getSpawningGroups().add(group.id);
                    }
                    updateWidgetStatus();
                }, null, group -> districtInterval.getSpawningGroups().contains(group.id))
        );

        doneButton = addButton(spawnGroupsList.getX0(), addSpawnGroupButton.getY(),
                90, 20,
                "Done",
                new WrapperButton(),
                this::onClose
        );

        // The selection starts empty each time the widgets are built, and the setter also
        // refreshes Remove and the list.
        setSelectedSpawnGroupId("");
        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        removeSpawnGroupButton.setActive(!selectedSpawnGroupId.isEmpty());

        spawnGroupsList.refreshList();
    }

    @Override
    public void tick() {
        capacityTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        capacityTextField.render(this, mouseX, mouseY, partialTicks);
        spawnGroupsList.render(mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);

        // Tooltips are drawn last and raised by one unit on the z axis so they appear over the
        // widgets; the translation is undone afterwards so later drawing is not shifted.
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

    /**
     * Replaces the selection and refreshes the widgets; an empty string clears it and disables
     * Remove.
     */
    public void setSelectedSpawnGroupId(String spawnGroupIndexId) {
        this.selectedSpawnGroupId = spawnGroupIndexId;
        updateWidgetStatus();
    }
}
