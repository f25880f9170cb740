/*
 * Lists the objects supplied by a provider in a searchable, folder-navigable GenericPickerList,
 * with optional per-object documentation and preview rendering. The list, search bar and folder
 * back button share state through this screen: typing, clicking a folder or going back all call
 * updateWidgetStatus, which refreshes the list and shows the back button only outside the root
 * folder. Documentation is fetched lazily. The first time the selected object has nothing cached,
 * a blank entry is stored and the documentation provider is asked; the provider then answers
 * through setDocumentation, which redraws the box. Closing runs the onClose callback and then
 * returns to the parent.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.preview.ScreenModelPreviewRenderInfo;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.lists.GenericPickerList;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class GenericPickerScreen<T> extends WrapperScreen {
    private Consumer<T> objectReceiver;
    private Supplier<Collection<T>> objectProvider;
    private Function<T, List<String>> objectTextProvider;
    @Nullable private BiPredicate<T, String> objectValidator;
    /**
     * Defaults to selecting nothing; used to find the object whose documentation is shown.
     */
    private Predicate<T> objectSelected = o -> false;
    private Runnable onClose = () -> {};

    private Supplier<String> cancelButtonTitleSupplier = () -> "Return";
    private WrapperScreen parent;
    private GenericPickerList<T> pickerList;
    /**
     * Row height passed to the list on initialize, so setListItemHeight must be called before
     * then.
     */
    private int itemHeight = 20;
    private WrapperTextField searchbar;
    private WrapperButton cancelButton;
    private WrapperButton prevFolderButton;
    /**
     * An empty string means the root folder, where the back button is hidden.
     */
    private String currentFolder = "";
    private WrapperTextArea documentationBox;
    /**
     * Caches documentation per object, including blank placeholders for pending requests, so the
     * provider is asked about each object at most once per screen instance.
     */
    private Map<T, Documentation> knownDocumentation = new HashMap<>();
    @Nullable
    private Consumer<T> documentationProvider = null;
    @Nullable
    private BiConsumer<T, ScreenModelPreviewRenderInfo> previewTransformer = null;
    @Nullable
    private BiConsumer<ScreenModelPreviewRenderInfo, T> previewRenderer = null;

    public GenericPickerScreen(WrapperScreen parent, Supplier<Collection<T>> objectProvider, @Nullable BiPredicate<T, String> objectValidator, Function<T, List<String>> objectTextProvider, @Nullable Predicate<T> objectSelected, Consumer<T> objectReceiver) {
        super("Generic Picker");
        this.parent = parent;
        this.objectProvider = objectProvider;
        this.objectReceiver = objectReceiver;
        this.objectTextProvider = objectTextProvider;
        this.objectValidator = objectValidator;

        if (objectSelected != null)
            this.objectSelected = objectSelected;
    }

    @Override
    public void initialize() {
        // Created off-screen and only placed by updateDocumentationToRender once documentation is
        // cached for the selected object.
        documentationBox = addTextArea(-1000, -1000, 100, 100, new WrapperTextArea());
        int pickerListX = 30;
        int pickerListWidth;
        // The list starts at x 30; with a documentation provider it is 120 narrower, leaving room
        // on the right for the box.
        if (hasDocumentation())
            pickerListWidth = getWidth() - 180;
        else pickerListWidth = getWidth() - 60;

        searchbar = addTextField(pickerListX + 20, 12, pickerListWidth - 40, 20, "", new WrapperTextField().setPlaceHolder("Search..."));
        // Every change of search text refreshes the list and button state.
        searchbar.setResponder(t -> updateWidgetStatus());
        cancelButton = addButton(getWidth() / 2 - 50, getHeight() - 30, 100, 20, "", new WrapperButton(), () -> onClose());

        // The list spans from 20 below the search bar down to 5 above the cancel button.
        pickerList = addList(searchbar.getY2() + 20, cancelButton.getY() - 5,
                pickerListX, pickerListX + pickerListWidth, itemHeight,
                new GenericPickerList<>(this, objectProvider, objectTextProvider, objectValidator, objectSelected, objectReceiver));

        prevFolderButton = addButton(searchbar.getX(), searchbar.getY2() + 1, 15, 15,
              "<", new WrapperButton(),
                 () -> goToPreviousFolder());

        if (hasDocumentation())
            updateDocumentationToRender();
        updateWidgetStatus();
    }

    @Override
    public void tick() {
        searchbar.tick();
    }

    /**
     * Replaces the folder with the one SimpleFolderItem derives from it, then refreshes the list
     * and back button.
     */
    private void goToPreviousFolder(){
        currentFolder = SimpleFolderItem.previousFolderFromFolderString(currentFolder);
        updateWidgetStatus();
    }

    /**
     * Entry point for entering a folder; it refreshes the widgets the same way a search change
     * does.
     */
    public void clickFolder(String folder){
        currentFolder = folder;
        updateWidgetStatus();
    }

    public void updateWidgetStatus(){
        // The title is read from its supplier on every refresh, so it can follow current state.
        cancelButton.setMessage(cancelButtonTitleSupplier.get());
        pickerList.refreshList();
        prevFolderButton.setVisible(!currentFolder.isEmpty());
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        searchbar.render(this, mouseX, mouseY, partialTicks);
        pickerList.render(mouseX, mouseY, partialTicks);
        FontSystem.drawString(this, TextBuilder.of(currentFolder), TextProperties.of(), prevFolderButton.getX2() + 3, prevFolderButton.getY() + 4);
        documentationBox.render(this, mouseX, mouseY, partialTicks);
        // super.render runs after the list and the documentation box, so whatever it draws lands
        // on top.
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag that the documentation box reports as handled is not passed on.
        if (documentationBox.dragTextArea(mouseY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void onClose() {
        // The callback runs before the parent screen is restored.
        onClose.run();
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public String getSearchText(){
        return searchbar.getValue();
    }

    public GenericPickerScreen<T> setListItemHeight(int itemHeight){
        this.itemHeight = itemHeight;
        return this;
    }

    public String getCurrentFolder(){
        return currentFolder;
    }

    public void updateDocumentationToRender(){
        // Uses the first provided object that the selection predicate accepts; if there is none,
        // the box is hidden.
        T selObj = null;
        for (T obj : objectProvider.get()){
            if (objectSelected.test(obj)){
                selObj = obj; break;
            }
        }
        if (selObj == null){
            documentationBox.setVisible(false);
            return;
        }
        documentationBox.setVisible(true);
        Documentation newToRender = knownDocumentation.get(selObj);
        // On a cache miss the box is made visible, but its bounds and text stay as they were until
        // setDocumentation arrives.
        if (newToRender == null){
            // placeholder until the provider answers via setDocumentation
            knownDocumentation.put(selObj, new Documentation(""));
            // Needs a documentation provider; initialize only calls this method when
            // hasDocumentation is true.
            documentationProvider.accept(selObj);
            return;
        }
        // The box fills the space right of the list, with a 5 gap on each side, and matches the
        // list's vertical extent.
        documentationBox.setBounds(pickerList.getX1() + 5, pickerList.getY0(),
                getWidth() - pickerList.getX1() - 10,
                pickerList.getHeight());
        RenderUtil.applyDocumentationToTextArea(documentationBox, newToRender);
    }

    /**
     * Answer path for the documentation provider: replaces the placeholder and reruns the lookup,
     * which shows the documentation only if obj is still the selected object.
     */
    public void setDocumentation(T obj, Documentation documentation){
        knownDocumentation.put(obj, documentation);
        updateDocumentationToRender();
    }

    public boolean hasDocumentation(){
        return documentationProvider != null;
    }

    public GenericPickerScreen setDocumentationProvider(@Nullable Consumer<T> documentationProvider){
        this.documentationProvider = documentationProvider;
        return this;
    }

    public boolean hasPreviewRenderer(){
        return previewRenderer != null;
    }

    /**
     * Draws the preview of obj into the square cell of the given size at x, y. The transformer
     * sets up the render info, which is applied before the renderer draws.
     */
    public void renderPreview(T obj, double x, double y, double size){
        // Needs setPreviewRenderer to have been called, since both functions are invoked directly;
        // the render state is pushed and popped so the transform does not carry over into later
        // drawing.
        ScreenModelPreviewRenderInfo renderInfo = new ScreenModelPreviewRenderInfo(this, x, y, 100, size, size);
        previewTransformer.accept(obj, renderInfo);
        RenderSystem.push(this);
        renderInfo.applyTransform();
        previewRenderer.accept(renderInfo, obj);
        RenderSystem.pop(this);
    }

    /**
     * Gives every list row a preview cell, as wide as the row is high, left of its text.
     */
    public GenericPickerScreen<T> setPreviewRenderer(BiConsumer<T, ScreenModelPreviewRenderInfo> previewTransformer, BiConsumer<ScreenModelPreviewRenderInfo, T> previewRenderer){
        this.previewTransformer = previewTransformer;
        this.previewRenderer = previewRenderer;
        return this;
    }

    /**
     * Runs on every close, including the cancel button, before the parent screen returns.
     */
    public GenericPickerScreen setOnClose(Runnable onClose){
        this.onClose = onClose;
        return this;
    }

    /**
     * The supplier is queried on each updateWidgetStatus.
     */
    public GenericPickerScreen setCancelButtonTitle(Supplier<String> cancelButtonTitleSupplier){
        this.cancelButtonTitleSupplier = cancelButtonTitleSupplier;
        return this;
    }

}
