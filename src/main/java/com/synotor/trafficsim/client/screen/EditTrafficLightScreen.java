/*
 * Edits one traffic light tile entity in two phases. While the entity has no type, and until Done
 * is pressed after one is picked, a searchable TrafficLightList offers the types. Afterwards the
 * chosen type is drawn in the middle of the screen, with one BulbButton laid over each of its
 * bulbs. Clicking a bulb button sets selectedBulbButtonIndex, which makes the BulbSelectionList
 * appear and lets selectBulb write a BulbType into the entity's bulb list. Closing sends the
 * entity to the server in a PacketUpdateTrafficLight.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.screen.lists.BulbSelectionList;
import com.synotor.trafficsim.client.screen.lists.TrafficLightList;
import com.synotor.trafficsim.client.screen.widget.PlaceHolderTextField;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateTrafficLight;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.trafficlights.BulbPosition;
import com.synotor.trafficsim.simulation.trafficlights.BulbType;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.util.math.Color4f;

import java.util.ArrayList;

public class EditTrafficLightScreen extends WrapperScreen {

    /**
     * Hit area for one bulb; bulbIndex is both its position in bulbButtons and the slot it edits
     * in the entity's bulb list.
     */
    private class BulbButton extends WrapperButton {

        private final int bulbIndex;

        public BulbButton(int bulbIndex) {
            this.bulbIndex = bulbIndex;
        }

        @Override
        public void onPress() {
            // Pressing the already selected button clears the selection to -1; pressing any other
            // button moves the selection to it.
            selectedBulbButtonIndex = selectedBulbButtonIndex == bulbIndex ? -1 : bulbIndex;
        }

        @Override
        public void render(int mouseX, int mouseY, float partialTicks) {
            // Unselected buttons draw nothing at all. The selected one draws a one-pixel white
            // frame from four quads (top, left, bottom, right edge), with texturing turned off so
            // the quads come out in flat colour.
            if(getSelectedBulbButton() != this)
                return;

            RenderSystem.disableTexture();
            Color4f borderColor = new Color4f(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.renderQuad(this, borderColor, new Vertex(getX(), getY(), 0.0f),
                    new Vertex(getX(), getY() + 1, 0.0f),
                    new Vertex(getX() + getWidth(), getY() + 1, 0.0f),
                    new Vertex(getX() + getWidth(), getY(), 0.0f));
            RenderSystem.renderQuad(this, borderColor, new Vertex(getX(), getY(), 0.0f),
                    new Vertex(getX(), getY() + getHeight(), 0.0f),
                    new Vertex(getX() + 1, getY() + getHeight(), 0.0f),
                    new Vertex(getX() + 1, getY(), 0.0f));
            RenderSystem.renderQuad(this, borderColor, new Vertex(getX(), getY() + getHeight() - 1, 0.0f),
                    new Vertex(getX(), getY() + getHeight(), 0.0f),
                    new Vertex(getX() + getWidth(), getY() + getHeight(), 0.0f),
                    new Vertex(getX() + getWidth(), getY() + getHeight() - 1, 0.0f));
            // Right edge spans the last pixel column, e.g. x=100 and width 20 give x from 119 to
            // 120.
            RenderSystem.renderQuad(this, borderColor, new Vertex(getX() + getWidth(), getY(), 0.0f),
                    new Vertex(getX() + getWidth() - 1, getY(), 0.0f),
                    new Vertex(getX() + getWidth() - 1, getY() + getHeight(), 0.0f),
                    new Vertex(getX() + getWidth(), getY() + getHeight(), 0.0f));
            RenderSystem.enableTexture();
        }
    }

    private ArrayList<BulbButton> bulbButtons;
    private TrafficLightType.TrafficLightGuiRenderInfo trafficLightGuiRenderInfo;
    private BulbSelectionList bulbList;
    private TrafficLightList trafficLightList;

    private int trafficLightListX0;
    private int trafficLightListX1;

    private TrafficLightTileEntity trafficLightTileEntity;

    private WrapperButton doneButton;
    private WrapperButton offsetButton;

    private PlaceHolderTextField searchbar;

    /**
     * Index into bulbButtons, or -1 when no bulb is selected; updateWidgetStatus resets it when a
     * new type has fewer bulbs.
     */
    private int selectedBulbButtonIndex;

    /**
     * True during the type-picking phase; it starts true only when the entity has no type yet, and
     * nothing here sets it back to true.
     */
    private boolean isSelectingTrafficLight;

    public EditTrafficLightScreen(TrafficLightTileEntity trafficLightTileEntity) {
        super("Edit Traffic Light");
        this.bulbButtons = new ArrayList<>();
        this.selectedBulbButtonIndex = -1;
        this.trafficLightTileEntity = trafficLightTileEntity;

        this.isSelectingTrafficLight = trafficLightTileEntity.getTrafficLightType() == null;
    }

    public BulbButton getSelectedBulbButton() {
        return selectedBulbButtonIndex != -1 ? bulbButtons.get(selectedBulbButtonIndex) : null;
    }

    @Override
    public void initialize() {

        doneButton = addButton(getWidth() / 2 - 50, getHeight() - 50, 100, 20, "Done", new WrapperButton(), () -> {
            // In the picking phase with a type chosen, Done switches to bulb editing instead of
            // closing; otherwise it closes the screen, which sends the update.
            if(isSelectingTrafficLight && trafficLightTileEntity.getTrafficLightType() != null) {
                isSelectingTrafficLight = false;
                updateWidgetStatus();
            } else {
                onClose();
            }
        });

        // add enough bulb buttons for the traffic light type with the most bulbs
        bulbButtons.clear();
        // Buttons are created for the largest bulb count among all loaded types, so changing type
        // never needs new widgets. For example, types with 3 and 5 bulbs give 5 buttons, and a
        // 3-bulb type shows the first three. The clear keeps a repeated initialize from piling up
        // old buttons.
        int highestNumberBulbs = 0;
        for(TrafficLightType trafficLightType : PackLoader.getAllTrafficLightTypes())
            if(trafficLightType.getNumberBulbs() > highestNumberBulbs)
                highestNumberBulbs = trafficLightType.getNumberBulbs();

        for(int i = 0; i < highestNumberBulbs; ++i) {
            // The press handler is empty because selection is handled by the BulbButton.onPress
            // override.
            bulbButtons.add((BulbButton) addButton(0, 0, 20, 20, "", new BulbButton(i), () -> {
            }));
        }

        setSendRepeatsToGui(true);

        // Placed 5 px below Done with the same width; opens EditOffsetScreen with this screen as
        // parent and the entity's current offset.
        offsetButton = addButton(doneButton.getX(), doneButton.getY() + doneButton.getHeight() + 5,
                doneButton.getWidth(), 20, "Offset", new WrapperButton(),
                () -> ClientHelper.setScreen(
                        new EditOffsetScreen(this, trafficLightTileEntity.getOffset(), -32.0f, 64, 1.0f)));

        searchbar = (PlaceHolderTextField) addTextField((getWidth() - 200) / 2, 10, 200, 20, "",
                new PlaceHolderTextField("Search..."));
        // Every edit rebuilds the type list, which reads the filter back through getSearchText.
        searchbar.setResponder(text -> {
            trafficLightList.refreshList();
        });

        trafficLightListX0 = 40;
        trafficLightListX1 = getWidth() - 40;
        // The list runs from 5 px below the search bar to 10 px above Done. Its x bounds are
        // stored so updateWidgetStatus can restore them.
        trafficLightList = (TrafficLightList) addList(searchbar.getY2() + 5, doneButton.getY() - 10, trafficLightListX0, trafficLightListX1, 34, new TrafficLightList(this));
        int bulbListWidth = getWidth() / 4;
        // Bulb list is a quarter of the screen wide and 77% tall, centred vertically and 20 px
        // from the right edge; a height of 400 gives 308, spanning y 46 to 354.
        int bulbListHeight = (int) (getHeight() * 0.77f);
        bulbList = (BulbSelectionList) _addList(bulbListWidth, bulbListHeight, (getHeight() - bulbListHeight) / 2, getHeight() - (getHeight() - bulbListHeight) / 2, getWidth() - bulbListWidth - 20, getWidth() - 20, 34, new BulbSelectionList(this));

        updateWidgetStatus();
    }

    public void updateWidgetStatus() {
        boolean offsetButtonVisible = trafficLightTileEntity != null && !isSelectingTrafficLight;
        offsetButton.setVisible(offsetButtonVisible);

        // Hide every button first, so buttons beyond the current type's bulb count stay hidden.
        for(BulbButton bulbButton : bulbButtons)
            bulbButton.setVisible(false);

        TrafficLightType type = trafficLightTileEntity.getTrafficLightType();
        if(type != null) {
            // The type is laid out in a square 30% of the screen width, centred on screen. Its
            // bulb rectangles, truncated to int, become the button bounds, and the render info is
            // kept for renderBackground.
            int trafficLightSize = (int) (getWidth() * 0.3f);
            this.trafficLightGuiRenderInfo = type.getScaledBulbLocationsForGui(getWidth() / 2, getHeight() / 2, trafficLightSize, trafficLightSize, true);
            for(int i = 0; i < trafficLightGuiRenderInfo.bulbPositions.size(); ++i) {
                BulbPosition bulbPosition = trafficLightGuiRenderInfo.bulbPositions.get(i);
                // Relies on no type having more bulbs than the number of buttons made in
                // initialize.
                BulbButton bulbButton = bulbButtons.get(i);
                bulbButton.setX((int) bulbPosition.x);
                bulbButton.setY((int) bulbPosition.y);
                bulbButton.setWidth((int) bulbPosition.width);
                bulbButton.setHeight((int) bulbPosition.height);
                bulbButton.setVisible(true);
            }
            // Drops a selection past the new type's bulbs, e.g. index 4 after switching to a
            // 3-bulb type.
            if(selectedBulbButtonIndex >= trafficLightGuiRenderInfo.bulbPositions.size())
                selectedBulbButtonIndex = -1;
        }

        // Outside the picking phase the list is collapsed to zero width rather than removed.
        trafficLightList.setX0(isSelectingTrafficLight ? trafficLightListX0 : 0);
        trafficLightList.setX1(isSelectingTrafficLight ? trafficLightListX1 : 0);
    }

    public void selectBulb(BulbType bulbType) {
        BulbButton selectedButton = getSelectedBulbButton();
        if(selectedButton == null)
            return;

        // Changes only the client's entity; the server learns of it when the screen closes.
        trafficLightTileEntity.getBulbs().set(selectedBulbButtonIndex, bulbType);
    }

    public void selectTrafficLight(TrafficLightType trafficLightType) {
        // Picking a type repositions the bulb buttons at once, but the phase only changes when
        // Done is pressed.
        trafficLightTileEntity.setTrafficLightType(trafficLightType);
        updateWidgetStatus();
    }

    @Override
    public void renderBackground() {
        super.renderBackground();

        TrafficLightType type = trafficLightTileEntity.getTrafficLightType();
        // Drawn only in the editing phase, using the render info from the last updateWidgetStatus.
        if(type != null && !isSelectingTrafficLight) {
            type.renderTrafficLightInGui(this, trafficLightGuiRenderInfo, trafficLightTileEntity.getBulbs());
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Draws the background and light first, then the bulb list if a bulb is selected, then the
        // picking widgets, then super's widgets on top.
        renderBackground();
        if(selectedBulbButtonIndex != -1)
            bulbList.render(mouseX, mouseY, partialTicks);
        if(isSelectingTrafficLight) {
            searchbar.render(this, mouseX, mouseY, partialTicks);
            trafficLightList.render(mouseX, mouseY, partialTicks);
        }
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void onClose() {
        TSNetwork.sendToServer(new PacketUpdateTrafficLight(trafficLightTileEntity));
        super.onClose();
    }

    public String getSearchText() {
        return searchbar.getValue();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc is ignored, so the screen is left through Done, whose onClose sends the update.
        return false;
    }

    public BulbType getSelectedBulbType() {
        if(getSelectedBulbButton() == null)
            return null;
        // Reads the bulb slot that the selected button edits.
        return trafficLightTileEntity.getBulbs().get(getSelectedBulbButton().bulbIndex);
    }

    public TrafficLightTileEntity getTrafficLightTileEntity() {
        return trafficLightTileEntity;
    }
}
