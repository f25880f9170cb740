/*
 * An interactive editor for a TSCanvas: the user pans and zooms a view of it, adds image or text
 * elements, and can select, drag, rotate, resize, duplicate and delete them; the screen also edits
 * the background, uses a shared clipboard and opens an animation editor. Screen pixels and canvas
 * ("map") units are converted through a view rectangle built from centerX, centerY and zoom, and
 * render applies the same mapping as a scale and translate. Every selection change goes through
 * setSelectedElement, which calls updateWidgetStatus to show the pooled property widgets and
 * refresh the properties list. The mouse handlers share lastMouseClickLocation,
 * lastMouseClickWasEmpty and elementToMove, so a press decides whether the next drag moves an
 * element or pans, and whether the release counts as a click. initialize must run before the other
 * methods, because it creates every widget they use.
 */
package com.synotor.trafficsim.client.screen.canvas;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.EditAnimationScreen;
import com.synotor.trafficsim.client.screen.EnterColorScreen;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.simulation.canvas.CanvasRenderProperties;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TSImageCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TextCanvasElement;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Holds the edited canvas by reference, so every change made here goes straight into the caller's
 * TSCanvas; Save & Exit only refreshes render layers and returns to the parent.
 */
public class EditCanvasScreen extends WrapperScreen {

    /**
     * Static, so a copied canvas outlives this screen and is shared by every EditCanvasScreen
     * instance; null means nothing has been copied, which keeps Paste disabled.
     */
    private static TSCanvas clipboardCanvas;

    private WrapperButton saveAndExitButton;

    private WrapperButton infoButton;
    private WrapperButton animateButton;
    private WrapperButton copyCanvasButton;
    private WrapperButton pasteCanvasButton;
    private WrapperButton backgroundImageButton;
    /**
     * The BG button's visibility follows this only when updateWidgetStatus runs, but the click
     * handler checks it at click time, so changing it after initialize blocks clicks at once.
     */
    private boolean allowBackgroundEditing = true;

    private WrapperButton toggleElementListButton;

    //element list
    private WrapperButton elementListPageButtonLeft;
    private WrapperButton elementListPageButtonRight;

    private WrapperButton addElementButton;
    private WrapperButton duplicateElementButton;
    private WrapperButton removeElementButton;

    private CanvasElementList elementList;
    private boolean isElementListVisible = true;

    /**
     * Page numbers of the element list; elementListStateNames is indexed by them to title the
     * page, and turnPage wraps between them.
     */
    public final int elementListStateImages = 0;
    public final int elementListStateText = 1;
    public final String[] elementListStateNames = new String[]{"Images", "Text"};
    private int elementListState = elementListStateImages;

    private CanvasElementPropertiesList propertiesList;

    private final WrapperScreen parent;

    /**
     * Where the last press happened; mouseReleased treats a release as a click only when the
     * pointer moved at most one pixel from here.
     */
    private Vector3d lastMouseClickLocation;
    /**
     * True only when the last press hit neither a widget nor an element; mouseDragged pans the
     * view only in that case.
     */
    private boolean lastMouseClickWasEmpty;

    //map
    private double centerX = 0;
    /**
     * Center of the visible region in canvas units; together with zoom it fixes the bounds
     * returned by getX0, getX1, getY0 and getY1.
     */
    private double centerY = 0;
    /**
     * Kept between 0.1 and 15 by mouseScrolled; at zoom 1 one canvas unit spans four screen
     * pixels.
     */
    private float zoom = 1f;

    private TSCanvasElement selectedElement;

    /**
     * Pending element: render moves it to follow the cursor, the next left click adds it to the
     * canvas, and any other click discards it.
     */
    private TSCanvasElement elementToPlace;
    /**
     * Element being dragged; set on a shift + left press on an element and cleared on every mouse
     * release.
     */
    private TSCanvasElement elementToMove;

    private TSCanvas canvas;

    /**
     * Height of the top bar drawn by renderMenuBackground; the top buttons sit at y = 3 inside it.
     */
    private final int menuHeight = 26;

    private final CanvasRenderProperties renderProperties = new CanvasRenderProperties().setAllowTransparentBackground(true);

    /**
     * Pools of ten widgets created in initialize and reused for whichever element is selected;
     * only the first getTextFieldsRequired fields and getButtonsRequired buttons are shown.
     */
    private List<WrapperTextField> propertiesTextFields = new ArrayList<>();
    private List<ScaledTextButton> propertiesButtons = new ArrayList<>();

    public EditCanvasScreen(WrapperScreen parent, TSCanvas canvas) {
        super("Edit Canvas");

        this.parent = parent;
        this.canvas = canvas;
    }

