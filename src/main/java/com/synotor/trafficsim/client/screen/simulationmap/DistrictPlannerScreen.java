/*
 * Layers an editor panel over the simulation map for browsing, creating, editing, duplicating and
 * removing districts, programs, spawning groups and task routes, plus a zoning mode for drawing a
 * new district's outline. Panel buttons either change the local ClientData cache and send a
 * packet, or send a request whose reply comes back through receiveId or receiveGlobalData, which
 * then opens a naming or editing screen. The tab state, current folder, selected ids and pending
 * clones are shared by all of these paths. initialize must run before anything touches editorList
 * or the widgets, because it creates them.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.EditProgramScreen;
import com.synotor.trafficsim.client.screen.EditSpawningGroupScreen;
import com.synotor.trafficsim.client.screen.EnterTextScreen;
import com.synotor.trafficsim.client.screen.base.ButtonContextProvider;
import com.synotor.trafficsim.client.screen.lists.DistrictEditorList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.network.packets.PacketInspection;
import com.synotor.trafficsim.network.packets.PacketRequestId;
import com.synotor.trafficsim.network.packets.PacketRunProgram;
import com.synotor.trafficsim.simulation.data.IDProvider;
import com.synotor.trafficsim.simulation.data.IDType;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataEssentials;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.districts.DistrictArea;
import com.synotor.trafficsim.simulation.pathing.routes.tasks.TaskRoute;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.vehicles.SpawningGroup;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

/**
 * Receives ids and global data for its own requests; most actions are two-step round trips to the
 * server, and the use tag sent with each request tells the reply handler whether to create, edit
 * or duplicate.
 */
public class DistrictPlannerScreen extends SimulationMapScreen implements IDProvider.IDConsumer, PacketGlobalData.Receiver {

    /**
     * Toggles the panel between hidden and the districts tab; its label also shows whether the
     * panel is open.
     */
    private WrapperButton editButton;
    /**
     * Hook that can take over map mouse input; every default returns true and so consumes the
     * event, which means a subclass only overrides the events it wants to pass on by returning
     * false.
     */
    static class MouseInputReceiver {
        // Return true if this click should prevent further mouse input from other screen-objects.
        boolean mouseClicked(double mouseX, double mouseY, int mouseButton) { return true; }

        boolean mouseDragged(double mouseX, double mouseY, int mouseButton, double dragX, double dragY) { return true; }

        boolean mouseReleased(double mouseX, double mouseY, int mouseButton) { return true; }

        /**
         * Lines drawn centered at the top of the screen while this receiver is set; they replace
         * the zoning hints in renderInstructions.
         */
        List<TextBuilder> getInstructions() {return new ArrayList<>(); }
    }
    /**
     * Filled in the same order as editorTabs, so index i here matches editorTabStates[i] in
     * updateWidgetStatus.
     */
    private List<WrapperButton> editorListTabButtons = new ArrayList<>();
    private DistrictEditorList editorList;
    /**
     * Either editorListStateHidden (-1) or one of the four tab states 0 to 3.
     */
    private int editorListState; // Tab state.
    /**
     * Parallel to editorTabStates: the label order differs from the state numbers, so "Vehicles"
     * opens state 2 (spawning groups), "Routes" opens state 3 and "Programs" opens state 1.
     */
    private final String[] editorTabs;
    private final int[] editorTabStates;

    /**
     * setEditorListState compares against the literals 1, 2 and 3, so these values must stay in
     * step with it.
     */
    public final int editorListStateHidden = -1;
    public final int editorListStateDistricts = 0;
    public final int editorListStatePrograms = 1;
    public final int editorListStateSpawningGroups = 2;
    public final int editorListStateRoutes = 3;

    private WrapperButton editorListAddButton, editorListRemoveButton, editorListEditButton, editorListDuplicateButton, editorListDebugButton;
    private WrapperTextField searchbar;
    private WrapperButton prevFolderButton;
    private ZoningHandler zoningHandler; // Active zoning session, null when not zoning.
    /**
     * When set, gets clicks, drags and releases before the zoning handler and map dragging see
     * them.
     */
    private MouseInputReceiver mouseInputReceiver;

    /**
     * Each flag limits the full-list request for its tab to the first visit; refreshSimulationData
     * clears all four so that the data is fetched again.
     */
    private boolean hasRequestedProgramDataAutomatically = false;
    private boolean hasRequestedSpawningGroupDataAutomatically = false;
    private boolean hasRequestedDistrictsAutomatically = false;
    private boolean hasRequestedTaskRoutesAutomatically = false;

    private District districtUnsaved = null; // The current District to save if the district planner screen is closed.
    /**
     * An empty string means nothing is selected in that tab; districts instead use the
     * superclass's selected id, with -1 meaning none.
     */
    private String selectedProgramId = "", selectedSpawningGroupId = "", selectedRouteId = "";
    /**
     * Full objects fetched for duplication, held from receiveGlobalData until the server answers
     * with a new id under tag 1, then cleared in receiveId.
     */
    private Program cloneProgram;
    private SpawningGroup cloneSpawningGroup;
    private TaskRoute cloneTaskRoute;
    /**
     * Buttons held down after a click that neither the superclass nor the panel consumed; every
     * release removes its button again.
     */
    public Set<Integer> pressedMouseButtons = new HashSet<>();
    /**
     * Folder path whose entries the list shows; the empty string is the root.
     */
    private String currentFolder = "";

