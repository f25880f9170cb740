/*
 * Shows a searchable list of textures next to an optional preview of the one last hovered. The
 * caller supplies the texture list, a receiver for chosen textures and a predicate marking which
 * are selected; selectTexture forwards a choice straight to the receiver. tick tracks the hovered
 * texture, and render passes it and a precomputed position to the preview renderer if one was set.
 * The confirm button only returns to the parent screen.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.client.screen.lists.TextureList;
import com.synotor.trafficsim.pack.TSTexture;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class SelectTextureScreen extends TSScreen {

    private WrapperTextField searchbar;
    /**
     * Kept outside the text field so the query survives when the screen is initialized again.
     */
    public String searchText = "";
    private WrapperScreen parent;
    private WrapperButton selectButton;
    private BiConsumer<TSTexture, int[]> previewRenderer;
    /**
     * Holds x, y and available width for the preview; with width 400 and a list right edge at 200,
     * it becomes {300, 230 for height 400, 200}.
     */
    private int[] modelPreviewPos = new int[3];
    private TSTexture hoveredTexture;
    private TextureList textureSelectionList;

    private final Consumer<TSTexture> textureReceiver;
    private final Predicate<TSTexture> textureSelected;
    private final List<TSTexture> textureList;

    /**
     * Read only in initialize, so setAllowNullTexture must be called before the screen is
     * initialized.
     */
    private boolean allowNullTexture = true;

    public SelectTextureScreen(WrapperScreen parent, List<TSTexture> textureList, Consumer<TSTexture> textureReceiver, Predicate<TSTexture> textureSelected) {
        super("Select Texture");
        this.parent = parent;
        this.textureList = textureList;
        this.textureReceiver = textureReceiver;
        this.textureSelected = textureSelected;
        // Starting with the first texture lets the preview show something before the mouse hovers
        // the list; an empty list leaves it null, which skips the preview.
        if (!textureList.isEmpty()) {
            hoveredTexture = textureList.get(0);
        }
    }

    @Override
    public void initialize() {
        textureSelectionList = addList(30, getHeight() - 15, 20, 20 + getWidth() / 2 - 20, 12, new TextureList(this, () -> textureList, t -> textureSelected.test(t), allowNullTexture));
        searchbar = initTextField(addTextField(textureSelectionList.getX0(), 5, textureSelectionList.getWidth(), 20, "", new WrapperTextField().setPlaceHolder("Search texture...")), searchText, 100, text -> {
            searchText = text;
            textureSelectionList.refreshList();
        });
        // Confirming only closes the screen, because choices have already reached textureReceiver
        // through selectTexture.
        selectButton = addButton(getWidth() / 2 + getWidth() / 4 - 70, getHeight() - 35, 140, 20, "Confirm Selection", new WrapperButton(), this::onClose);
        // The preview is centred in the space to the right of the list, at half that width past
        // its edge and 30 below mid-height.
        modelPreviewPos = new int[] { getWidth() - textureSelectionList.getX1() + (getWidth() - textureSelectionList.getX1()) / 2, getHeight() / 2 + 30, getWidth() - textureSelectionList.getX1() };
    }

    @Override
    public void tick() {
        searchbar.tick();
        TSTexture texture = textureSelectionList.getHoveredTexture();
        // A null hover is ignored, so the preview keeps the last texture after the mouse leaves
        // the list.
        if (texture != null) {
            hoveredTexture = texture;
        }
    }

    public void selectTexture(TSTexture texture) {
        textureReceiver.accept(texture);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        // The preview is drawn before the search bar and list so they are painted over it.
        renderModel();
        searchbar.render(this, mouseX, mouseY, partialTicks);
        textureSelectionList.render(mouseX, mouseY, partialTicks);
        super.render(mouseX, mouseY, partialTicks);
    }

    private void renderModel() {
        if (previewRenderer != null && hoveredTexture != null) {
            previewRenderer.accept(hoveredTexture, modelPreviewPos);
        }
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

    public SelectTextureScreen setPreviewRenderer(BiConsumer<TSTexture, int[]> previewRenderer) {
        this.previewRenderer = previewRenderer;
        return this;
    }

    public SelectTextureScreen setAllowNullTexture(boolean allowNullTexture) {
        this.allowNullTexture = allowNullTexture;
        return this;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