    @Override
    public void initialize() {
        // Reset first so that running initialize again does not stack duplicate tooltips on the
        // new buttons.
        getToolTipHandler().reset();

        // The top-right row is laid out right to left, each button relative to the previous one,
        // so moving Save & Exit shifts the whole row.
        saveAndExitButton = addButton(getWidth() - 80 - 10, 3, 80, 20,
                "Save & Exit", new WrapperButton(), () -> onClose());
        infoButton = addButton(saveAndExitButton.getX() - 25, saveAndExitButton.getY(),
                20, 20, "\u24d8", new WrapperButton(), () -> {});
        getToolTipHandler().addToolTip(infoButton)
                .setXY(-100, 0)
                .setMessage(
                        "- Hold shift to drag elements around",
                        "- Hold shift and scroll to rotate",
                        "- Hold crtl and scroll to resize"
                );

        // Stores canvas.copy() in the static clipboard, then refreshes widgets so the Copy label
        // turns green and Paste becomes active.
        copyCanvasButton = addButton(infoButton.getX() - 45, saveAndExitButton.getY(), 40, 20, "", new WrapperButton(), () -> {
            clipboardCanvas = canvas.copy();
            ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
            updateWidgetStatus();
        });
        getToolTipHandler().addToolTip(copyCanvasButton).setMessage("Save all elements to clipboard");

        pasteCanvasButton = addButton(copyCanvasButton.getX() - 45, saveAndExitButton.getY(), 40, 20, "Paste", new WrapperButton(), () -> pasteClipboard());
        getToolTipHandler().addToolTip(pasteCanvasButton).setMessage("Paste clipboard");

        animateButton = addButton(pasteCanvasButton.getX() - 45, saveAndExitButton.getY(), 40, 20, "Animate", new WrapperButton(), () -> openAnimationEditor());

        toggleElementListButton = addButton(10, 3, 40, 20, "", new WrapperButton(), () -> {
            isElementListVisible = !isElementListVisible;
            updateWidgetStatus();
        });

        // Draws its own face instead of a label: a fill in the current canvas background color, an
        // icon from the shared icons texture on top, and an emerald outline while hovered.
        backgroundImageButton = addButton(toggleElementListButton.getX2() + 15, toggleElementListButton.getY(), 20, 20, "BG", new WrapperButton() {
            @Override
            public void render(int mouseX, int mouseY, float partialTicks) {
                // This override replaces the default drawing without calling it, so it must honor
                // visibility itself.
                if (!backgroundImageButton.isVisible()) return;

                RenderSystem.QUADS.begin(EditCanvasScreen.this, RenderMode.TRANSPARENT_COLOR);
                RenderSystem.QUADS.draw(EditCanvasScreen.this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(canvas.getBackgroundColor()),
                        RenderUtil.quadVertices(getX(), getY(), getWidth(), getHeight()));
                RenderSystem.QUADS.end(EditCanvasScreen.this, RenderMode.TRANSPARENT_COLOR);

                RenderSystem.QUADS.begin(EditCanvasScreen.this, RenderMode.TEXTURE);
                RenderSystem.QUADS.draw(EditCanvasScreen.this, RenderMode.TEXTURE, RenderProperties.of().texture(ExeUIProvider.ICONS_TEXTURE),
                        RenderUtil.quadVertices(getX(), getY(), getWidth(), getHeight(), 15f / 32, 0f, 15f / 32 + 5f / 64, 5f / 64));
                RenderSystem.QUADS.end(EditCanvasScreen.this, RenderMode.TEXTURE);

                if (WrapperScreen.isMouseOver(backgroundImageButton, mouseX, mouseY))
                    RenderUtil.renderOutline(EditCanvasScreen.this, getX(), getY(), 20f, 20f, 1f, TSColors.EMERALD_GREEN);
            }
        }, () -> {
            // The confirmation dialog is used as a two-way choice: confirming opens the image
            // picker, and cancelling opens a color entry seeded with the current background color.
            if (!allowBackgroundEditing) return;

            ClientHelper.setScreen(
                    new ConfirmationScreen(this, () -> openBackgroundImageSelection(), "Edit canvas background")
                            .setCancelAction(() ->
                                    ClientHelper.setScreen(new EnterColorScreen("Background color", this, true, color ->
                                            canvas.setBackgroundColor(color)).withColor(canvas.getBackgroundColor())))
                            .setConfirmTitle("Set image").setCancelTitle("Set color")
            );
        });

        int elementListX = 10;
        // The element list takes the left quarter of the screen; its page arrows, the
        // Add/Copy/Delete row and the properties list all take their positions from this width.
        int elementListWidth = getWidth() / 4;

        elementListPageButtonLeft = addButton(elementListX, 28, 15, 15, "<", new WrapperButton(), () -> turnPage(true));
        elementListPageButtonRight = addButton(elementListX + elementListWidth - 15, 28, 15, 15, ">", new WrapperButton(), () -> turnPage(false));

        elementList = addList(elementListPageButtonLeft.getY2(), getHeight() - 100, elementListX, elementListX + elementListWidth, 30, new CanvasElementList(this));

        // Add and Delete each take a third of the list width at the list's top edge, and Copy
        // fills the gap between them.
        addElementButton = addButton(elementListX, elementList.getY1(), elementListWidth / 3, 15, TextBuilder.of(TextColor.GREEN).text("Add").toMCString(),
                new WrapperButton(), () -> selectElementForPlacing());
        removeElementButton = addButton(elementListX + elementListWidth - elementListWidth / 3, elementList.getY1(), elementListWidth / 3, 15, TextBuilder.of(TextColor.RED).text("Delete").toMCString(),
                new WrapperButton(), () -> {
            if (selectedElement == null) return;
            removeElement(selectedElement);
        });
        duplicateElementButton = addButton(addElementButton.getX2(), elementList.getY1(), removeElementButton.getX() - addElementButton.getX2(), 15,
                "Copy", new WrapperButton(), () -> duplicateSelectedElement());

        // Cleared before refilling because initialize can run more than once and would otherwise
        // keep appending widgets.
        propertiesTextFields.clear();
        for (int i = 0; i < 10; i++) {
            WrapperTextField textField = addTextField(0, 0, 60, 10, "", new WrapperTextField());
            propertiesTextFields.add(textField);
        }

        propertiesButtons.clear();
        for (int i = 0; i < 10; i++) {
            ScaledTextButton button = addButton(0, 0, elementListWidth - 10, 10, "", new ScaledTextButton(""), () -> {});
            propertiesButtons.add(button);
        }

        propertiesList = addList(duplicateElementButton.getY2(), getHeight() - 7, elementListX, elementListX + elementListWidth + 6, 12, new CanvasElementPropertiesList(this));

        // Clears the canvas player's animations on every initialize, so the editor shows no
        // animation left running from earlier playback.
        canvas.getAnimationPlayer().clearAnimations();

        // Must come last, after every widget it touches has been created.
        updateWidgetStatus();
    }

