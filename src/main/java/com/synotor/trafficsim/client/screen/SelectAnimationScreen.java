/*
 * Lets the user browse, search, add, copy, edit and remove animations held in the client's global
 * data cache, grouped into folders. initialize registers the screen as the receiver of animation
 * global data, and the buttons talk to the server in request/reply pairs told apart by a use tag.
 * Edit requests the full animation with tag 0, and the reply is handed to the caller's receiver.
 * Copy requests it with tag 1, keeps it, then asks for a new id with tag 1. Add asks for an id
 * with tag 0. Either id reply opens a naming screen that creates the animation locally and sends
 * it to the server.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.client.screen.lists.AnimationList;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.network.packets.PacketRequestId;
import com.synotor.trafficsim.simulation.data.IDProvider;
import com.synotor.trafficsim.simulation.data.IDType;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.function.Consumer;

public class SelectAnimationScreen extends WrapperScreen implements PacketGlobalData.Receiver, IDProvider.IDConsumer {

    private WrapperScreen parent;
    private AnimationList animationsList;
    private WrapperButton addAnimationButton;
    private WrapperButton copyAnimationButton;
    private WrapperButton removeAnimationButton;
    private WrapperButton editAnimationButton;
    private Consumer<Animation> animationReceiver;

    /**
     * Holds the animation fetched by Copy between its data reply (tag 1) and the new id reply;
     * receiveId clears it once it has been used.
     */
    private Animation cloneAnimation = null;
    /**
     * An empty id means nothing is selected; the button states depend on the cache lookup for this
     * id returning non-null.
     */
    private String selectedAnimationId = "";
    private WrapperTextField searchbar;
    private WrapperButton prevFolderButton;
    /**
     * The empty string is the root folder, and while it is current the back button is hidden.
     */
    private String currentFolder = "";

    public SelectAnimationScreen(WrapperScreen parent, Consumer<Animation> animationReceiver) {
        super("Select Animation");
        this.parent = parent;
        this.animationReceiver = animationReceiver;
    }

    @Override
    public void initialize() {
        // Map put replaces any receiver registered earlier for ANIMATION, so the data replies from
        // Edit and Copy reach this screen.
        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.ANIMATION, this);
        searchbar = addTextField(getWidth() / 2 - 100, 10, 200, 20, "", new WrapperTextField().setPlaceHolder("Search..."));
        // Every change to the search text rebuilds the list and re-evaluates the buttons, because
        // the selection may no longer be visible.
        searchbar.setResponder(s -> {
            animationsList.refreshList();
            updateWidgetStatus();
        });
        prevFolderButton = addButton(searchbar.getX(), searchbar.getY2() + 1, 15, 15, "<", new WrapperButton(), this::goToPreviousFolder);
        // The list is created before the action buttons because their positions are computed from
        // its edges.
        animationsList = addList(55, getHeight() - 35, 60, getWidth() - 60, 30, new AnimationList(this));
        editAnimationButton = addButton(animationsList.getX0(), animationsList.getY1() + 5, 50, 20, "Edit",
                new WrapperButton(), () -> TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.ANIMATION, selectedAnimationId, 0)));
        removeAnimationButton = addButton(animationsList.getX1() - 50, animationsList.getY1() + 5, 50, 20, "Remove", new WrapperButton(), this::removeSelectedAnimation);
        addAnimationButton = addButton(removeAnimationButton.getX() - 55, animationsList.getY1() + 5, 50, 20, "Add", new WrapperButton(),
                () -> TSNetwork.sendToServer(new PacketRequestId(-1, IDType.ANIMATION, 0)));
        copyAnimationButton = addButton(addAnimationButton.getX() - 55, animationsList.getY1() + 5, 50, 20, "Copy", new WrapperButton(),
                () -> TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.ANIMATION, selectedAnimationId, 1)));
        // Runs last because it touches every button and the back button, which must all exist by
        // now.
        updateWidgetStatus();
    }

    private void goToPreviousFolder() {
        currentFolder = SimpleFolderItem.previousFolderFromFolderString(currentFolder);
        animationsList.refreshList();
        updateWidgetStatus();
    }

    public void clickFolder(String folder) {
        currentFolder = folder;
        animationsList.refreshList();
        updateWidgetStatus();
    }

    public void clickAnimation(FolderEssentialData animation) {
        selectedAnimationId = animation.id;
        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        FolderEssentialData animation = getSelectedAnimation();
        editAnimationButton.setActive(animation != null);
        copyAnimationButton.setActive(animation != null);
        // Unlike Edit and Copy, Remove also needs the entry not to be pack content.
        removeAnimationButton.setActive(canChangeSelectedAnim());
        prevFolderButton.setVisible(!currentFolder.isEmpty());
    }

    private boolean canChangeSelectedAnim() {
        FolderEssentialData essentialData = getSelectedAnimation();
        return essentialData != null && !essentialData.isPackContent();
    }

    @Override
    public void tick() {
        searchbar.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        animationsList.render(mouseX, mouseY, partialTicks);
        searchbar.render(this, mouseX, mouseY, partialTicks);
        FontSystem.drawString(this, TextBuilder.of(currentFolder), TextProperties.of(), prevFolderButton.getX2() + 3, prevFolderButton.getY() + 4);
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void receiveId(int id, IDType idType, int useTag) {
        // Tags other than 0 and 1 are ignored.
        if (useTag == 0) {
            addAnimation(id, null);
        } else if (useTag == 1) {
            addAnimation(id, cloneAnimation);
            cloneAnimation = null;
        }
    }

    private void addAnimation(int id, Animation clone) {
        // Index 0 is the naming screen's title and index 1 the label of its done button.
        String[] infoText = clone == null ? new String[]{"Create animation", "Create"} : new String[]{"Duplicate animation", "Duplicate"};
        EnterTextScreen screen = new EnterTextScreen(infoText[0], this, (text, additionalButtonContext) -> {
            // The new id is built from the server-issued number, so id 42 becomes "C_42".
            Animation newAnim = new Animation("C_" + id);
            if (clone != null) {
                // Copies the clone's contents before the path is set, so the entered path wins
                // over the copied title and folder.
                newAnim.copyFrom(clone);
            }
            newAnim.setEntirePath(text.text);
            // The local cache is updated before the server send, so the list refresh below already
            // shows the new entry.
            ClientData.DATA_MANAGER.putGlobalDataEntry(new FolderEssentialData(newAnim.getGlobalDataID(), newAnim.getTitle(), newAnim.getFolder()), GlobalDataType.ANIMATION);
            TSNetwork.sendToServer(new PacketGlobalData.Send(newAnim, -1));
            animationsList.refreshList();
            updateWidgetStatus();
        }).setDoneButtonTitle(infoText[1]).setTextValidator(text -> SimpleFolderItem.validateEntirePath(text, Animation.TITLE_VALIDATOR));
        // A copy is prefilled with the current folder plus the original title, and a new animation
        // with just the current folder.
        screen.withText((clone != null ? currentFolder + clone.getTitle(): currentFolder), 0, 0);
        ClientHelper.setScreen(screen);
    }

    private void removeSelectedAnimation() {
        if (!canChangeSelectedAnim()) {
            return;
        }
        // The entry is fetched here so the confirm callback holds it even if the selection
        // changes.
        FolderEssentialData anim = getSelectedAnimation();
        if (anim == null) {
            return;
        }
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
                ClientData.DATA_MANAGER.removeGlobalDataEntry(anim.id, GlobalDataType.ANIMATION);
                TSNetwork.sendToServer(new PacketGlobalData.Remove(new Animation(anim.id), -1));
                // Clearing the selection makes updateWidgetStatus disable Edit, Copy and Remove.
                selectedAnimationId = "";
                animationsList.refreshList();
                updateWidgetStatus();
        }, new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to remove the animation \"" + anim.title + "\"?")})
                .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
    }

    private FolderEssentialData getSelectedAnimation() {
        return (FolderEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(selectedAnimationId, GlobalDataType.ANIMATION);
    }

    @Override
    public void receiveGlobalData(GlobalData globalData, int useTag) {
        // The cast relies on this screen being registered only for ANIMATION data.
        Animation animation = (Animation) globalData;
        if (useTag == 0) {
            animationReceiver.accept(animation);
        } else if (useTag == 1) {
            // Kept until the matching id arrives in receiveId with tag 1.
            cloneAnimation = animation;
            TSNetwork.sendToServer(new PacketRequestId(-1, IDType.ANIMATION, 1));
        }
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen instead of leaving the menu entirely.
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

    public String getSelectedAnimationId() {
        return selectedAnimationId;
    }

    public String getSearchText() {
        return searchbar.getValue();
    }

    public String getCurrentFolder() {
        return currentFolder;
    }
}
