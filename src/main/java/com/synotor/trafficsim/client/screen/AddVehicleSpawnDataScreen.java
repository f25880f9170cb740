/*
 * A picker screen for vehicle types. It shows a searchable list and a stats list for the selected
 * type, plus a rotatable preview entity above the search field. Pressing the complete button sends
 * a VehicleSpawnData holding the selected type's pack and identifier to the receiver. State is
 * shared through fields: the selection list reads searchBarText through a supplier, and the stats
 * list reads the selection through getSelectedVehicleType. Changing the search text always clears
 * the selection. In initialize, the stats list and buttons must exist before selectVehicleType and
 * updateWidgetStatus run, because both touch them.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.client.screen.lists.VehicleTypeSelectionList;
import com.synotor.trafficsim.client.screen.lists.VehicleTypeStatsList;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.lighting.Light;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class AddVehicleSpawnDataScreen extends WrapperScreen {

    private WrapperScreen parent;
    /**
     * Called once per complete-button press, possibly several times when the screen stays open.
     */
    private Consumer<VehicleSpawnData> spawnDataReceiver;
    private Supplier<Collection<VehicleType>> vehicleTypeSupplier;
    /**
     * Handed to the selection list through setContainsChecker.
     */
    private Predicate<VehicleType> containsChecker;

    /**
     * Preview entity; null when nothing is selected or when the type produced no entity.
     */
    private VehicleEntity vehicleToRender;
    /**
     * Set on each mouse press, and decides whether the following drags rotate the preview.
     */
    private boolean canDragRotate = false;
    private float vehicleToRenderXRot = 5;
    private float vehicleToRenderYRot = 150;

    private VehicleType selectedVehicleType;

    private WrapperTextField searchBarTextField;
    private String searchBarText = "";

    private VehicleTypeSelectionList vehicleTypeList;
    private VehicleTypeStatsList vehicleTypeStatsList;

    private WrapperButton completeButton;
    private WrapperButton cancelButton;

    /**
     * Receives the selected type, which may be null, each time the widget status updates. The
     * default ignores it and always yields "Add".
     */
    private Function<VehicleType, String> completeButtonTitleSupplier = v -> "Add";

    private boolean closeAfterSelection = true;

    public AddVehicleSpawnDataScreen(WrapperScreen parent,
                                     Consumer<VehicleSpawnData> spawnDataReceiver,
                                     Supplier<Collection<VehicleType>> vehicleTypeSupplier,
                                     Predicate<VehicleType> containsChecker) {
        super("Add Vehicle Spawn Data");
        this.parent = parent;
        this.spawnDataReceiver = spawnDataReceiver;
        this.vehicleTypeSupplier = vehicleTypeSupplier;
        this.containsChecker = containsChecker;
    }

    @Override
    public void initialize() {

        // Lists are placed as (top, bottom, left, right, item height). The stats list sits in a
        // fixed column from x 50 to 130.
        this.vehicleTypeStatsList = addList(
                15,
                getHeight() - 15,
                50,
                130,
                9,
                new VehicleTypeStatsList(this, this::getSelectedVehicleType));

        // The selection list fills the lower half, 160 wide and centred.
        this.vehicleTypeList = addList(
                getHeight() / 2,
                getHeight() - 30,
                getWidth() / 2 - 80,
                getWidth() / 2 + 80,
                18,
                new VehicleTypeSelectionList(this, vehicleTypeSupplier, vehicleType -> selectVehicleType(vehicleType),
                        () -> searchBarText)
                        .setContainsChecker(containsChecker));

        int buttonWidth = 80;
        int buttonGap = 5;

        // The two buttons are centred together under the list. For example, a width of 400 gives
        // (400 - 160 - 5) / 2 = 117, so Add spans 117 to 197 and Return starts at 202.
        this.completeButton = addButton((getWidth() - buttonWidth * 2 - buttonGap) / 2, vehicleTypeList.getY1() + 5, buttonWidth, 20,
                "Add",
                new WrapperButton(),
                () -> {
                    // The receiver runs before any close. With closeAfterSelection false the
                    // screen stays open with the same selection, so the same type can be added
                    // repeatedly.
                    spawnDataReceiver.accept(createVehicleSpawnData());
                    updateWidgetStatus();
                    if (closeAfterSelection) {
                        onClose();
                    }
                });

        this.cancelButton = addButton(completeButton.getX2() + buttonGap, completeButton.getY(), buttonWidth, 20, "Return",
                new WrapperButton(),
                this::onClose);

        this.searchBarTextField = addTextField(vehicleTypeList.getX0() + 20, vehicleTypeList.getY0() - 15,
                vehicleTypeList.getWidth() - 40, 12, "",
                new WrapperTextField().setPlaceHolder("Search..."));

        // Each text change stores the text that the list's supplier reads, drops the selection and
        // preview, and re-filters the list.
        searchBarTextField.setResponder((text) -> {
            searchBarText = text;

            // Updating searchbar text, lets deselect current selection.
            selectVehicleType(null);

            vehicleTypeList.refreshList();

        });
        // searchBarText outlives re-initialization, so a rebuilt screen gets back the previous
        // search text.
        searchBarTextField.setValue(searchBarText);

        // Clears the selection on each initialize. This must run after the stats list is created,
        // because selectVehicleType refreshes it.
        selectVehicleType(null);

        updateWidgetStatus();
    }

    public void updateWidgetStatus() {
        // The complete button is usable only with a selection, which keeps createVehicleSpawnData
        // from normally seeing null.
        completeButton.setActive(selectedVehicleType != null);
        completeButton.setMessage(completeButtonTitleSupplier.apply(selectedVehicleType));
    }

    private VehicleSpawnData createVehicleSpawnData() {
        VehicleSpawnData vsd = new VehicleSpawnData();
        // With no selection an empty VehicleSpawnData is returned, with neither pack nor
        // identifier set.
        if (getSelectedVehicleType() == null) {
            return vsd;
        }

        vsd.setPack(getSelectedVehicleType().pack);
        vsd.setIdentifier(getSelectedVehicleType().identifier);

        return vsd;
    }

    public void selectVehicleType(VehicleType vehicleType) {
        // The old preview is cleared first, so a null selection or a failed entity creation leaves
        // no stale entity.
        this.vehicleToRender = null;
        this.selectedVehicleType = vehicleType;

        vehicleTypeStatsList.refreshList();
        updateWidgetStatus();

        if (vehicleType == null) {
            return;
        }

        vehicleToRender = vehicleType.createEntity(ClientHelper.getWorld(), vehicleType);
        if (vehicleToRender != null) {
            // Fading is turned off on the preview entity.
            vehicleToRender.canFade = false;
        }
    }

    @Override
    public void tick() {
        // Every light on the preview is switched each tick: on while Alt is held, off otherwise.
        if (vehicleToRender != null) {
            for (Light light : vehicleToRender.getLightController().getLights()) {
                if (isAltKeyPressed()) {
                    vehicleToRender.getLightController().turnLightOn(light);
                } else {
                    vehicleToRender.getLightController().turnLightOff(light);
                }
            }
        }

        searchBarTextField.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Draw order, back to front: background and list panels, preview, lists, search field,
        // then the base class widgets on top.
        renderBackground();

        renderVehicle(mouseX, mouseY);

        vehicleTypeList.render(mouseX, mouseY, partialTicks);
        vehicleTypeStatsList.render(mouseX, mouseY, partialTicks);

        searchBarTextField.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void renderBackground() {
        super.renderBackground();

        renderListBackground(vehicleTypeList);
        renderListBackground(vehicleTypeStatsList);
    }

    private void renderListBackground(WrapperScreenList l) {
        // Each list gets a white quad at 0.11 alpha spanning its bounds.
        RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);

        RenderSystem.QUADS.draw(
                this,
                RenderMode.TRANSPARENT_COLOR,
                RenderProperties.of(new Color4f(1, 1, 1, 0.11f)),
                new Vertex(l.getX1(), l.getY1(), 0),
                new Vertex(l.getX1(), l.getY0(), 0),
                new Vertex(l.getX0(), l.getY0(), 0),
                new Vertex(l.getX0(), l.getY1(), 0));

        RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);
    }

    private void renderVehicle(int mouseX, int mouseY) {
        if (vehicleToRender == null) {
            return;
        }

        // Scales the preview so its longest bounding-box edge matches the search field width. For
        // example, a width of 120 and an edge of 4.0 give a scale of 30. The preview is centred
        // horizontally, 15 above the search field.
        float scale = (float) (searchBarTextField.getWidth() / vehicleToRender.getBoundingBox().getLongestEdge());
        int i = getWidth() / 2;
        int j = searchBarTextField.getY() - 15;
        RenderSpecific.renderEntityInInventory(this, i, j, 1050.0f, scale, vehicleToRenderXRot, vehicleToRenderYRot, vehicleToRender, 1.0f);
    }

    @Override
    public boolean mouseClicked(double pMouseX, double pMouseY, int pButton) {
        // Drag-rotation is armed only when the press lands in the area above the search field,
        // across its width, where the preview is drawn.
        this.canDragRotate = MathUtil.isPointInRectangle(pMouseX, pMouseY, searchBarTextField.getX(), 0, searchBarTextField.getWidth(), searchBarTextField.getY());
        return super.mouseClicked(pMouseX, pMouseY, pButton);
    }

    @Override
    public boolean mouseDragged(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
        if (canDragRotate) {
            // Horizontal drag turns the preview around its vertical axis, and vertical drag tilts
            // it.
            vehicleToRenderYRot -= pDragX;
            vehicleToRenderXRot += pDragY;
        }

        return super.mouseDragged(pMouseX, pMouseY, pButton, pDragX, pDragY);
    }

    @Nullable
    public VehicleType getSelectedVehicleType() {
        return selectedVehicleType;
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

    /**
     * Fluent setter; it is read on each complete-button press.
     */
    public AddVehicleSpawnDataScreen setCloseAfterSelection(boolean closeAfterSelection) {
        this.closeAfterSelection = closeAfterSelection;
        return this;
    }

    /**
     * Fluent setter; it takes effect on the next updateWidgetStatus.
     */
    public AddVehicleSpawnDataScreen setCompleteButtonTitleSupplier(Function<VehicleType, String> completeButtonTitleSupplier) {
        this.completeButtonTitleSupplier = completeButtonTitleSupplier;
        return this;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