    /**
     * The one place that syncs widget visibility and enablement with clipboardCanvas,
     * allowBackgroundEditing, isElementListVisible and selectedElement; call it after changing any
     * of them.
     */
    private void updateWidgetStatus() {
        copyCanvasButton.setMessage(TextBuilder.of(clipboardCanvas != null ? TextColor.GREEN : TextColor.YELLOW).text("Copy").toMCString());
        pasteCanvasButton.setActive(clipboardCanvas != null);

        backgroundImageButton.setVisible(allowBackgroundEditing);

        toggleElementListButton.setMessage(isElementListVisible ? "\\/" : "Edit");

        elementListPageButtonLeft.setVisible(isElementListVisible);
        elementListPageButtonRight.setVisible(isElementListVisible);

        addElementButton.setVisible(isElementListVisible);
        removeElementButton.setVisible(isElementListVisible);
        duplicateElementButton.setVisible(isElementListVisible);

        removeElementButton.setActive(selectedElement != null);
        duplicateElementButton.setActive(selectedElement != null);

        // hide the element list by moving it off-screen
        if (isElementListVisible) {
            // The sign of X0 records whether the list is already shifted, so repeated calls move
            // it by 1000 at most once; with elementListX = 10 the shown list starts at 10 and the
            // hidden one at -990.
            if (elementList.getX0() < 0) {
                elementList.setX0(elementList.getX0() + 1000); elementList.setX1(elementList.getX1() + 1000);
            }
        } else {
            if (elementList.getX0() > 0) {
                elementList.setX0(elementList.getX0() - 1000); elementList.setX1(elementList.getX1() - 1000);
            }
        }

        // Short-circuit evaluation matters below: with no selection, getTextFieldsRequired and
        // getButtonsRequired are never called on null.
        boolean propertiesWidgetsVisible = isElementListVisible && selectedElement != null;
        for (int i = 0; i < propertiesTextFields.size(); i++) {
            propertiesTextFields.get(i).setVisible(propertiesWidgetsVisible && i < selectedElement.getTextFieldsRequired());
        }
        for (int i = 0; i < propertiesButtons.size(); i++) {
            propertiesButtons.get(i).setVisible(propertiesWidgetsVisible && i < selectedElement.getButtonsRequired());
        }

        propertiesList.refreshList();
    }

    @Override
    public void tick() {
        // Ticks only the text fields that the selected element uses, the same count
        // updateWidgetStatus makes visible.
        if (selectedElement != null) {
            for (int i = 0; i < selectedElement.getTextFieldsRequired(); i++) {
                propertiesTextFields.get(i).tick();
            }
        }
    }

