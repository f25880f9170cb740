/*
 * A screen for picking a road type. It shows a search field above a RoadTypeList, which reads the
 * search text and current type back through getSearchText and getCurrentRoadType. Each selection
 * made through selectRoadType is stored and passed to the receiver at once. Done only returns to
 * the parent, with no further callback.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.client.screen.lists.RoadTypeList;
import com.synotor.trafficsim.simulation.roads.RoadType;

public class ChooseRoadTypeScreen extends WrapperScreen {

    private WrapperScreen parent;

    private ChooseRoadTypeScreen.RoadTypeReceiver receiver;

    private RoadType currentRoadType;

    private RoadTypeList roadTypeList;
    private WrapperTextField searchbar;

    private WrapperButton doneButton;

    public ChooseRoadTypeScreen(WrapperScreen parent, RoadType currentRoadType, RoadTypeReceiver receiver) {
        super("Edit Roadsegments");
        this.parent = parent;
        this.currentRoadType = currentRoadType;
        this.receiver = receiver;
    }

    @Override
    public void initialize() {

        this.searchbar = addTextField(
                (getWidth() - 200) / 2,
                15,
                200,
                20,
                "",
                new WrapperTextField().setPlaceHolder("Search..."));

        // The responder uses roadTypeList, which is assigned just below. This works because the
        // responder only runs on later text changes.
        searchbar.setResponder((text) -> {
            roadTypeList.refreshList();
        });

        // The list spans from 10 below the search field to 50 above the bottom edge, with 50-pixel
        // side margins.
        this.roadTypeList = addList(searchbar.getY2() + 10, getHeight() - 50, 50, getWidth() - 50, 20, new RoadTypeList(this));

        this.doneButton = addButton(getWidth() / 2 - 50, getHeight() - 30, 100, 20, "Done", new WrapperButton(),
                this::onClose);
    }

    @Override
    public void tick() {
        searchbar.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderBackground();

        roadTypeList.render(mouseX, mouseY, partialTicks);

        searchbar.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    public void selectRoadType(RoadType roadType) {
        // The receiver is told on every selection, not when the screen closes, so the choice
        // applies even without pressing Done.
        this.currentRoadType = roadType;
        receiver.updateRoadType(roadType);
    }

    public String getSearchText() {
        return searchbar.getValue();
    }

    public RoadType getCurrentRoadType() {
        return currentRoadType;
    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

    /**
     * Callback that receives each road type chosen on the screen.
     */
    public interface RoadTypeReceiver {

        void updateRoadType(RoadType roadType);

    }
}
