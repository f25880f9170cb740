/*
 * Lets the player browse traffic light cycles by folder and search text, create, duplicate or
 * remove one, and pick one that is handed to the onSelected callback. Most actions are server
 * round trips marked with a use tag: tag 0 fetches the full cycle to select it, tag 1 fetches it
 * to copy and then asks for a new id, and tag 2 fetches its documentation. Replies come back
 * through receiveGlobalData and receiveId, which branch on the same tags. The selected id, current
 * folder and search text are shared state that TrafficLightCycleList reads back through the public
 * getters. Documentation is cached per cycle id, and each tick shows the cached entry beside the
 * list.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.lists.TrafficLightCycleList;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.network.packets.PacketRequestId;
import com.synotor.trafficsim.simulation.data.IDProvider;
import com.synotor.trafficsim.simulation.data.IDType;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class SelectTrafficLightCycleScreen extends WrapperScreen implements PacketGlobalData.Receiver, IDProvider.IDConsumer {

    private WrapperScreen parent;

    private TrafficLightCycleList trafficLightCycleList;

    private WrapperButton addCycleButton;
    private WrapperButton copyCycleButton;
    private WrapperButton removeCycleButton;
    private WrapperButton selectCycleButton;

    private Consumer<TrafficLightCycle> onSelected;
    /**
     * Holds the cycle fetched with tag 1 until the new id for the copy arrives with tag 1;
     * receiveId clears it once the copy prompt is built.
     */
    private TrafficLightCycle cloneTrafficLightCycle = null;

    /**
     * An empty id means nothing is selected; onClose then reports null to the callback.
     */
    private String selectedCycleId;

    private WrapperTextField searchbar;
    private WrapperButton prevFolderButton;
    /**
     * The empty string is the root folder; the value also prefixes the name offered for a new
     * cycle.
     */
    private String currentFolder = "";

    // Documentation
    private WrapperTextArea documentationBox;
    private Documentation currentDocumentation = null;
    /**
     * Keyed by cycle id. A placeholder is stored before each request, so each id is requested only
     * once.
     */
    private Map<String, Documentation> knownDocumentations = new HashMap<>();

    public SelectTrafficLightCycleScreen(WrapperScreen parent, Consumer<TrafficLightCycle> onSelected, String currentCycleId) {
        super("Select Traffic Light Cycle");
        this.parent = parent;
        this.onSelected = onSelected;
        selectedCycleId = currentCycleId;
    }

    @Override
    public void initialize() {
        // Replies of the traffic light cycle type are routed to this screen, replacing any
        // receiver registered before for that type.
        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.TRAFFIC_LIGHT_CYCLE, this);

        // Created off screen; updateDocumentationToRender moves it beside the list once
        // documentation is known.
        documentationBox = addTextArea(-1000, -1000, 100, 100, new WrapperTextArea());

        searchbar = addTextField(30, 10, getWidth() - 210, 20, "", new WrapperTextField().setPlaceHolder("Search..."));
        // The list filters by getSearchText, so it is rebuilt on every edit.
        searchbar.setResponder(text -> {
            trafficLightCycleList.refreshList();
            updateWidgetStatus();
        });

        prevFolderButton = addButton(searchbar.getX(), searchbar.getY2() + 1, 15, 15, "<", new WrapperButton(), () -> goToPreviousFolder());

        trafficLightCycleList = addList(55, getHeight() - 35, 10, getWidth() - 150, 30,
                new TrafficLightCycleList(this));

        // Select does not call onSelected itself; it requests the full cycle with tag 0, and
        // receiveGlobalData finishes the selection.
        selectCycleButton = addButton(trafficLightCycleList.getX0(), trafficLightCycleList.getY1() + 5, 50, 20,
                "Select", new WrapperButton(), () -> TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.TRAFFIC_LIGHT_CYCLE, selectedCycleId, 0)));

        removeCycleButton = addButton(trafficLightCycleList.getX1() - 50, trafficLightCycleList.getY1() + 5,
                50, 20, "Remove", new WrapperButton(), () -> {
            removeSelectedCycle();
        });

        // Add asks the server for a fresh id with tag 0; receiveId then opens the name prompt with
        // no cycle to copy.
        addCycleButton = addButton(removeCycleButton.getX() - 55, trafficLightCycleList.getY1() + 5,
                50, 20, "Add", new WrapperButton(), () ->
                        TSNetwork.sendToServer(new PacketRequestId(-1, IDType.TRAFFIC_LIGHT_CYCLE, 0)));
        // Copy first fetches the full cycle with tag 1, because the copy needs its data and not
        // just the folder entry.
        copyCycleButton = addButton(addCycleButton.getX() - 55, trafficLightCycleList.getY1() + 5,
                50, 20, "Copy", new WrapperButton(), () ->
                        TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.TRAFFIC_LIGHT_CYCLE, selectedCycleId, 1)));

        updateWidgetStatus();
        requestCurrentDocumentation();
    }

    private void goToPreviousFolder() {
        currentFolder = SimpleFolderItem.previousFolderFromFolderString(currentFolder);
        trafficLightCycleList.refreshList();
        updateWidgetStatus();
    }

    public void clickFolder(String folder) {
        currentFolder = folder;
        trafficLightCycleList.refreshList();
        updateWidgetStatus();
    }

    /**
     * Called by the list when a cycle row is clicked; the documentation for it is requested if not
     * cached yet.
     */
    public void clickCycle(FolderEssentialData cycle) {
        selectedCycleId = cycle.id;
        updateWidgetStatus();
        requestCurrentDocumentation();
    }

    private void updateWidgetStatus() {
        // Check if there's a trafficLightCycle selected right now, if not deactivate the buttons.
        FolderEssentialData cycle = getSelectedCycle();
        selectCycleButton.setActive(cycle != null);
        copyCycleButton.setActive(cycle != null);
        removeCycleButton.setActive(cycle != null);

        // The back button shows only inside a folder.
        prevFolderButton.setVisible(!currentFolder.isEmpty());
    }

    @Override
    public void tick() {
        searchbar.tick();

        // The cache is polled here, so a documentation reply shows up on the next tick after it
        // arrives.
        updateDocumentationToRender();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        trafficLightCycleList.render(mouseX, mouseY, partialTicks);

        searchbar.render(this, mouseX, mouseY, partialTicks);

        // The current folder path is drawn just right of the back button.
        FontSystem.drawString(this, TextBuilder.of(currentFolder), TextProperties.of(), prevFolderButton.getX2() + 3, prevFolderButton.getY() + 4);

        documentationBox.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void receiveId(int id, IDType idType, int useTag) {
        if (useTag == 0) addCycle(id, null);
        else if (useTag == 1) {
            addCycle(id, cloneTrafficLightCycle);
            cloneTrafficLightCycle = null;
        }
    }

    private void addCycle(int id, TrafficLightCycle clone) {
        // The first string titles the prompt and the second labels its done button.
        String[] infoText = clone == null ? new String[]{"Create traffic light cycle", "Create"} : new String[]{"Duplicate traffic light cycle", "Duplicate"};
        EnterTextScreen screen = new EnterTextScreen(infoText[0], this, (text, additionalButtonContext) -> {
            // The id from the server becomes the cycle's global id, e.g. id 7 gives "C_7".
            TrafficLightCycle newCycle = new TrafficLightCycle("C_" + id);
            if (clone != null) newCycle.copyFrom(clone);
            // The typed text is the whole path, folder and title, checked by the validator set
            // below.
            newCycle.setEntirePath(text.text);
            // The folder entry is added locally at once, so the list shows the new cycle without
            // waiting for the server.
            ClientData.DATA_MANAGER.putGlobalDataEntry(new FolderEssentialData(newCycle.getGlobalDataID(), newCycle.getTitle(), newCycle.getFolder()), GlobalDataType.TRAFFIC_LIGHT_CYCLE);
            TSNetwork.sendToServer(new PacketGlobalData.Send(newCycle, -1));
            trafficLightCycleList.refreshList();
            updateWidgetStatus();
        }).setDoneButtonTitle(infoText[1])
                .setTextValidator(text -> SimpleFolderItem.validateEntirePath(text, TrafficLightCycle.TITLE_VALIDATOR));
        // The prompt starts at the current folder, plus the source title when duplicating.
        screen.withText(clone != null ? currentFolder + clone.getTitle() : currentFolder, 0, 0);
        ClientHelper.setScreen(screen);
    }

    private void removeSelectedCycle() {
        // The local entry and the server packet both wait for confirmation.
        FolderEssentialData cycle = getSelectedCycle();
        if (cycle == null) return;
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
            ClientData.DATA_MANAGER.removeGlobalDataEntry(cycle.id, GlobalDataType.TRAFFIC_LIGHT_CYCLE);
            TSNetwork.sendToServer(new PacketGlobalData.Remove(new TrafficLightCycle(cycle.id), -1));
            // The selection is cleared, and the documentation shown is looked up again for the new
            // id.
            selectedCycleId = "";
            updateDocumentationToRender();
            trafficLightCycleList.refreshList();
            updateWidgetStatus();
        }, TextBuilder.of(TextColor.RED).text("Do you want to remove the traffic light cycle \"" + cycle.title + "\"?"))
                .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove"))
        );
    }

    private FolderEssentialData getSelectedCycle() {
        // Reads the client's cached folder entry; null when the id is unknown, which disables the
        // buttons.
        return (FolderEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(selectedCycleId, GlobalDataType.TRAFFIC_LIGHT_CYCLE);
    }

    @Override
    public void receiveGlobalData(GlobalData globalData, int useTag) {
        // The cast relies on this screen being registered only for the traffic light cycle type.
        TrafficLightCycle cycle = (TrafficLightCycle) globalData;
        if (useTag == 0) {
            // Tag 0: the selected id is non-empty here, so onClose passes nothing more to the
            // callback and only returns to the parent.
            onSelected.accept(cycle);
            onClose();
        } else if (useTag == 1) {
            cloneTrafficLightCycle = cycle;
            // Tag 1: the fetched cycle is kept, and the copy goes on once a new id arrives.
            TSNetwork.sendToServer(new PacketRequestId(-1, IDType.TRAFFIC_LIGHT_CYCLE, 1));
        } else if (useTag == 2) {
            // Tag 2: replaces the placeholder that requestCurrentDocumentation stored.
            knownDocumentations.put(cycle.getGlobalDataID(), cycle.getDocumentation());
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag over the documentation scrolls it before the screen's own drag handling.
        if (documentationBox.dragTextArea(mouseY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void onClose() {
        if (selectedCycleId.isEmpty()) onSelected.accept(null);
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public String getSelectedTrafficLightCycleId() {
        return selectedCycleId;
    }

    public String getSearchText() {
        return searchbar.getValue();
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    public void updateDocumentationToRender() {
        Documentation newToRender = knownDocumentations.get(selectedCycleId);
        // Compared by identity, so the box is rebuilt only when a different Documentation object
        // is due.
        if (newToRender == currentDocumentation) return;
        if (newToRender == null) {
            currentDocumentation = null;
            documentationBox.setVisible(false);
            return;
        }
        currentDocumentation = newToRender;
        documentationBox.setVisible(true);
        // Placed 5 right of the list with the list's height, filling the width left over minus
        // margins.
        documentationBox.setBounds(trafficLightCycleList.getX1() + 5, trafficLightCycleList.getY0(),
                getWidth() - trafficLightCycleList.getX1() - 10, trafficLightCycleList.getHeight());
        RenderUtil.applyDocumentationToTextArea(documentationBox, newToRender);
    }

    private void requestCurrentDocumentation() {
        // Until the reply arrives, the empty placeholder is what updateDocumentationToRender shows
        // for this id.
        if (!knownDocumentations.containsKey(selectedCycleId)) {
            knownDocumentations.put(selectedCycleId, new Documentation(""));
            TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.TRAFFIC_LIGHT_CYCLE, selectedCycleId, 2));
        }
    }
}