    public DistrictPlannerScreen() {
        // The superclass gets the screen title and the player's current block position.
        super("District Planner", ClientHelper.getPlayer().blockPosition());
        editorTabs = new String[]{"Districts", "Vehicles", "Routes", "Programs"};
        editorTabStates = new int[]{0, 2, 3, 1};
        // Starts hidden; setEditorListState can't be used here because editorList is only created
        // in initialize.
        editorListState = -1;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registers this screen for replies of three types; DISTRICT is not registered here.
        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.SPAWN_GROUP, this);
        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.PROGRAM, this);
        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.TASK_ROUTE, this);
        editButton = addButton(5, 5, 30, 15, "Edit", new WrapperButton(), () -> setEditorListState(getEditorListState() != editorListStateHidden ? editorListStateHidden : editorListStateDistricts));
        // Editor list
        int editorListWidth = 150;
        searchbar = addTextField(editButton.getX(), editButton.getY2() + 3, editorListWidth, 15, "", new WrapperTextField().setPlaceHolder("Search..."));
        // Each change to the search text clears the selection, so an entry that has been filtered
        // out can't stay selected, then filters the list again and updates the buttons.
        searchbar.setResponder(text -> {
            deselectAllInEditorList();
            editorList.refreshList();
            updateWidgetStatus();
        });
        prevFolderButton = addButton(searchbar.getX(), searchbar.getY2() + 1, 15, 15, "<", new WrapperButton(), () -> goToPreviousFolder());
        int editorListX0 = prevFolderButton.getX();
        // The list top sits 16 px below the folder button; the tab buttons are placed 15 px above
        // it with height 15, leaving a 1 px gap and ending exactly at the list top.
        int editorListY0 = prevFolderButton.getY2() + 16; // Bottom of tab buttons
        // The list ends 50 px above the screen bottom, and the action button row is placed 3 px
        // below that.
        int editorListY1 = getHeight() - 50;
        // Action buttons are laid out right to left from the panel's right edge with 3 px gaps;
        // with x0 = 5 and width 150 the add button sits at x 137, remove at 119, edit at 86, copy
        // at 53 and debug at 20.
        editorListAddButton = addButton(editorListX0 + editorListWidth - 18, editorListY1 + 3, 15, 15, "+", new WrapperButton(), () -> addInSelectedTab());
        editorListRemoveButton = addButton(editorListAddButton.getX() - editorListAddButton.getWidth() - 3, editorListAddButton.getY(), 15, 15, "-", new WrapperButton(), () -> removeInSelectedTab());
        editorListEditButton = addButton(editorListRemoveButton.getX() - 30 - 3, editorListAddButton.getY(), 30, 15, "Edit", new WrapperButton(), () -> editInSelectedTab());
        editorListDuplicateButton = addButton(editorListEditButton.getX() - 30 - 3, editorListAddButton.getY(), 30, 15, "Copy", new WrapperButton(), () -> duplicateInSelectedTab());
        editorListDebugButton = addButton(editorListDuplicateButton.getX() - 30 - 3, editorListAddButton.getY(), 30, 15, "Debug", new WrapperButton(), () -> debugInSelectedTab());
        int tabButtonCurX = editorListX0;
        // Integer division: 150 / 4 gives 37 px per tab.
        int tabButtonWidth = editorListWidth / editorTabs.length;
        editorListTabButtons.clear();
        for (int i = 0; i < editorTabs.length; i++) {
            // Copied into a local for each loop pass so that each lambda captures its own tab's
            // state.
            int tabState = editorTabStates[i];
            // The last tab absorbs the remainder of the division: 150 - 3 * 37 = 39 px, so the row
            // ends exactly at the panel's right edge.
            if (i + 1 == editorTabs.length) // Last button
                tabButtonWidth = editorListX0 + editorListWidth - tabButtonCurX;
            WrapperButton button = addButton(tabButtonCurX, editorListY0 - 15, tabButtonWidth, 15, "", new ScaledTextButton(editorTabs[i]), () -> setEditorListState(tabState));
            editorListTabButtons.add(button);
            tabButtonCurX += tabButtonWidth;
        }
        editorList = addList(editorListY0, editorListY1, editorListX0, editButton.getX() + editorListWidth, 32, new DistrictEditorList(this));
        // Brings the selection, button states and list contents into line with the hidden starting
        // state.
        deselectAllInEditorList();
        updateWidgetStatus();
        editorList.refreshList();
    }

    @Override
    protected void refreshSimulationData() {
        super.refreshSimulationData();
        // Clearing these makes each tab fetch its list again on the next visit; the cleared
        // district flag makes tick request districts again on the next tick.
        hasRequestedTaskRoutesAutomatically = false;
        hasRequestedDistrictsAutomatically = false;
        hasRequestedSpawningGroupDataAutomatically = false;
        hasRequestedProgramDataAutomatically = false;
        // Re-entering the current tab resets the folder and selection, and for states 1 to 3 it
        // requests the data at once because the flag was just cleared.
        setEditorListState(editorListState); // Refresh data in current tab.
    }

    @Override
    public void updateWidgetStatus() {
        super.updateWidgetStatus();
        // Shows "\/" while the panel is open and "Edit" while it is hidden.
        editButton.setMessage(editorListState != editorListStateHidden ? "\\/" : "Edit");
        for (int i = 0; i < editorListTabButtons.size(); i++) {
            editorListTabButtons.get(i).setVisible(editorListState != editorListStateHidden);
            // The current tab's button is inactive, so it reads as selected and can't be pressed
            // again.
            editorListTabButtons.get(i).setActive(editorListState != editorTabStates[i]);
        }
        boolean isEditorListNotHidden = editorListState != editorListStateHidden;
        editorListAddButton.setVisible(isEditorListNotHidden);
        editorListRemoveButton.setVisible(isEditorListNotHidden);
        editorListEditButton.setVisible(isEditorListNotHidden);
        // Only programs and spawning groups can be duplicated.
        editorListDuplicateButton.setVisible(isEditorListNotHidden && editorListState != editorListStateDistricts && editorListState != editorListStateRoutes);
        editorListDebugButton.setVisible(isEditorListNotHidden && editorListState == editorListStatePrograms);
        prevFolderButton.setVisible(isEditorListNotHidden);
        searchbar.setVisible(isEditorListNotHidden);
        boolean hasSelectedItemInTab = hasSelectedItemInTab();
        // For the districts and routes tabs isSelectedItemEditable always returns true, so only
        // the selection decides Remove there.
        boolean isItemRemovable = isSelectedItemEditable();
        editorListRemoveButton.setActive(hasSelectedItemInTab && isItemRemovable);
        editorListEditButton.setActive(hasSelectedItemInTab);
        editorListDuplicateButton.setActive(hasSelectedItemInTab);
        // Debug also needs the selected program to be marked running in the cached entry.
        editorListDebugButton.setActive(hasSelectedItemInTab && isSelectedItemDebuggable());

        // The root folder "" has no parent to go back to.
        prevFolderButton.setActive(!currentFolder.isEmpty());
    }

    private void goToPreviousFolder() {
        // Moves up one folder level; the selection is cleared because items in the old folder are
        // no longer listed.
        currentFolder = SimpleFolderItem.previousFolderFromFolderString(currentFolder);
        deselectAllInEditorList();
        editorList.refreshList();
        updateWidgetStatus();
    }

    /**
     * Deselects the selected district, program, spawning group and route.
     */
    private void deselectAllInEditorList() {
        setSelectedDistrictId(-1);
        setSelectedProgramId("");
        setSelectedSpawningGroupId("");
        setSelectedRouteId("");
    }

    /**
     * Returns true if something is selected in the active tab.
     */
    private boolean hasSelectedItemInTab() {
        if (editorListState == editorListStateDistricts) {
            return getSelectedDistrictId() != -1;
        } else if (editorListState == editorListStatePrograms) {
            return !selectedProgramId.isEmpty();
        } else if (editorListState == editorListStateSpawningGroups) {
            return !selectedSpawningGroupId.isEmpty();
        } else if (editorListState == editorListStateRoutes) {
            return !selectedRouteId.isEmpty();
        }
        // Reached when the panel is hidden or the state is unknown.
        return false;
    }

    /**
     * Returns true if the selected item can be edited.
     * Pack content and unknown programs or spawning groups are not editable.
     */
    private boolean isSelectedItemEditable() {
        if (editorListState == editorListStatePrograms) {
            ProgramEssentialData essentials = ClientData.DATA_MANAGER.getGlobalDataEntry(selectedProgramId, GlobalDataType.PROGRAM);
            // A program missing from the cache counts as not editable.
            return essentials == null ? false : !essentials.isPackContent();
        } else if (editorListState == editorListStateSpawningGroups) {
            FolderEssentialData essentials = ClientData.DATA_MANAGER.getGlobalDataEntry(selectedSpawningGroupId, GlobalDataType.SPAWN_GROUP);
            return essentials == null ? false : !essentials.isPackContent();
        }
        // Districts and routes have no pack-content check here, and neither does the hidden state.
        return true;
    }

    /**
     * Returns true if the selected item is a running program.
     */
    private boolean isSelectedItemDebuggable() {
        if (editorListState == editorListStatePrograms) {
            ProgramEssentialData essentials = ClientData.DATA_MANAGER.getGlobalDataEntry(selectedProgramId, GlobalDataType.PROGRAM);
            return essentials != null ? essentials.isRunning : false;
        }
        return false;
    }

    /**
     * Change the state of the editor list, resets the folder and selection, refreshes the list
     * and requests the tab's data from the server the first time.
     *
     * @param state The editor state or tab.
     */
    public void setEditorListState(int state) {
        // The folder is reset before the list refresh so that the new tab opens at its root.
        currentFolder = "";
        editorListState = state;
        deselectAllInEditorList();
        editorList.refreshList();
        updateWidgetStatus();
        // The literals 1, 2 and 3 are the programs, spawning groups and routes states; districts
        // (0) are requested from tick instead.
        if (state == 1 && !hasRequestedProgramDataAutomatically) {
            hasRequestedProgramDataAutomatically = true;
            TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.PROGRAM));
        } else if (state == 2 && !hasRequestedSpawningGroupDataAutomatically) {
            hasRequestedSpawningGroupDataAutomatically = true;
            TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.SPAWN_GROUP));
        } else if (state == 3 && !hasRequestedTaskRoutesAutomatically) {
            hasRequestedTaskRoutesAutomatically = true;
            TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.TASK_ROUTE));
        }
    }

    /**
     * Asks the server for a fresh id under tag 0; receiveId continues the creation when the id
     * arrives. Nothing happens while the panel is hidden.
     */
    private void addInSelectedTab() {
        if (editorListState == editorListStateDistricts) {
            TSNetwork.sendToServer(new PacketRequestId(-1, IDType.DISTRICT, 0));
        } else if (editorListState == editorListStatePrograms) {
            TSNetwork.sendToServer(new PacketRequestId(-1, IDType.PROGRAM, 0));
        } else if (editorListState == editorListStateSpawningGroups) {
            TSNetwork.sendToServer(new PacketRequestId(-1, IDType.SPAWN_GROUP, 0));
        } else if (editorListState == editorListStateRoutes) {
            TSNetwork.sendToServer(new PacketRequestId(-1, IDType.TASK_ROUTE, 0));
        }
    }

    /**
     * Each branch looks up the selected item, returns quietly if it is missing, and opens a
     * confirmation screen; the removal itself runs only when the user confirms.
     */
    private void removeInSelectedTab() {
        if (editorListState == editorListStateDistricts) {
            District district = getSelectedDistrict();
            if (district == null) return;
            // The district object is captured now, so confirming removes this district even if the
            // selection changes in between.
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> removeDistrict(district),
                    new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to remove the district \"" + district.getName() + "\"?")}).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
        } else if (editorListState == editorListStatePrograms) {
            ProgramEssentialData program = ClientData.DATA_MANAGER.getGlobalDataEntry(selectedProgramId, GlobalDataType.PROGRAM);
            if (program == null) return;
            // Only the id is captured; removeProgram looks the entry up again and does nothing if
            // it has disappeared by then.
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> removeProgram(program.id),
                    new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to remove the program \"" + program.title + "\"?")}).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
        } else if (editorListState == editorListStateSpawningGroups) {
            FolderEssentialData group = ClientData.DATA_MANAGER.getGlobalDataEntry(selectedSpawningGroupId, GlobalDataType.SPAWN_GROUP);
            if (group == null) return;
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> removeSpawningGroup(group.id),
                    new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to remove the spawning group \"" + group.title + "\"?")}).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
        } else if (editorListState == editorListStateRoutes) {
            FolderEssentialData route = ClientData.DATA_MANAGER.getGlobalDataEntry(selectedRouteId, GlobalDataType.TASK_ROUTE);
            if (route == null) return;
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> removeTaskRoute(route.id),
                    new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to remove the route \"" + route.title + "\"?")}).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
        }
    }

    private void editInSelectedTab() {
        if (editorListState == editorListStateDistricts) {
            // Nothing happens without a selected district.
            if (getSelectedDistrictId() == -1) return;
            // One may only edit one district at a time.
            // Save the district being edited if a different district is edited.
            if (districtUnsaved != null && !districtUnsaved.getGlobalDataID().equals(getSelectedDistrict().getGlobalDataID()))
                saveUnsavedDistrict();
            ClientHelper.setScreen(new EditDistrictScreen(this, getSelectedDistrict()));
        } else if (editorListState == editorListStatePrograms) {
            // Other item types open their editor only after the full object arrives in
            // receiveGlobalData under tag 0.
            TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.PROGRAM, selectedProgramId, 0));
        } else if (editorListState == editorListStateSpawningGroups) {
            TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.SPAWN_GROUP, selectedSpawningGroupId, 0));
        } else if (editorListState == editorListStateRoutes) {
            TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.TASK_ROUTE, selectedRouteId, 0));
        }
    }

    /**
     * Tag 1 marks these requests as duplication, so receiveGlobalData stores the object as a clone
     * instead of opening an editor.
     */
    private void duplicateInSelectedTab() {
        if (editorListState == editorListStatePrograms) {
            TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.PROGRAM, selectedProgramId, 1));
        } else if (editorListState == editorListStateSpawningGroups) {
            TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.SPAWN_GROUP, selectedSpawningGroupId, 1));
        } else if (editorListState == editorListStateRoutes) {
            TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.TASK_ROUTE, selectedRouteId, 1));
        }
    }

    private void debugInSelectedTab() {
        if (editorListState == editorListStatePrograms) {
            // onClose runs first and sends any unsaved district before the debugger starts.
            onClose();
            TSNetwork.sendToServer(new PacketInspection.StartWorldProgramDebugger(selectedProgramId));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Districts are fetched on the first tick after construction or after a refresh, whichever
        // tab is open.
        if (!hasRequestedDistrictsAutomatically) {
            hasRequestedDistrictsAutomatically = true;
            TSNetwork.sendToServer(new PacketGlobalData.RequestAll(GlobalDataType.DISTRICT));
        }
        // The zoning session only advances while it exists; mouseReleased sets it to null when
        // zoning ends.
        if (zoningHandler != null) zoningHandler.tick();
        searchbar.tick();
    }

    // Use tag 0 creates a new entry, use tag 1 duplicates the stored clone.
    @Override
    public void receiveId(int id, IDType idType, int useTag) {
        // District ids ignore the use tag: districts are never duplicated here, so the id goes
        // straight into zoning.
        if (idType == IDType.DISTRICT)
            addDistrict(id);
        else if (idType == IDType.PROGRAM) {
            if (useTag == 0)
                addProgram(id, null);
            else if (useTag == 1) {
                addProgram(id, cloneProgram);
                // Cleared so that a later tag-1 id can't build from an old clone.
                cloneProgram = null;
            }
        } else if (idType == IDType.SPAWN_GROUP) {
            if (useTag == 0)
                addSpawningGroup(id, null);
            else if (useTag == 1) {
                addSpawningGroup(id, cloneSpawningGroup);
                cloneSpawningGroup = null;
            }
        } else if (idType == IDType.TASK_ROUTE) {
            if (useTag == 0)
                addTaskRoute(id, null);
            else if (useTag == 1) {
                addTaskRoute(id, cloneTaskRoute);
                cloneTaskRoute = null;
            }
        }
    }

    @Override
    public void receiveGlobalData(GlobalData globalData, int useTag) {
        // Tag 0 opens the editor; tag 1 stores the object and requests a new id under tag 1, which
        // receiveId finishes.
        if (globalData.getGlobalDataType() == GlobalDataType.SPAWN_GROUP) {
            SpawningGroup spawningGroup = (SpawningGroup) globalData;
            if (useTag == 0)
                ClientHelper.setScreen(new EditSpawningGroupScreen(this, spawningGroup).setAllowEditing(isSelectedItemEditable()));
            else if (useTag == 1) {
                cloneSpawningGroup = spawningGroup;
                TSNetwork.sendToServer(new PacketRequestId(-1, IDType.SPAWN_GROUP, 1));
            }
        } else if (globalData.getGlobalDataType() == GlobalDataType.PROGRAM) {
            Program program = (Program) globalData;
            if (useTag == 0)
                ClientHelper.setScreen(new EditProgramScreen(this, program).setAllowEditing(isSelectedItemEditable()));
            else if (useTag == 1) {
                cloneProgram = program;
                TSNetwork.sendToServer(new PacketRequestId(-1, IDType.PROGRAM, 1));
            }
        } else if (globalData.getGlobalDataType() == GlobalDataType.TASK_ROUTE) {
            TaskRoute taskRoute = (TaskRoute) globalData;
            if (useTag == 0)
                ClientHelper.setScreen(new EditTaskRouteScreen(this, taskRoute));
            else if (useTag == 1) {
                cloneTaskRoute = taskRoute;
                TSNetwork.sendToServer(new PacketRequestId(-1, IDType.TASK_ROUTE, 1));
            }
        }
    }

    @Override
    public void receiveGlobalDataEssentialsMap(Map<String, GlobalDataEssentials> globalDataMap, GlobalDataType dataType) {
        boolean shouldRefresh = false;
        if (dataType == GlobalDataType.SPAWN_GROUP) {
            // The selection of this type is cleared even when its tab isn't showing, because the
            // selected id may be absent from the new list; the list is refreshed only if that tab
            // is visible.
            setSelectedSpawningGroupId("");
            shouldRefresh = editorListState == editorListStateSpawningGroups;
        } else if (dataType == GlobalDataType.PROGRAM) {
            setSelectedProgramId("");
            shouldRefresh = editorListState == editorListStatePrograms;
        } else if (dataType == GlobalDataType.TASK_ROUTE) {
            setSelectedRouteId("");
            shouldRefresh = editorListState == editorListStateRoutes;
        }
        if (shouldRefresh) {
            editorList.refreshList();
            updateWidgetStatus();
        }
    }

    /**
     * Add a new task route to the simulation. (Either by creating a new one or by cloning an existing one.)
     *
     * @param id The newly generated id of the route.
     * @param clone The route to clone. If the route being created is not cloned this argument should be null.
     */
    private void addTaskRoute(int id, TaskRoute clone) {
        // Index 0 is the screen title and index 1 the confirm button label.
        String[] infoText = clone == null ? new String[]{"Create route", "Create"} : new String[]{"Duplicate route", "Duplicate"};
        EnterTextScreen screen = new EnterTextScreen(infoText[0], this, (text, additionalButtonContext) -> {
            // The new route's id is "C_" followed by the server-issued number, for example "C_12";
            // the typed path is set after copyFrom, so it takes precedence over whatever path the
            // copy brought along.
            TaskRoute newRoute = new TaskRoute("C_" + id);
            if (clone != null) newRoute.copyFrom(clone);
            newRoute.setEntirePath(text.text);
            // The panel jumps to the folder of the typed path, so the new entry is visible on
            // return.
            currentFolder = SimpleFolderItem.foldersFromEntirePath(text.text);
            // The cached entry is added before sending, so the list can show the new route without
            // waiting for the server.
            ClientData.DATA_MANAGER.putGlobalDataEntry(new FolderEssentialData(newRoute.getGlobalDataID(), newRoute.getName(), newRoute.getFolder()), GlobalDataType.TASK_ROUTE);
            TSNetwork.sendToServer(new PacketGlobalData.Send(newRoute, -1));
            ClientHelper.setScreen(new EditTaskRouteScreen(this, newRoute));
        }).setDoneButtonTitle(infoText[1]).setTextValidator(text -> SimpleFolderItem.validateEntirePath(text, SpawningGroup.TITLE_VALIDATOR));
        // Prefilled with the current folder, followed directly by the original's name when
        // duplicating.
        screen.withText(clone != null ? currentFolder + clone.getName() : currentFolder, 0, 0);
        ClientHelper.setScreen(screen);
    }

    private void removeTaskRoute(String id) {
        // Removed from the cache first; a null result means the entry is already gone, and then
        // nothing is sent.
        FolderEssentialData route = ClientData.DATA_MANAGER.removeGlobalDataEntry(id, GlobalDataType.TASK_ROUTE);
        if (route == null) return;
        // The Remove packet carries a new route built only from the id.
        TSNetwork.sendToServer(new PacketGlobalData.Remove(new TaskRoute(route.id), -1));
        editorList.refreshList();
        updateWidgetStatus();
    }

    public void clickTaskRoute(String routeId) {
        FolderEssentialData route = ClientData.DATA_MANAGER.getGlobalDataEntry(routeId, GlobalDataType.TASK_ROUTE);
        if (route == null) return;
        // Clicking the selected route again clears the selection; a route missing from the cache
        // is ignored.
        setSelectedRouteId(route.id.equals(selectedRouteId) ? "" : routeId);
        updateWidgetStatus();
    }

    /**
     * Add a new spawning group to the simulation. (Either by creating a new one or by cloning an existing one.)
     *
     * @param id The newly generated id of the spawning group.
     * @param clone The group to clone. If the group being created is not cloned this argument should be null.
     */
    private void addSpawningGroup(int id, SpawningGroup clone) {
        String[] infoText = clone == null ? new String[]{"Create spawning group", "Create"} : new String[]{"Duplicate spawning group", "Duplicate"};
        // Runs when the name is confirmed: builds the group, caches its entry, sends it and opens
        // its editor.
        EnterTextScreen screen = new EnterTextScreen(infoText[0], this, (text, additionalButtonContext) -> {
            SpawningGroup newGroup = new SpawningGroup("C_" + id);
            if (clone != null) newGroup.copyFrom(clone);
            newGroup.setEntirePath(text.text);
            currentFolder = SimpleFolderItem.foldersFromEntirePath(text.text);
            // The cached entry is added before sending so that the list shows the group
            // immediately.
            ClientData.DATA_MANAGER.putGlobalDataEntry(new FolderEssentialData(newGroup.getGlobalDataID(), newGroup.getTitle(), newGroup.getFolder()), GlobalDataType.SPAWN_GROUP);
            TSNetwork.sendToServer(new PacketGlobalData.Send(newGroup, -1));
            ClientHelper.setScreen(new EditSpawningGroupScreen(this, newGroup));
        }).setDoneButtonTitle(infoText[1]).setTextValidator(text -> SimpleFolderItem.validateEntirePath(text, SpawningGroup.TITLE_VALIDATOR));
        screen.withText(clone != null ? currentFolder + clone.getTitle() : currentFolder, 0, 0);
        ClientHelper.setScreen(screen);
    }

    private void removeSpawningGroup(String id) {
        // Removed from the cache first; if nothing was there, no packet is sent.
        FolderEssentialData group = ClientData.DATA_MANAGER.removeGlobalDataEntry(id, GlobalDataType.SPAWN_GROUP);
        if (group == null) return;
        TSNetwork.sendToServer(new PacketGlobalData.Remove(new SpawningGroup(group.id), -1));
        editorList.refreshList();
        updateWidgetStatus();
    }

    public void clickSpawningGroup(String groupId) {
        FolderEssentialData group = ClientData.DATA_MANAGER.getGlobalDataEntry(groupId, GlobalDataType.SPAWN_GROUP);
        if (group == null) return;
        // Clicking the selected group again deselects it.
        setSelectedSpawningGroupId(groupId.equals(selectedSpawningGroupId) ? "" : groupId);
        updateWidgetStatus();
    }

    public void toggleRunProgram(String programId) {
        ProgramEssentialData program = ClientData.DATA_MANAGER.getGlobalDataEntry(programId, GlobalDataType.PROGRAM);
        if (program == null) return;
        // The cached running flag decides whether the confirmation asks to stop (false is sent) or
        // to run (true is sent).
        if (program.isRunning) {
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> TSNetwork.sendToServer(new PacketRunProgram(programId, false)), new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to stop the program \"" + program.title + "\"?")}).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Stop")));
        } else {
            ClientHelper.setScreen(new ConfirmationScreen(this, () -> TSNetwork.sendToServer(new PacketRunProgram(programId, true)), new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to run the program \"" + program.title + "\"?")}).setConfirmTitle(TextBuilder.of(TextColor.GREEN).text("Run")));
        }
    }

    /**
     * Add a new program to the simulation. (Either by creating a new one or by cloning an existing one.)
     *
     * @param id The newly generated id of the program.
     * @param clone The program to clone. If the program being created is not cloned this argument should be null.
     */
    private void addProgram(int id, @Nullable Program clone) {
        // Local holder for the scope chosen on the naming screen, starting at WORLD.
        class BCP extends ButtonContextProvider {
            ProgramScope scope = ProgramScope.WORLD;
        }
        String[] infoText = clone == null ? new String[]{"Create program", "Create"} : new String[]{"Duplicate program", "Duplicate"};
        EnterTextScreen screen = new EnterTextScreen(infoText[0], this, (text, additionalButtonContext) -> {
            // The cast is reached only when clone is null, which is exactly when the BCP button
            // was attached below; duplicates keep the clone's scope.
            Program newProgram = new Program(clone != null ? clone.getScope() : ((BCP)additionalButtonContext).scope, "C_" + id);
            if (clone != null) newProgram.copyFrom(clone);
            newProgram.setEntirePath(text.text);
            currentFolder = SimpleFolderItem.foldersFromEntirePath(text.text);
            // A new program's cached entry is marked not running.
            ClientData.DATA_MANAGER.putGlobalDataEntry(new ProgramEssentialData(newProgram.getGlobalDataID(), newProgram.getTitle(), newProgram.getFolder(), newProgram.getScope(), false), GlobalDataType.PROGRAM);
            TSNetwork.sendToServer(new PacketGlobalData.Send(newProgram, -1));
            ClientHelper.setScreen(new EditProgramScreen(this, newProgram));
        }).setDoneButtonTitle(infoText[1]).setTextValidator(text -> SimpleFolderItem.validateEntirePath(text, Program.TITLE_VALIDATOR));
        screen.withText(clone != null ? currentFolder + clone.getTitle() : currentFolder, 0, 0);
        // The scope button is offered only for new programs.
        if (clone == null)
            screen.setAdditionalButtons(1, new BCP() {
                    @Override
                    public String getTitle(int buttonIndex) {
                        return "Scope: " + scope.title;
                    }

                    @Override
                    public void onPress(int buttonIndex) {
                        // The picker marks the current scope and writes the chosen one back into
                        // this.scope, which getTitle then shows on the button.
                        ClientData.SCREEN_MANAGER.openProgramScopePickerScreen(screen, scope -> scope == this.scope, scope -> this.scope = scope);
                    }

                    @Override
                    public void provideToolTip(WrapperButton button) {
                        screen.getToolTipHandler().addToolTip(button).setMessage(
                                "The program environment/context.", "",
                                "Programs need to know what they have access to.",
                                "For example: A program with scope 'world' can",
                                "be run from within the district planner because",
                                "it only needs to know the world it is in.", "",
                                "Programs with scope 'vehicle' therefore need a",
                                "vehicle to run. They also know everything about",
                                "the world though because the scope 'vehicle'", "includes 'world'."
                        );
                    }
                }
        );
        ClientHelper.setScreen(screen);
    }

    private void removeProgram(String id) {
        // Removed from the cache first; if nothing was there, no packet is sent.
        ProgramEssentialData program = ClientData.DATA_MANAGER.removeGlobalDataEntry(id, GlobalDataType.PROGRAM);
        if (program == null) return;
        // Program's constructor needs a scope, so it is taken from the removed cached entry.
        TSNetwork.sendToServer(new PacketGlobalData.Remove(new Program(program.scope, program.id), -1));
        editorList.refreshList();
        updateWidgetStatus();
    }

    public void clickProgram(String programId) {
        ProgramEssentialData program = ClientData.DATA_MANAGER.getGlobalDataEntry(programId, GlobalDataType.PROGRAM);
        if (program == null) return;
        // Clicking the selected program again deselects it.
        setSelectedProgramId(programId.equals(selectedProgramId) ? "" : programId);
        updateWidgetStatus();
    }

    /**
     * Builds the district in the current folder, hides the panel and starts zoning; the district
     * is cached and sent only once zoning completes.
     */
    private void addDistrict(int id) {
        District district = new District(id);
        district.setFolder(currentFolder);
        // Set the color to be complimentary to the previous district (If a district exists.)
        List<District> districts = ClientData.DATA_MANAGER.getGlobalData(GlobalDataType.DISTRICT);
        if (!districts.isEmpty()) {
            // Takes the complement of the last cached district's color so that adjacent new
            // districts contrast; the first district keeps its default color.
            district.setColor(districts.get(districts.size() - 1).getColor().compliment());
        }
        // The panel is hidden so that the whole map is free for placing points.
        setEditorListState(editorListStateHidden);
        startZoning((handler, completed) -> {
            // This callback runs both on completion and on cancel, and each time returns to the
            // districts tab with nothing selected.
            setSelectedDistrictId(-1);
            updateWidgetStatus();
            setEditorListState(editorListStateDistricts);
            if (!completed) return;
            List<Vector3d> c = handler.getPoints();
            // The zoned points are turned into the district's area before any saving.
            district.setArea(new DistrictArea(DistrictArea.verticesToArea(c)));
            // Guards against caching and sending a second district under an id that is already
            // present.
            if (ClientData.DATA_MANAGER.getGlobalDataEntry(district.getGlobalDataID(), GlobalDataType.DISTRICT) != null)
                return; // Already exists.
            ClientData.DATA_MANAGER.putGlobalDataEntry(district, GlobalDataType.DISTRICT);
            TSNetwork.sendToServer(new PacketGlobalData.Send(district, -1));
            editorList.refreshList();
        }, district.getColor());
    }

    private void removeDistrict(District district) {
        // The selection is cleared first, so the panel never points at the removed district.
        setSelectedDistrictId(-1);
        District districtRemoved = ClientData.DATA_MANAGER.removeGlobalDataEntry(district.getGlobalDataID(), GlobalDataType.DISTRICT);
        if (districtRemoved != null)
            TSNetwork.sendToServer(new PacketGlobalData.Remove(districtRemoved, -1));
        editorList.refreshList();
        updateWidgetStatus();
    }

    public void clickFolder(String folder) {
        // Entering a folder clears the selection, as entries from the previous folder are no
        // longer listed.
        currentFolder = folder;
        deselectAllInEditorList();
        editorList.refreshList();
        updateWidgetStatus();
    }

    public void startZoning(BiConsumer<ZoningHandler, Boolean> receiver, Color4f color) {
        // Replaces any active zoning session; the receiver is called when this one ends.
        zoningHandler = new ZoningHandler(this, receiver, color);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        renderSimulationMapScreen(mouseX, mouseY, partialTicks);
        // Everything after this is drawn one depth unit in front of the map, and the shift is
        // undone at the end of render.
        RenderSystem.translate(this, 0, 0, 1);
        // The zone preview is drawn before the panel, so the panel covers it where they overlap.
        if (zoningHandler != null)
            zoningHandler.renderZone(mouseX, mouseY);
        if (editorListState != editorListStateHidden) {
            editorList.render(mouseX, mouseY, partialTicks);
            searchbar.render(this, mouseX, mouseY, partialTicks);
            FontSystem.drawString(this, TextBuilder.of(currentFolder), TextProperties.of().maxWidth(editorList.getWidth() - 5), prevFolderButton.getX2() + 3, prevFolderButton.getY() + 4);
        }
        renderInstructions();
        // Widgets are drawn by the superclass last, on top of the list and instructions.
        super.render(mouseX, mouseY, partialTicks);
        RenderSystem.translate(this, 0, 0, -1);
    }

    /**
     * Renders the information/instructions text centered at the top of the screen.
     */
    private void renderInstructions() {
        List<TextBuilder> textList = new ArrayList<>();
        // A set mouse input receiver's lines take the place of the zoning hints.
        if (mouseInputReceiver != null)
            textList = mouseInputReceiver.getInstructions();
        else if (zoningHandler != null) {
            if (!zoningHandler.isInitialized()) {
                textList.add(TextBuilder.of(TextColor.YELLOW).text("Left-Click anywhere to start zoning"));
            } else if (!zoningHandler.ended) {
                if (zoningHandler.isValidZone())
                    textList.add(TextBuilder.of(TextColor.YELLOW).text("Hold Left-Click to finish zoning"));
                else
                    textList.add(TextBuilder.of(TextColor.RED).text("The zone is invalid." + ((zoningHandler.points.size() < 3) ? " You need at least 3 points." : "")));
            }
            // The right-click hint changes once at least one point exists, because right-click
            // then removes a point instead of cancelling.
            textList.add(TextBuilder.of(TextColor.YELLOW).text(zoningHandler.points.isEmpty() ? "Right-Click to cancel" : "Right-Click to remove last point."));
        }
        if (textList.isEmpty()) return;
        int y = 10;
        // Keeps the text clear of the toggle button row on both sides; for example width 400 and a
        // row ending at x 95 give 400 - 2 * 100 = 200 px.
        int maxWidth = getWidth() - 2 * (getToggleButtonRowMaxX() + 5);
        for (TextBuilder text : textList) {
            FontSystem.drawString(this, text, TextProperties.of().maxWidth(maxWidth).centered(true), getWidth() / 2, y);
            y += FontSystem.textHeight() + 1;
        }
    }

    @Override
    public boolean onKeyPressed(int keyCode, int mouseX, int mouseY) {
        if (super.onKeyPressed(keyCode, mouseX, mouseY)) return true;
        // Keys that the superclass doesn't consume go to the map controls, and the method still
        // reports them as unhandled.
        doMapKeyPress(keyCode);
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Clicks on the panel are swallowed without recording the button as pressed.
        if (isMouseClickOnList(mouseX, mouseY)) return true;
        pressedMouseButtons.add(button);
        if (mouseInputReceiver != null && mouseInputReceiver.mouseClicked(mouseX, mouseY, button))
            return true;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (super.mouseScrolled(mouseX, mouseY, delta)) return true;
        doMapScroll(mouseX, mouseY, delta);
        // Scrolling over the map is always consumed after zooming or moving it.
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        // Checks where the drag started rather than where the mouse is now, so a drag begun on the
        // panel never pans the map.
        if (isMouseClickOnList(lastMouseClickLocation.x, lastMouseClickLocation.y)) return true;
        if (mouseInputReceiver != null && mouseInputReceiver.mouseDragged(mouseX, mouseY, button, dragX, dragY))
            return true;
        // While zoning the map does not pan, so the view stays still while points are placed.
        if (zoningHandler != null) return false;
        doMapDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Removed before any early return, so a held button is never left in the set.
        pressedMouseButtons.remove(button);
        if (isMouseClickOnList(mouseX, mouseY)) return true;
        if (mouseInputReceiver != null && mouseInputReceiver.mouseReleased(mouseX, mouseY, button))
            return true;
        if (zoningHandler != null) {
            // Before the zone starts, a left release sets the first point at the map position
            // under the mouse, and any other button cancels zoning and drops the handler.
            if (!zoningHandler.isInitialized()) {
                if (button == 0)
                    zoningHandler.initialize(getMapX(mouseX), getMapZ(mouseY));
                else {
                    zoningHandler.onZoning(mouseX, mouseY, false, true, false);
                    zoningHandler = null;
                }
            } else if (zoningHandler.completionTicks == 20) {
                if (zoningHandler.onZoning(mouseX, mouseY, false, false, true))
                    zoningHandler = null;
            } else {
                // Non-left buttons set the third flag of onZoning, which the hint text describes
                // as removing the last point.
                boolean removeLastPoint = button != 0;
                if (zoningHandler.onZoning(mouseX, mouseY, removeLastPoint, false, false))
                    zoningHandler = null;
            }
            // While zoning, releases never reach the superclass.
            return false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // The unsaved district is sent before the screen closes, so edits are not lost.
        saveUnsavedDistrict();
        super.onClose();
    }

    public String getSelectedProgramId() {
        return selectedProgramId;
    }

    public void setSelectedProgramId(String selectedProgramId) {
        this.selectedProgramId = selectedProgramId;
    }

    public String getSelectedSpawningGroupId() {
        return selectedSpawningGroupId;
    }

    public void setSelectedSpawningGroupId(String selectedSpawningGroupId) {
        this.selectedSpawningGroupId = selectedSpawningGroupId;
    }

    public String getSelectedRouteId() {
        return selectedRouteId;
    }

    public void setSelectedRouteId(String selectedRouteId) {
        this.selectedRouteId = selectedRouteId;
    }

    public int getEditorListState() {
        return editorListState;
    }

    public void setMouseInputReceiver(@Nullable MouseInputReceiver mouseInputReceiver) {
        this.mouseInputReceiver = mouseInputReceiver;
    }

    private boolean isMouseClickOnList(double mouseX, double mouseY) {
        // The panel rectangle spans the search bar's width from its top down to the bottom of the
        // action button row; the edit button always counts, even while the panel is hidden.
        return isMouseOver(editButton, mouseX, mouseY) || (editorListState != editorListStateHidden && MathUtil.isPointInRectangle(mouseX, mouseY, searchbar.getX(), searchbar.getY(), searchbar.getWidth(), editorListAddButton.getY2() - searchbar.getY()));
    }

    public String getSearchText() {
        return searchbar.getValue();
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    @Override
    protected boolean canSelectDistricts() {
        return true;
    }

    @Override
    protected boolean canSelectVehicles() {
        return true;
    }

    /**
     * Maps a tab state to its data type; the hidden state and unknown values give null.
     */
    public GlobalDataType globalDataTypeFromListState(int listState) {
        if (listState == editorListStateDistricts)
            return GlobalDataType.DISTRICT;
        else if (listState == editorListStatePrograms)
            return GlobalDataType.PROGRAM;
        else if (listState == editorListStateSpawningGroups)
            return GlobalDataType.SPAWN_GROUP;
        else if (listState == editorListStateRoutes)
            return GlobalDataType.TASK_ROUTE;
        return null;
    }

    /**
     * Sets the district to save when the district planner screen is closed or another district is edited.
     */
    public void setDistrictUnsaved(District districtUnsaved) {
        this.districtUnsaved = districtUnsaved;
    }

    private void saveUnsavedDistrict() {
        // Sends the pending district at most once, since the field is cleared after sending.
        if (districtUnsaved == null) return;
        TSNetwork.sendToServer(new PacketGlobalData.Send(districtUnsaved, -1));
        districtUnsaved = null;
    }

}
