/*
 * Lets the user choose one image from a supplied id list, and also create, duplicate, edit and
 * delete custom images. The constructor preselects the first id that the predicate accepts and
 * registers the screen to receive image global data. List entries call clickImage, and
 * updateWidgetStatus keeps the buttons in step with the selection. Server replies are routed by
 * use tag: an id reply with tag 0 starts a blank custom image and tag 1 a copy of cloneImage,
 * while a global data reply with tag 0 opens the editor and tag 1 continues a copy. Select hands
 * the result to imageReceiver, and closing returns to the parent screen.
 */
package com.synotor.trafficsim.client.screen.canvas;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.EditTSImageContextScreen;
import com.synotor.trafficsim.client.screen.EnterTextScreen;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.network.packets.PacketRequestId;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.canvas.context.TSImageContext;
import com.synotor.trafficsim.simulation.data.IDProvider;
import com.synotor.trafficsim.simulation.data.IDType;
import com.synotor.trafficsim.simulation.data.global.GlobalData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.ImageEssentialData;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class TSImagePickerScreen extends WrapperScreen implements IDProvider.IDConsumer, PacketGlobalData.Receiver {

    /**
     * Static, so the search text carries over to later picker screens.
     */
    private static String searchText = "";

    private WrapperScreen parent;

    private Supplier<List<String>> imageListSupplier;
    private Consumer<TSImage> imageReceiver;
    private Consumer<ImageEssentialData> onImageRemoved;
    /**
     * The default matches nothing, so without a predicate no image starts selected.
     */
    private Predicate<String> imageSelected = i -> false;

    private ImagePickerList imagePickerList;
    private WrapperTextField searchbar;
    private WrapperButton selectButton, cancelButton, filterContextButton;
    private TSImageContext filterContext = new TSImageContext();
    private WrapperButton addCustomImageButton, removeCustomImageButton, duplicateImageButton, editImageButton;
    private TSImage cloneImage; //used for duplicating

    private String selectedImageId;
    private boolean allowNullSelection = false;

    public TSImagePickerScreen(WrapperScreen parent, Supplier<List<String>> imageListSupplier,
                               Consumer<TSImage> imageReceiver, @Nullable Predicate<String> imageSelected) {
        super("Image Picker");
        this.parent = parent;
        this.imageListSupplier = imageListSupplier;
        this.imageReceiver = imageReceiver;
        if (imageSelected != null) {
            this.imageSelected = imageSelected;
        }
        // Only the first matching id is preselected.
        for (String img : imageListSupplier.get()) {
            if (this.imageSelected.test(img)) {
                this.selectedImageId = img;
                break;
            }
        }
        ClientData.DATA_MANAGER.globalDataReceivers.put(GlobalDataType.IMAGE, this);
    }

    @Override
    public void initialize() {
        searchbar = addTextField(getWidth() / 2 - 100, 5, 200, 20,
                "", new WrapperTextField().setPlaceHolder("Search..."));
        searchbar.setResponder((text) -> {
            // Text equal to the stored search returns early. Setting the stored text just below
            // therefore leaves alone both the list, which is created further down, and the
            // preselected image. Any real change scrolls to the top, clears the selection and
            // rebuilds the list.
            if (text.equals(searchText)) return;
            imagePickerList.setScrollAmount(0.0D);
            searchText = text;
            selectedImageId = null;
            imagePickerList.refreshList();
            updateWidgetStatus();
        });
        searchbar.setValue(searchText);
        cancelButton = addButton(20, getHeight() - 25, 50, 20, "Cancel", new WrapperButton(), () -> onClose());
        selectButton = addButton(cancelButton.getX2() + 5, cancelButton.getY(), 50, 20,
                "", new WrapperButton(), () -> {
                    // With nothing selected, null is passed on only when null selection is
                    // allowed. A selected id that no longer resolves passes nothing. The screen
                    // closes in every case.
                    if (selectedImageId == null) {
                        if (this.allowNullSelection) {
                            this.imageReceiver.accept(null);
                        }
                    } else {
                        TSImage img = findImage(selectedImageId);
                        if (img != null) {
                            imageReceiver.accept(img);
                        }
                    }
                    onClose();
                });
        // Delete sits 20 from the right edge, and each following button is placed 55 further left:
        // Add, then Copy, then Edit.
        removeCustomImageButton = addButton((getWidth() - 20 - 50), cancelButton.getY(), 50, 20,
                TextBuilder.of(TextColor.RED).text("Delete").toMCString(),
                new WrapperButton(), () -> removeSelectedCustomImage());
        addCustomImageButton = addButton((removeCustomImageButton.getX() - 5 - 50), cancelButton.getY(), 50, 20,
                TextBuilder.of(TextColor.GREEN).text("Add").toMCString(),
                new WrapperButton(), () -> TSNetwork.sendToServer(new PacketRequestId(-1, IDType.CUSTOM_IMAGE, 0)));
        duplicateImageButton = addButton(addCustomImageButton.getX() - 5 - 50, cancelButton.getY(), 50, 20,
                "Copy", new WrapperButton(), () -> {
                    // Custom images are fetched again from the server with tag 1, so the copy uses
                    // their latest data. Fixed images are copied as they are and go straight to
                    // the id request.
                    TSImage img = findImage(selectedImageId);
                    if (img instanceof TSCustomImage) { //get the latest custom image data
                        TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.IMAGE, ((TSCustomImage) img).getGlobalDataID(), 1));
                    } else if (img instanceof TSFixedImage) {
                        cloneImage = img;
                        TSNetwork.sendToServer(new PacketRequestId(-1, IDType.CUSTOM_IMAGE, 1));
                    }
        });
        editImageButton = addButton(duplicateImageButton.getX() - 5 - 50, cancelButton.getY(), 50, 20,
                "Edit", new WrapperButton(), () -> {
                    if (!isCustomImgSelected()) return;
                    TSNetwork.sendToServer(new PacketGlobalData.Request(GlobalDataType.IMAGE, "" + selectedImageId, 0));
                });
        filterContextButton = addButton(searchbar.getX2() + 3, searchbar.getY(), 80, 20,
                "Filter Context", new WrapperButton(), () -> ClientHelper.setScreen(new EditTSImageContextScreen(this, filterContext)));
        // The list spans from below the search bar to above the button row, with rows 45 high;
        // renderImageInList sizes thumbnails from this height.
        imagePickerList = addList(searchbar.getY2() + 5, this.cancelButton.getY() - 5, 20, getWidth() - 20,
                45, new ImagePickerList(this));
        updateWidgetStatus();
    }

    private void updateWidgetStatus() {
        TSImage img = findImage(selectedImageId);
        // Select is usable when an image resolves, or when none does and null selection is
        // allowed; in that second case its label reads "No image".
        selectButton.setActive(img != null || this.allowNullSelection);
        selectButton.setMessage(img == null && this.allowNullSelection ?
                "No image" : "Select");
        removeCustomImageButton.setActive(img != null && img instanceof TSCustomImage);
        editImageButton.setActive(img != null && img instanceof TSCustomImage);
        duplicateImageButton.setActive(img != null);
    }

    @Override
    public void receiveId(int id, IDType idType, int useTag) {
        if (idType == IDType.CUSTOM_IMAGE) {
            if (useTag == 0) {
                addCustomImage(id, null);
            } else {
                // Any tag other than 0 is treated as a duplicate of cloneImage, which must be set
                // before the tag 1 request and is cleared once used.
                addCustomImage(id, cloneImage);
                cloneImage = null;
            }
        }
    }

    @Override
    public void receiveGlobalData(GlobalData globalData, int useTag) {
        if (useTag == 0) {
            // Tag 0 answers the Edit button. Tag 1 answers Copy on a custom image and continues
            // the copy by requesting a new id with the same tag.
            if (!(globalData instanceof TSCustomImage)) return;
            ClientHelper.setScreen(new EditCustomImageScreen(this, (TSCustomImage) globalData));
        } else if (useTag == 1) {
            cloneImage = (TSImage) globalData;
            TSNetwork.sendToServer(new PacketRequestId(-1, IDType.CUSTOM_IMAGE, 1));
        }
    }

    /**
     * Asks for a title, then builds the image under the id the server issued and copies the
     * clone's data if there is one. It registers the image's essential data locally, sends the
     * image to the server and opens the editor on it. When duplicating, the prompt is prefilled
     * with the source title.
     */
    private void addCustomImage(int id, TSImage clone) {
        String[] infoText = clone == null ? new String[]{"Create custom image", "Create"} :
                new String[]{"Duplicate image \"" + clone.getTitle() + "\"", "Duplicate"};

        EnterTextScreen screen = new EnterTextScreen(infoText[0], this, (text, additionalButtonContext) -> {
            TSCustomImage newImage = new TSCustomImage(id);
            if (clone != null) { //clone is set only when duplicating
                newImage.copyFrom(clone);
            }
            newImage.setTitle(text.text);
            ClientData.DATA_MANAGER.putGlobalDataEntry(new ImageEssentialData(newImage.getGlobalDataID()), GlobalDataType.IMAGE);
            TSNetwork.sendToServer(new PacketGlobalData.Send(newImage, -1));
            //edit the new image
            ClientHelper.setScreen(new EditCustomImageScreen(this, newImage));
        }).setDoneButtonTitle(infoText[1]).setTextValidator(TSImage.TITLE_VALIDATOR);
        if (clone != null) {
            screen.withText(clone.getTitle(), 0f, 0f);
        }
        ClientHelper.setScreen(screen);
    }

    private void removeSelectedCustomImage() {
        if (!isCustomImgSelected()) return;
        TSCustomImage customImage = findImage(selectedImageId);
        if (customImage == null) return;
        //confirm deletion with the user
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
            // The local entry is keyed by the numeric id as a string. The server removal and the
            // reset of the list only follow if an ImageEssentialData was actually removed.
            Object imgObject = ClientData.DATA_MANAGER.removeGlobalDataEntry("" + customImage.getId(), GlobalDataType.IMAGE);
            if (!(imgObject instanceof ImageEssentialData)) return;
            ImageEssentialData imageEssentialData = (ImageEssentialData) imgObject;
            // A fresh TSCustomImage carrying only the id is sent for removal.
            TSNetwork.sendToServer(new PacketGlobalData.Remove(new TSCustomImage(imageEssentialData.getImgId()), -1));

            selectedImageId = null;
            imagePickerList.refreshList();
            updateWidgetStatus();
            if (onImageRemoved != null) onImageRemoved.accept(imageEssentialData);
        },
                TextBuilder.of(TextColor.RED).text("Do you want to remove the custom image"),
                TextBuilder.of(TextColor.RED).text("\"" + customImage.getTitle() + "\"?")
        ).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
    }

    public void clickImage(String imageId) {
        // Clicking the selected id again clears the selection.
        selectedImageId = imageId.equals(selectedImageId) ? null : imageId;
        updateWidgetStatus();
    }

    @Override
    public void tick() {
        searchbar.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        searchbar.render(this, mouseX, mouseY, partialTicks);
        imagePickerList.render(mouseX, mouseY, partialTicks);
        super.render(mouseX, mouseY, partialTicks);
    }

    public String getSelectedImage() {
        return selectedImageId;
    }

    @SuppressWarnings("unchecked")
    public <T extends TSImage> T findImage(String unifiedImageId) {
        if (unifiedImageId == null || unifiedImageId.isEmpty()) return null;
        if (unifiedImageId.contains(":")) {
            TSFixedImage fixedImage = TSFixedImage.fromUnifiedId(unifiedImageId);
            return fixedImage != null ? (T) fixedImage : null;
        }
        return (T) ClientData.getOrRequestCustomImage(Integer.parseInt(unifiedImageId));
    }

    public TSImagePickerScreen setOnImageRemoved(Consumer<ImageEssentialData> onImageRemoved) {
        this.onImageRemoved = onImageRemoved;
        return this;
    }

    public boolean isCustomImgSelected() {
        return TSImage.isUnifiedIdCustom(selectedImageId);
    }

    public String getSearchText() {
        return searchText;
    }

    public Supplier<List<String>> getImageListSupplier() {
        return imageListSupplier;
    }

    public TSImageContext getFilterContext() {
        return filterContext;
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
     * Esc does not close the screen; only Cancel or Select does.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /**
     * A one-way switch. The buttons reflect it from the next updateWidgetStatus call, such as the
     * one in initialize.
     */
    public void setAllowNullSelection() {
        this.allowNullSelection = true;
    }
}
