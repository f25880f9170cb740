/*
 * Edits a SpawningGroup: its path, its parent groups, and its list of vehicle spawn entries with a
 * quantifier for each. The selection is kept as an index into the group's spawn data list and
 * resolved through getSelectedVehicleSpawnData. After each change, updateWidgetStatus works out
 * again the button states, the quantifier field and the parents label. Edits change the group
 * directly and set changesMade. The group is sent to the server only through Save & Exit, and only
 * when something changed and editing is allowed. A static clipboard lets one copied entry be
 * pasted into any instance of this screen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.lists.VehicleList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class EditSpawningGroupScreen extends WrapperScreen {

    /**
     * This is static, so a copied entry outlives this screen and is shared by every instance. Null
     * means nothing has been copied, which disables Paste.
     */
    private static VehicleSpawnData clipboardSpawnData = null;

    private WrapperTextField titleTextField;
    private ScaledTextButton parentsButton;
    private WrapperButton saveAndExitButton;

    private WrapperScreen parent;

    private SpawningGroup spawningGroup;

    private VehicleList vehicleList;

    private WrapperButton addVehicleButton;
    private WrapperButton removeVehicleButton;
    private WrapperButton editVehicleButton;
    private WrapperButton copyVehicleButton;
    private WrapperButton pasteVehicleButton;

    // Rendered within the vehicle list.
    private WrapperTextField quantifierTextField;

    /**
     * -1 means no selection. An index past the end of the list is also treated as no selection.
     */
    private int selectedVehicleSpawnDataIndex = -1;

    /**
     * Gates the save packet in exit. It is set by any edit, including merely opening an entry's
     * edit screen.
     */
    private boolean changesMade = false;
    /**
     * When false, updateWidgetStatus hides or locks the editing widgets and exit sends nothing. It
     * takes effect the next time the widgets are updated.
     */
    private boolean allowEditing = true;

    public EditSpawningGroupScreen(WrapperScreen parent, SpawningGroup spawningGroup) {
        super("Edit Spawning Group");

        this.parent = parent;
        this.spawningGroup = spawningGroup;
    }

    @Override
    public void initialize() {

        final int lineHeight = 5;
        int curY = 15;

        titleTextField = addTextField(getWidth() / 2 - 100, curY, 200, 20, "", new WrapperTextField().setTitle("Name"));
        // Only a path that differs from the current one and passes validateEntirePath is applied;
        // invalid text stays in the field while the group keeps its old path. The client's cached
        // FolderEssentialData entry, if present, gets the new title and folder so it matches the
        // group.
        titleTextField.setResponder(text -> {
            if (!text.equals(spawningGroup.getEntirePath())) {
                if (SimpleFolderItem.validateEntirePath(text, SpawningGroup.TITLE_VALIDATOR)) {
                    changesMade = true;

                    spawningGroup.setEntirePath(text);

                    FolderEssentialData essentialData = (FolderEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(spawningGroup.getGlobalDataID(), GlobalDataType.SPAWN_GROUP);
                    if (essentialData != null) {
                        essentialData.title = spawningGroup.getTitle();
                        essentialData.folder = spawningGroup.getFolder();
                    }
                }
            }
        });
        titleTextField.setMaxTextLength(200);
        // Filling the field with the current path changes nothing in the responder, because the
        // text equals getEntirePath().
        titleTextField.setValue(spawningGroup.getEntirePath());
        curY += titleTextField.getHeight() + lineHeight;

        parentsButton = addButton(titleTextField.getX(), curY, titleTextField.getWidth(), 20, "", new ScaledTextButton(""), () -> {
            // The picker's filter excludes this group itself, so a group cannot become its own
            // parent. Groups already listed as parents show as selected, and picking one toggles
            // it through addOrRemoveParent.
            ClientData.SCREEN_MANAGER.openSpawningGroupPickerScreen(this, g -> addOrRemoveParent(g), (g, s) -> !g.id.equals(spawningGroup.getGlobalDataID()), g -> spawningGroup.getParentSpawningGroups().contains(g.id));
        });
        curY += parentsButton.getHeight() + 2 * lineHeight;

        // The field starts off-screen at x = -100. The list's additionalEntryRenderer moves it
        // onto the selected row while the list draws.
        quantifierTextField = addTextField(-100, 0, 60, 12, "", new WrapperTextField());
        quantifierTextField.setMaxTextLength(6);
        // The filter admits only digits (or empty text), and with six characters at most the
        // largest value, 999999, always fits in an int.
        quantifierTextField.setFilter(text -> text.matches("\\d*"));
        // Input is ignored while nothing is selected. Empty text stores 0, so clearing "12" sets
        // the quantifier to 0.
        quantifierTextField.setResponder(text -> {
            VehicleSpawnData spawnData = getSelectedVehicleSpawnData();
            if (spawnData == null) {
                return;
            }

            if (!text.isEmpty() && !MathUtil.isInteger(text)) {
                return;
            }

            changesMade = true;

            spawnData.setQuantifier(text.isEmpty() ? 0 : Integer.parseInt(text));
        });

        // The supplier reads the group's list every time, so refreshList picks up added or removed
        // entries. Clicking a row routes to setSelectedVehicleSpawnData.
        vehicleList = addList(curY, getHeight() - 60, 60, getWidth() - 60, 30, new VehicleList(this, () -> spawningGroup.getVehicleSpawnData(), vehicleSpawnData -> setSelectedVehicleSpawnData(vehicleSpawnData), null) {
            @Override
            public void additionalEntryRenderer(VehicleSpawnData vehicleSpawnData, int x, int y) {
                // Only the selected row carries the quantifier field, placed at a fixed offset
                // inside that row.
                if (getSelectedVehicleSpawnData() != vehicleSpawnData) {
                    return;
                }

                quantifierTextField.setX(x + 53);
                quantifierTextField.setY(y + 11);
            }
        }.setRenderQuantifier());

        {
            final int buttonWidth = 50;
            editVehicleButton = addButton(vehicleList.getX0(), vehicleList.getY1() + lineHeight, buttonWidth, 20, "Edit", new WrapperButton(), () -> editSelectedVehicleSpawnData());
            removeVehicleButton = addButton(vehicleList.getX1() - buttonWidth, vehicleList.getY1() + lineHeight, buttonWidth, 20, "Remove", new WrapperButton(), () -> removeSelectedVehicleSpawnData());
            addVehicleButton = addButton(removeVehicleButton.getX() - buttonWidth - lineHeight, vehicleList.getY1() + lineHeight, buttonWidth, 20, "Add", new WrapperButton(), () -> {
                // Trailer types are left out of the choices. The list is built once per click and
                // handed to the picker through a supplier.
                List<VehicleType> allVehiclesButTrailers = new ArrayList<>();

                for (VehicleType type : PackLoader.getAllVehicleTypes()) {
                    if (type.isTrailer) {
                        continue;
                    }

                    allVehiclesButTrailers.add(type);
                }

                // setCloseAfterSelection(false) keeps the picker open, so several vehicles can be
                // added in a row. Each pick goes through addVehicleSpawnData.
                AddVehicleSpawnDataScreen screen = new AddVehicleSpawnDataScreen(this, vehicleSpawnData -> addVehicleSpawnData(vehicleSpawnData), () -> allVehiclesButTrailers, type -> spawningGroup.containsVehicleType(type)).setCloseAfterSelection(false);
                // The label counts entries already using the chosen type. For example, two
                // matching entries give "Add (2 added)", while a count of zero or no chosen type
                // gives plain "Add".
                screen.setCompleteButtonTitleSupplier(selectedVehicleType -> {
                    if (selectedVehicleType == null) {
                        return "Add";
                    }

                    int count = spawningGroup.countVehiclesOfType(selectedVehicleType);
                    return "Add" + (count > 0 ? " (" + count + " added)" : "");
                });

                ClientHelper.setScreen(screen);
            });

            // Copy and Paste share one 20-high slot as two stacked 10-high buttons, with Paste
            // starting at Copy's bottom edge (getY2).
            copyVehicleButton = addButton(addVehicleButton.getX() - buttonWidth - lineHeight, vehicleList.getY1() + lineHeight, buttonWidth, 10, "Copy", new WrapperButton(), () -> copySelectedSpawnData());
            pasteVehicleButton = addButton(copyVehicleButton.getX(), copyVehicleButton.getY2(), copyVehicleButton.getWidth(), 10, "Paste", new WrapperButton(), () -> pasteClipboard());
        }

        // Placed below the row of list buttons, using the Add button's bottom edge.
        saveAndExitButton = addButton(getWidth() / 2 - 50, addVehicleButton.getY2() + 10, 100, 20, "Save & Exit", new WrapperButton(), () -> exit(true));

        updateWidgetStatus();
    }

    /**
     * Edit needs a selected entry with a resolved vehicle type; Remove and Copy need any
     * selection; Paste needs a clipboard entry. The quantifier field is shown only for a selection
     * while editing is allowed, and its text is reset from the entry on each call.
     */
    private void updateWidgetStatus() {
        VehicleSpawnData spawnData = getSelectedVehicleSpawnData();
        editVehicleButton.setActive(spawnData != null && spawnData.getVehicleType() != null);
        removeVehicleButton.setActive(spawnData != null);
        copyVehicleButton.setActive(spawnData != null);
        pasteVehicleButton.setActive(clipboardSpawnData != null);
        quantifierTextField.setVisible(spawnData != null && allowEditing);
        if (spawnData != null) {
            quantifierTextField.setValue(spawnData.getQuantifier() + "");
        }

        // Parent IDs are turned into their FolderEssentialData entries from the client data
        // manager so getParentsAsString can build the label.
        List<FolderEssentialData> allParents = new ArrayList<>();
        for (String parentId : spawningGroup.getParentSpawningGroups()) {
            allParents.add((FolderEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(parentId, GlobalDataType.SPAWN_GROUP));
        }

        String parentsText = SpawningGroup.getParentsAsString(allParents);
        // An empty parents string is replaced by a prompt, so the button is never blank.
        parentsButton.setScaledText(parentsText.isEmpty() ? "Click to add parent groups" : parentsText);

        // In read-only mode Copy stays visible, since copying does not change this group, while
        // Add, Remove, Edit and Paste are hidden.
        parentsButton.setActive(allowEditing);
        titleTextField.setEditable(allowEditing);
        removeVehicleButton.setVisible(allowEditing);
        addVehicleButton.setVisible(allowEditing);
        editVehicleButton.setVisible(allowEditing);
        pasteVehicleButton.setVisible(allowEditing);
    }

    @Override
    public void tick() {
        titleTextField.tick();
        quantifierTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        titleTextField.render(this, mouseX, mouseY, partialTicks);

        vehicleList.render(mouseX, mouseY, partialTicks);

        // The quantifier field is drawn after the list and raised one unit on z so it lies over
        // the row. The translation is undone straight after so later drawing is not shifted.
        RenderSystem.translate(this, 0, 0, 1);
        quantifierTextField.render(this, mouseX, mouseY, partialTicks);
        RenderSystem.translate(this, 0, 0, -1);

        super.render(mouseX, mouseY, partialTicks);
    }

    private void pasteClipboard() {
        if (clipboardSpawnData == null) {
            return;
        }

        // Goes through addVehicleSpawnData, so a paste marks changes, clears the selection and
        // refreshes the list just like adding from the picker.
        addVehicleSpawnData(clipboardSpawnData.copy());

        // The pitch differs from the copy sound (1.0 here, 0.9 for copy), so the two actions sound
        // different.
        ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1.0f);
    }

    private void copySelectedSpawnData() {
        VehicleSpawnData selectedData = getSelectedVehicleSpawnData();
        if (selectedData != null) {
            clipboardSpawnData = selectedData.copy();
            updateWidgetStatus();

            ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 0.9f);
        }
    }

    private void addOrRemoveParent(FolderEssentialData group) {
        changesMade = true;

        // addParent returning false is taken to mean the ID is already a parent, so the click
        // removes it instead. This makes the picker a toggle.
        if (!spawningGroup.addParent(group.id)) {
            spawningGroup.removeParent(group.id);
        }

        updateWidgetStatus();
    }

    private void addVehicleSpawnData(VehicleSpawnData vehicleSpawnData) {
        spawningGroup.addVehicleSpawnData(vehicleSpawnData);

        changesMade = true;

        // The selection is cleared and the list refreshed so the new entry shows and no stale row
        // stays highlighted.
        setSelectedVehicleSpawnData(null);
        vehicleList.refreshList();
    }

    private void removeSelectedVehicleSpawnData() {
        // The index is captured now because removal happens later, from the confirmation screen's
        // callback, and is done by this index.
        int selectedIndex = selectedVehicleSpawnDataIndex;

        VehicleSpawnData spawnDataToRemove = getSelectedVehicleSpawnData();
        if (spawnDataToRemove == null) {
            return;
        }

        ConfirmationScreen screen = new ConfirmationScreen(this, () -> {
            changesMade = true;

            spawningGroup.removeVehicleSpawnData(selectedIndex);
            setSelectedVehicleSpawnData(null);
            vehicleList.refreshList();
        }, TextBuilder.of(TextColor.RED).text("Do you really want to remove the vehicle \"" + (spawnDataToRemove.getVehicleType() != null ? spawnDataToRemove.getVehicleType().name : "unknown") + "\"?")).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove"));

        ClientHelper.setScreen(screen);
    }

    private void editSelectedVehicleSpawnData() {
        VehicleSpawnData vsd = getSelectedVehicleSpawnData();
        if (vsd == null) {
            return;
        }

        // Marked as changed on opening, because the edit screen works directly on this entry and
        // reports nothing back.
        changesMade = true;

        ClientHelper.setScreen(new EditVehicleSpawnDataScreen(this, vsd));
    }

    /**
     * Matches by identity (==), not equals. A null argument clears the selection; an entry not
     * found in the list leaves the previous index in place.
     */
    public void setSelectedVehicleSpawnData(VehicleSpawnData vehicleSpawnData) {
        if (vehicleSpawnData != null) {
            List<VehicleSpawnData> vehicleSpawnDataList = spawningGroup.getVehicleSpawnData();
            for (int i = 0; i < vehicleSpawnDataList.size(); i++) {
                if (vehicleSpawnDataList.get(i) == vehicleSpawnData) {
                    selectedVehicleSpawnDataIndex = i;
                    break;
                }
            }
        } else {
            selectedVehicleSpawnDataIndex = -1;
        }

        updateWidgetStatus();
    }

    private VehicleSpawnData getSelectedVehicleSpawnData() {
        // Bounds-checks the stored index against the current list size, so an index that no longer
        // fits reads as no selection.
        if (selectedVehicleSpawnDataIndex >= spawningGroup.getVehicleSpawnData().size() || selectedVehicleSpawnDataIndex == -1) {
            return null;
        }

        return spawningGroup.getVehicleSpawnData().get(selectedVehicleSpawnDataIndex);
    }

    private void exit(boolean save) {
        // Leaving without changes, or in read-only mode, sends nothing.
        if (save && changesMade && allowEditing) {
            TSNetwork.sendToServer(new PacketGlobalData.Send(spawningGroup, -1));
        }

        ClientHelper.setScreen(parent);
    }

    @Override
    public void onClose() {
        // Leaves without saving. Escape is disabled below, so normal exits go through Save & Exit.
        exit(false);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Returns this so it can be chained straight after the constructor.
     */
    public EditSpawningGroupScreen setAllowEditing(boolean allowEditing) {
        this.allowEditing = allowEditing;
        return this;
    }
}