    private void pasteClipboard() {
        // The clipboard null check runs when the user confirms, not when the dialog opens. Each
        // clipboard element is added through element.copy(), and the pasted copies keep whatever
        // tags copy() gives them, because generateTag is not applied.
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
            if (clipboardCanvas == null) return;

            for (TSCanvasElement element : clipboardCanvas.getElements()) {
                canvas.addElement(element.copy());
            }
            elementList.refreshList();

            ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
        }, TextBuilder.of(TextColor.YELLOW).text("Do you want to paste all elements from clipboard?"))
                .setConfirmTitle(TextBuilder.of(TextColor.YELLOW).text("Paste")));
    }

    /**
     * Neither branch touches the canvas; both only set elementToPlace. For images that happens
     * later, in the picker's callback, while a text element is made at once with a 16 by 4 size.
     */
    private void selectElementForPlacing() {
        if (elementListState == elementListStateImages) {
            ClientData.SCREEN_MANAGER.openImagePickerScreen(this,
                    i -> {
                        TSImageCanvasElement element = TSImageCanvasElement.of(i);
                        element.setTag(generateTag(element));

                        // The element size is the image's width and height times its scale, e.g.
                        // 64 by 32 at scale 0.5 gives 32 by 16 canvas units.
                        float imgWidth = i.getImageWidth() * i.getScale();
                        float imgHeight = i.getImageHeight() * i.getScale();
                        element.setRawWidth(imgWidth); element.setRawHeight(imgHeight);

                        elementToPlace = element;
                    }, null, null, null, false
            );
        } else if (elementListState == elementListStateText) {
            TextCanvasElement element = new TextCanvasElement();
            element.setTag(generateTag(element));
            element.setRawWidth(16f); element.setRawHeight(4f);
            elementToPlace = element;
        }
    }

    /**
     * Builds a tag of the form prefix_index, with the prefix TXT, IMG or E and the lowest index no
     * existing element uses.
     */
    private String generateTag(TSCanvasElement element) {
        String tag;
        String prefix;
        if (element instanceof TextCanvasElement) {
            prefix = "TXT";
        } else if (element instanceof TSImageCanvasElement) {
            prefix = "IMG";
        } else
            prefix = "E";

        // find the lowest index not used by any existing tag
        int index = 0;
        // The labeled continue restarts the scan from the first element whenever the candidate tag
        // is taken, so the loop ends only after a full pass with no match; with TXT_0 and TXT_2
        // present the result is TXT_1.
        findIndex: for (;;) {
            for (TSCanvasElement e : canvas.getElements()) {
                if (e.getTag().equals(prefix + "_" + index)) {
                    index++;
                    continue findIndex;
                }
            }

            break findIndex;
        }
        tag = prefix + "_" + index;

        return tag;
    }

    /**
     * Adds the pending element at its current position, which render set from the cursor on the
     * last frame.
     */
    private void addElementToPlace() {
        if (elementToPlace == null) return;

        canvas.addElement(elementToPlace);
        elementList.refreshList();
        elementToPlace = null;

        ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
    }

    /**
     * Removal happens only after confirmation; the selection is cleared only if the removed
     * element was selected, which also hides its property widgets.
     */
    private void removeElement(TSCanvasElement element) {
        ClientHelper.setScreen(new ConfirmationScreen(this, () -> {
            canvas.removeElement(element);
            elementList.refreshList();

            if (element == selectedElement) setSelectedElement(null);

            ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
        }, TextBuilder.of(TextColor.RED).text("Do you want to remove this element?"))
                .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
    }

    private void duplicateSelectedElement() {
        if (selectedElement == null) return;

        TSCanvasElement newElement = selectedElement.copy();

        // The offset is a third of the shorter side, e.g. 4 units for a 30 by 12 element, moving
        // the copy right and down so it does not cover the original exactly.
        float offset = Math.min(newElement.getRawWidth(), newElement.getRawHeight()) / 3;
        newElement.setRawX(newElement.getRawX() + offset); newElement.setRawY(newElement.getRawY() + offset);

        // The copy goes directly after the original in the element list, or is appended when the
        // original is last; since getElementAt prefers later elements, the copy wins hit tests
        // where the two overlap.
        int indexOfSelElement = canvas.getElements().indexOf(selectedElement);
        if (indexOfSelElement + 1 < canvas.getElements().size()) {
            canvas.addElement(indexOfSelElement + 1, newElement);
        } else
            canvas.addElement(newElement);
        setSelectedElement(newElement);

        elementList.refreshList();
    }

    /**
     * Steps between the list pages in either direction and wraps at both ends; with two pages both
     * directions simply toggle. The selection is cleared and the list rebuilt for the new page.
     */
    private void turnPage(boolean left) {
        int maxListState = elementListStateText;

        if (left) {
            if (elementListState == elementListStateImages)
                elementListState = maxListState;
            else
                elementListState--;
        } else {
            if (elementListState == maxListState)
                elementListState = elementListStateImages;
            else
                elementListState++;
        }
        setSelectedElement(null);
        elementList.refreshList();
    }

    public void clickCanvasElement(TSCanvasElement element) {
        // Clicking the element that is already selected deselects it; any other element becomes
        // selected.
        setSelectedElement(selectedElement == element ? null : element);
    }

    private TSCanvasElement getElementAt(double mouseX, double mouseY) {
        // Hit test in canvas units against each element's rotated rectangle; the elements are
        // walked in reverse list order, so among overlapping elements the one latest in the list
        // is returned.
        double mapX = getMapX(mouseX); double mapY = getMapY(mouseY);
        List<TSCanvasElement> canvasElementsReversed = canvas.getElements();
        Collections.reverse(canvasElementsReversed);
        for (TSCanvasElement element : canvasElementsReversed) {
            if (MathUtil.isInsideRotatedRec(mapX, mapY, element.getRawX(), element.getRawY(),
                    element.getRawX() + element.getRawWidth(), element.getRawY() + element.getRawHeight(), element.getRotationDegrees()))
                return element;
        }

        return null;
    }

    public void openBackgroundImageSelection() {
        // The callback sets the background to an image element, or clears it when the picker
        // returns null; the predicate passed matches images against the current background with
        // hasUnifiedImageId and gives false when there is no background.
        ClientData.SCREEN_MANAGER.openImagePickerScreen(this,
                image -> {
                    if (image != null)
                        canvas.setBackgroundImage(TSImageCanvasElement.of(image));
                    else
                        canvas.setBackgroundImage(null);
                },
                null,
                i -> canvas.getBackgroundImage() != null ? canvas.getBackgroundImage().hasUnifiedImageId(i) : false,
                null, true
        );
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Recorded before any early return so that mouseReleased and mouseDragged always see this
        // press.
        lastMouseClickLocation = new Vector3d(mouseX, mouseY, 0); lastMouseClickWasEmpty = false;

        // Placement mode comes before widgets: a left click places, any other button cancels, and
        // the click is consumed either way.
        if (elementToPlace != null) {
            if (button == 0) {
                addElementToPlace();
            }
            elementToPlace = null;
            return true;
        }

        // Widgets get the click before the canvas, so an element lying under a button or the list
        // cannot be picked through it.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        TSCanvasElement clickedElement = getElementAt(mouseX, mouseY);

        if (clickedElement != null) {
            if (button == 0) {
                // Shift held at press time starts a drag; without shift the element is only
                // selected.
                if (isShiftKeyPressed())
                    elementToMove = clickedElement;
                setSelectedElement(clickedElement);
            } else {
                // Any button other than left on an element asks to delete it.
                removeElement(clickedElement);
            }
            return true;
        }

        lastMouseClickWasEmpty = true;
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared before delegating, so a drag always ends on release, even when a widget consumes
        // the release.
        elementToMove = null;

        if (super.mouseReleased(mouseX, mouseY, button)) return true;

        // A release more than one pixel from the press is the end of a drag, not a click, and
        // leaves the selection unchanged.
        if (lastMouseClickLocation != null && lastMouseClickLocation.distanceTo(mouseX, mouseY, 0) > 1) return false;

        // Releases inside the element list area are skipped so list clicks don't deselect; a
        // release on empty canvas deselects, while one on an element keeps the selection made in
        // mouseClicked.
        if (!MathUtil.isPointInRectangle(mouseX, mouseY, elementList.getX0(), elementList.getY0(), elementList.getWidth(), elementList.getHeight())) {
            TSCanvasElement clickedElement = getElementAt(mouseX, mouseY);

            if (clickedElement == null && selectedElement != null) {
                setSelectedElement(null);
            }
        }

        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Converts the pixel drag into canvas units by mapping both ends; the mapping is linear,
        // so the delta is dragX / (4 * zoom), e.g. 8 pixels at zoom 1 give 2 units.
        double oldX = getMapX(mouseX); double oldY = getMapY(mouseY);
        double newX = getMapX(mouseX + dragX); double newY = getMapY(mouseY + dragY);

        double deltaX = newX - oldX; double deltaY = newY - oldY;

        // An element drag comes before widgets; the property widgets are refreshed so the shown
        // position follows the element.
        if (elementToMove != null) {
            elementToMove.setRawX(elementToMove.getRawX() + (float) deltaX);
            elementToMove.setRawY(elementToMove.getRawY() + (float) deltaY);
            propertiesList.updatePropertiesWidgets();
            return true;
        }

        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;

        // Pans only when the press began on empty space, so drags that start on an element without
        // shift do nothing.
        if (!lastMouseClickWasEmpty) return false;

        // The center moves against the drag, so the canvas content follows the cursor.
        centerX -= deltaX;
        centerY -= deltaY;

        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (super.mouseScrolled(mouseX, mouseY, delta)) return true;

        if (!isShiftKeyPressed() && !isControlKeyPressed()) {
            // The step grows with sqrt(zoom): one notch adds 0.2 at zoom 1 and 0.4 at zoom 4. This
            // branch returns false, unlike the rotate and resize branches.
            double zoomDelta = delta * Math.sqrt(zoom) / 5;

            zoom = MathUtil.clamp((float) (zoom + zoomDelta), 0.1f, 15);

            return false;
        }

        // Shift + scroll rotates by 5 degrees per notch; ctrl + scroll resizes by delta *
        // sqrt(rawWidth) / 2.5, e.g. 2 units per notch at width 25. With a modifier held but
        // nothing selected, the scroll is consumed without effect.
        if (isShiftKeyPressed() && selectedElement != null) {
            selectedElement.setRotationDegrees(selectedElement.getRotationDegrees() + (float) delta * 5);
            propertiesList.updatePropertiesWidgets();
        } else if (isControlKeyPressed() && selectedElement != null) {
            selectedElement.resize((float) delta * (float) Math.sqrt(selectedElement.getRawWidth()) / 2.5f);
            propertiesList.updatePropertiesWidgets();
        }

        return true;
    }

    /**
     * Draws the translucent top bar and a 3-pixel black strip under it in one QUADS batch.
     */
    public void renderMenuBackground() {
        RenderSystem.QUADS.begin(this, RenderMode.COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(TSColors.BLACK.add(0.1f)),
                new Vertex(0, 0, 0), new Vertex(0, menuHeight, 0), new Vertex(getWidth(), menuHeight, 0), new Vertex(getWidth(), 0, 0));
        int borderHeight = 3;
        RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(new Color4f(0, 0, 0, 1)),
                new Vertex(0, menuHeight, 0), new Vertex(0, menuHeight + borderHeight, 0), new Vertex(getWidth(), menuHeight + borderHeight, 0),
                new Vertex(getWidth(), menuHeight, 0));
        RenderSystem.QUADS.end(this, RenderMode.COLOR);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();
        renderMenuBackground();

        // Screen pixels per canvas unit, width / (x1 - x0), which works out to 4 * zoom; the same
        // factor holds vertically because the view height is also a quarter of the screen.
        float scale = (getRenderX(canvas.getWidth()) - getRenderX(0)) / canvas.getWidth();

        RenderSystem.scale(this, scale, scale, 1);
        // The translation is divided by scale because it is applied after scaling, which puts the
        // canvas origin at screen getRenderX(0), getRenderY(0).
        RenderSystem.translate(this, getRenderX(0) / scale, getRenderY(0) / scale, 0);

        // A fully transparent background is drawn at alpha 0.1 so the canvas bounds stay visible
        // while editing, and is set back to 0 afterwards so the stored color does not change.
        boolean isCanvasBackgroundInvisible = canvas.getBackgroundColor().getAlpha() == 0;
        if (isCanvasBackgroundInvisible) canvas.setBackgroundColor(canvas.getBackgroundColor().withAlpha(0.1f));
        RenderUtil.renderCanvas(this, canvas, renderProperties, partialTicks);
        if (isCanvasBackgroundInvisible) canvas.setBackgroundColor(canvas.getBackgroundColor().withAlpha(0));

        if (selectedElement != null) renderElementOutline(selectedElement, partialTicks);

        // Undoes the transform in reverse order so the text and widgets below draw in screen
        // coordinates.
        RenderSystem.translate(this, -getRenderX(0) / scale, -getRenderY(0) / scale, 0);
        RenderSystem.scale(this, 1 / scale, 1 / scale, 1);

        FontSystem.drawString(this, TextBuilder.of("Zoom: " + MathUtil.round(zoom, 1)), TextProperties.of(),
                getWidth() - FontSystem.textWidth("Zoom: " + MathUtil.round(zoom, 1)) - 2, getHeight() - FontSystem.textHeight() - 2);

        // The list, its page title and the property text fields are drawn by hand here, before
        // super.render draws the remaining widgets over the canvas.
        if (isElementListVisible) {
            elementList.render(mouseX, mouseY, partialTicks);
            FontSystem.drawString(this, TextBuilder.of(elementListStateNames[elementListState]), TextProperties.of().centered(true).maxWidth(elementList.getWidth() - 35), elementList.getX0() + elementList.getWidth() / 2, elementList.getY0() - 12);

            if (selectedElement != null) {
                propertiesList.render(mouseX, mouseY, partialTicks);

                for (int i = 0; i < selectedElement.getTextFieldsRequired(); i++) {
                    propertiesTextFields.get(i).render(this, mouseX, mouseY, partialTicks);
                }
            }
        }

        super.render(mouseX, mouseY, partialTicks);
        // Tooltips are drawn after all widgets so they stay on top.
        getToolTipHandler().render(this, mouseX, mouseY);

        // The pending element is centered on the cursor every frame and drawn last, over
        // everything else; its position on the last frame is where a left click places it.
        if (elementToPlace != null) {
            elementToPlace.setRawX((float) getMapX(mouseX) - elementToPlace.getRawWidth() / 2);
            elementToPlace.setRawY((float) getMapY(mouseY) - elementToPlace.getRawHeight() / 2);

            RenderSystem.scale(this, scale, scale, 1);
            RenderSystem.translate(this, getRenderX(0) / scale, getRenderY(0) / scale, 0);

            RenderUtil.renderCanvasElement(this, canvas, elementToPlace, renderProperties, true, partialTicks);
            renderElementOutline(elementToPlace, partialTicks);

            RenderSystem.translate(this, -getRenderX(0) / scale, -getRenderY(0) / scale, 0);
            RenderSystem.scale(this, 1 / scale, 1 / scale, 1);
        }
    }

    /**
     * Rotates about the element's center so the outline matches the element's rotation, then
     * applies the inverse rotation to restore the transform.
     */
    private void renderElementOutline(TSCanvasElement element, float partialTicks) {
        Vertex[] vertices = RenderUtil.getCanvasElementVertices(element, canvas, false, partialTicks);
        Vertex v0 = vertices[0], v1 = vertices[1], v2 = vertices[2], v3 = vertices[3];

        float tx = element.getRawX() + element.getRawWidth() / 2, ty = element.getRawY() + element.getRawHeight() / 2;
        RenderSystem.translate(this, tx, ty, 0);
        RenderSystem.rotateDegrees(this, 0, 0, 1, element.getRotationDegrees());
        RenderSystem.translate(this, -tx, -ty, 0);

        // The border is a sixteenth of the shorter side, e.g. 2 units for a 32 by 48 element;
        // every corner is pushed outward on both axes by it, and the quad is drawn at 35% alpha.
        float borderWidth = Math.min(element.getRawWidth(), element.getRawHeight()) / 16;
        RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
        RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(TSColors.EMERALD_GREEN.withAlpha(0.35f)),
                v0.add(-borderWidth, -borderWidth, 0), v1.add(-borderWidth, borderWidth, 0), v2.add(borderWidth, borderWidth, 0), v3.add(borderWidth, -borderWidth, 0));
        RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);

        RenderSystem.translate(this, tx, ty, 0);
        RenderSystem.rotateDegrees(this, 0, 0, 1, -element.getRotationDegrees());
        RenderSystem.translate(this, -tx, -ty, 0);
    }

    @Override
    public boolean onKeyPressed(int keyCode, int mouseX, int mouseY) {
        // Arrow keys pan by 10 canvas units at any zoom; every key the widgets don't handle is
        // reported as handled, arrow or not.
        if (super.onKeyPressed(keyCode, mouseX, mouseY)) return true;

        double moveAmount = 10;

        if (keyCode == GLFW.GLFW_KEY_LEFT)
            centerX -= moveAmount;
        else if (keyCode == GLFW.GLFW_KEY_RIGHT)
            centerX += moveAmount;
        else if (keyCode == GLFW.GLFW_KEY_UP)
            centerY -= moveAmount;
        else if (keyCode == GLFW.GLFW_KEY_DOWN)
            centerY += moveAmount;

        return true;
    }

    private void openAnimationEditor() {
        // Fits the canvas into the animation viewport with a 5-unit margin per side, centers it
        // and adds the viewport offset; e.g. a 210 by 110 viewport and a 100 by 50 canvas give
        // scale 2 and x = viewport x + 5 + xOffset. The returned scale also includes
        // renderInfo.scale.
        Function<EditAnimationScreen.AnimObjRenderInfo, double[]> xyScaleProvider = renderInfo -> {
            float scale = Math.min((renderInfo.width - 10) / canvas.getWidth(), (renderInfo.height - 10) / canvas.getHeight());
            float canvasWidth = canvas.getWidth() * scale; float canvasHeight = canvas.getHeight() * scale;
            float x = renderInfo.x + (renderInfo.width - canvasWidth) / 2 + renderInfo.xOffset;
            float y = renderInfo.y + (renderInfo.height - canvasHeight) / 2 + renderInfo.yOffset;

            return new double[]{x, y, scale * renderInfo.scale};
        };

        // One part per element, taken from its raw position and tag at the moment the editor
        // opens.
        List<EditAnimationScreen.AnimObjPart> partList = new ArrayList<>();
        for (TSCanvasElement element : canvas.getElements()) {
            EditAnimationScreen.AnimObjPart part = new EditAnimationScreen.AnimObjPart(element.getRawX(), element.getRawY(), 0, element.getTag());
            partList.add(part);
        }

        ClientData.SCREEN_MANAGER.openAnimationEditorScreen(this,
                animation -> ClientHelper.setScreen(new EditAnimationScreen(this, animation)
                        .setRenderer((renderInfo, partialTicks) -> {
                            double[] xyScale = xyScaleProvider.apply(renderInfo);
                            float scale = (float) xyScale[2];

                            RenderSystem.scale(this, scale, scale, 1);
                            RenderSystem.translate(this, xyScale[0] / scale, xyScale[1] / scale, 0);

                            boolean isAlpha0 = canvas.getBackgroundColor().getAlpha() == 0;
                            if (isAlpha0) canvas.setBackgroundColor(canvas.getBackgroundColor().withAlpha(0.1f));
                            RenderUtil.renderCanvas(this, canvas, renderProperties, partialTicks);
                            if (isAlpha0) canvas.setBackgroundColor(canvas.getBackgroundColor().withAlpha(0));

                            RenderSystem.translate(this, -(xyScale[0] / scale), -(xyScale[1] / scale), 0);
                            RenderSystem.scale(this, 1 / scale, 1 / scale, 1);

                            return canvas.getAnimationPlayer();
                        }, renderInfo -> xyScaleProvider.apply(renderInfo))
                        .setAnimObjParts(partList).set2d()));
    }

    private float getRenderX(double x) {
        // Canvas to screen, a linear map of [x0, x1] onto [0, getWidth()]; e.g. width 400, zoom 1
        // and centerX 0 give x0 = -50, x1 = 50 and getRenderX(0) = 200.
        double x0 = getX0();
        double x1 = getX1();
        return getWidth() * ((float) (x - x0) / (float) (x1 - x0));
    }

    private float getRenderY(double y) {
        double y0 = getY0();
        double y1 = getY1();
        return getHeight() * ((float) (y - y0) / (float) (y1 - y0));
    }

    private double getMapX(double screenX) {
        // The inverse of getRenderX: in the same example getMapX(200) = -50 + 100 * 0.5 = 0.
        double x0 = getX0();
        double x1 = getX1();
        return x0 + (x1 - x0) * (screenX / getWidth());
    }

    private double getMapY(double screenY) {
        double y0 = getY0();
        double y1 = getY1();
        return y0 + (y1 - y0) * (screenY / getHeight());
    }

    private double getMapWidth() {
        // At zoom 1 the view spans a quarter of the screen size; the bounds below divide the
        // half-extent by zoom, so higher zoom shows a smaller region.
        return getWidth() / 4d;
    }

    private double getMapHeight() {
        return getHeight() / 4d;
    }

    private double getX0() {
        return centerX - (getMapWidth() / 2) / zoom;
    }

    private double getY0() {
        return centerY - (getMapHeight() / 2) / zoom;
    }

    private double getX1() {
        return centerX + (getMapWidth() / 2) / zoom;
    }

    private double getY1() {
        return centerY + (getMapHeight() / 2) / zoom;
    }

    //getters & setters
    public void setSelectedElement(@Nullable TSCanvasElement element) {
        // Every selection change must pass through here so that the property widgets and button
        // states stay in sync.
        selectedElement = element;
        updateWidgetStatus();
    }

    public EditCanvasScreen setAllowBackgroundEditing(boolean allowBackgroundEditing) {
        // Returns this so it can be chained onto the constructor.
        this.allowBackgroundEditing = allowBackgroundEditing;
        return this;
    }

    public TSCanvas getCanvas() {
        return canvas;
    }

    @Override
    public void onClose() {
        // Refreshes the canvas's render layers and then returns to the parent given to the
        // constructor; Escape never triggers this, since shouldCloseOnEsc returns false.
        canvas.updateRenderLayers();

        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public WrapperTextField getPropertiesTextField(int index) {
        // Indices 0 to 9 only, the size of the pool built in initialize.
        return propertiesTextFields.get(index);
    }

    public ScaledTextButton getPropertiesButton(int index) {
        return propertiesButtons.get(index);
    }

    public int getElementListState() {
        return elementListState;
    }

    public TSCanvasElement getSelectedElement() {
        return selectedElement;
    }
}
