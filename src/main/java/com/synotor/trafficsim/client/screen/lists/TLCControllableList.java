/*
 * Lists the controllables of the controller edit screen that have a state in the selected phase.
 * Each row shows an icon preview and the controllable's ID, and clicks on a row become edits of
 * that controllable's state. refreshList records, for each row, both the screen's index (used for
 * selection) and the row position (used for alternating shading). During rendering, each entry
 * computes its icon rectangles and, for traffic lights and controllers, its bulb or switch
 * rectangles. mouseClicked later tests clicks against those rectangles, so clicks use the geometry
 * of the most recent draw. Traffic lights also get an overwrite-response button and bulb toggling,
 * which asks for confirmation before replacing custom power sequences.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditDisplayPowerSequenceScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightControllerScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightScreen;
import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightDisplay;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.ControllerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.CrossingGateState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.SpeakerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperCrossingGate;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperSpeaker;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class TLCControllableList extends TSScreenList {
    /**
     * The field keeps the specific screen type so the list can reach its phase, selection and
     * state methods.
     */
    private EditTrafficLightControllerScreen screen;

    private int mouseX;
    private int mouseY;

    public TLCControllableList(EditTrafficLightControllerScreen parent) {
        super(parent);
        this.screen = parent;
    }

    @Override
    public void refreshList() {
        this.clearEntries();
        TrafficLightPhase phase = this.screen.getSelectedPhase();
        // inListIndex counts only the rows actually added, so shading alternates without gaps,
        // while i stays the index into the screen's instance list.
        int inListIndex = 0;
        for (int i = 0; i < this.screen.getControllablesInstances().size(); i++) {
            // With no selected phase the list stays empty; controllables that have no state in the
            // phase are left out.
            if (phase == null || phase.getState(this.screen.getControllablesInstances().get(i).getControllableId()) == null){
                continue;
            }
            this.addEntry(new TLCControllableListEntry(this.screen.getControllablesInstances().get(i), i, inListIndex));
            inListIndex++;
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.renderDefaultTransparentBackground();
        // The highlighted row is the one whose screen index matches the screen's selection and
        // that was drawn.
        this.renderSelection((entry, index) -> ((TLCControllableListEntry) entry).controllableIndex == this.screen.getSelectedControllableIndex() && ((TLCControllableListEntry) entry).canRender);
        super.render(mouseX, mouseY, partialTicks);

    }

    /**
     * This scrolls to the first row whose controllable equals the argument, and does nothing if
     * there is none.
     */
    public void scrollTo(TLCControllable controllable) {
        for (int i = 0; i < this.getSize(); i++) {
            TLCControllableListEntry entry = (TLCControllableListEntry) this.getEntry(i);
            if (controllable.equals(entry.controllable)) {
                this.scrollTo(i);
                break;
            }
        }
    }

    public final class TLCControllableListEntry extends WrapperScreenListEntry {
        private final TLCControllable controllable;
        private final int controllableIndex;
        private final int inListIndex;
        private boolean canRender = false;

        /**
         * Render fills this list from calculateDisplayRenderPositions. Each array is read as x, y,
         * width and height when testing clicks, and it stays empty until a traffic light or
         * controller row has been rendered.
         */
        private List<float[]> displayRenderPositions = new ArrayList<>();

        private float iconX;
        private float iconY;
        /**
         * The icon size is the item height minus 14; for example, an item height of 50 gives a
         * 36-pixel icon, with the ID text drawn at iconSize + 4 below the row top.
         */
        private float iconSize = (float) (getItemHeight() - 14);
        private float specialsIconX;
        private float specialsIconY;
        private float specialsIconSize = 10f;

        public TLCControllableListEntry(TLCControllable controllable, int controllableIndex, int inListIndex) {
            this.controllable = controllable;
            this.controllableIndex = controllableIndex;
            this.inListIndex = inListIndex;
        }

        @Override
        public void render(int y, int x) {
            // The row is hidden when its bottom would pass the list's bottom by more than 1 pixel.
            if (getY0() + getHeight() + 1 < y + getItemHeight()){
                this.canRender = false;
                return;
            }
            this.canRender = true;
            RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
            // Even and odd rows alternate between black and slightly lighter black. The background
            // is inset 2 pixels from the row top and is 4 pixels shorter than the row in both
            // width and height.
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR,
                    RenderProperties.of(inListIndex % 2 == 0 ? TSColors.BLACK : TSColors.BLACK.add(0.15f)),
                    RenderUtil.quadVertices(x, y + 2, getRowWidth() - 4, getItemHeight() - 4));


            RenderSystem.QUADS.end(screen, RenderMode.COLOR);

            // The icon positions are updated every frame, before the state lookup. The specials
            // button sits 5 pixels right of the icon and shares its top edge.
            iconX = x + 3;
            specialsIconY = iconY = y + 3;
            specialsIconX = iconX + iconSize + 5;

            TLCControllableState state = screen.getCurrentState(this.controllable);
            // Without a state for this controllable, only the row background is drawn, with no
            // icon and no ID.
            if (state == null){
                return;
            }

            if (this.controllable instanceof TrafficLight){
                TrafficLight trafficLight = (TrafficLight) this.controllable;
                if (trafficLight.getType() != null) {
                    // The bulb rectangles are computed inside the icon square, and clicks are
                    // later matched to bulbs by index.
                    this.displayRenderPositions = EditTrafficLightScreen.calculateDisplayRenderPositions(iconX, iconY,
                            iconSize, iconSize, new ArrayList<>(trafficLight.getType().getDisplays()));

                    // The state is passed only when it has the matching type; otherwise null is
                    // passed.
                    EditTrafficLightScreen.renderFlatTrafficLight(screen, this.displayRenderPositions, trafficLight.getType(),
                            trafficLight.getCanvasMap(),
                            state instanceof TrafficLightState ? (TrafficLightState) state : null, ClientHelper.getPartialTicks());
                }
            } else if (this.controllable instanceof WrapperController){
                WrapperController controller = (WrapperController) this.controllable;
                if (controller.getControllerType() != null) {
                    this.displayRenderPositions = EditTrafficLightScreen.calculateDisplayRenderPositions(iconX, iconY, iconSize, iconSize, controller.getControllerType().getSwitches());
                    EditTrafficLightScreen.renderFlatController(screen, this.displayRenderPositions, controller,
                            state instanceof ControllerState ? (ControllerState) state : null, ClientHelper.getPartialTicks());
                }
            }else {
                // Other controllables are drawn from the screen's icon texture. The four uv values
                // it returns are passed as texture coordinates for the quad.
                float[] uv = screen.getUVFromControllable(this.controllable, state);
                RenderSystem.QUADS.begin(screen, RenderMode.TEXTURE);
                RenderSystem.QUADS.draw(screen, RenderMode.TEXTURE,
                        RenderProperties.of().texture(EditTrafficLightControllerScreen.ICONS_TEXTURE),
                        RenderUtil.quadVertices(iconX, iconY, iconSize, iconSize, uv[0], uv[1], uv[2], uv[3]));
                RenderSystem.QUADS.end(screen, RenderMode.TEXTURE);
            }

           // Only traffic lights get the specials button.
           this.tryRenderSpecialsIcon(state);

            // The ID is drawn under the icon, limited to the row width minus 10.
            FontSystem.drawString(screen, TextBuilder.of("ID: " + this.controllable.getControllableId()),
                    TextProperties.of().maxWidth(getRowWidth() - 10), iconX, y + iconSize + 4);
        }

        private void tryRenderSpecialsIcon(TLCControllableState state){
            if (!(this.controllable instanceof TrafficLight)){
                return;
            }

            // Hover is tested with the mouse position stored by the list's last render.
            boolean mouseOver = MathUtil.isPointInRectangle(mouseX, mouseY, specialsIconX, specialsIconY, specialsIconSize, specialsIconSize);
            String additionalText = "";
            TextColor textColor = TextColor.WHITE;

            // An active overwrite response turns the glyph red and adds its title below. Hovering
            // then overrides the colour to green, and the title is also drawn green while hovered.
            if (state instanceof TrafficLightState && ((TrafficLightState) state).getOverwriteResponse() != null){
                textColor = TextColor.RED;
                additionalText = ((TrafficLightState) state).getOverwriteResponse().getTitle();
            }
            if (mouseOver){
                textColor = TextColor.GREEN;
            }

            // The glyph is centred horizontally in the 10-pixel button.
            FontSystem.drawString(screen, TextBuilder.of(textColor)
                            .text("\u26A1"),
                            TextProperties.of().centered(true), specialsIconX + specialsIconSize / 2, specialsIconY + 2);

            // The title goes under the button, with a width limit that keeps it inside the row.
            if (!additionalText.isEmpty()){
                FontSystem.drawString(screen, TextBuilder.of(textColor)
                                .text(additionalText),
                        TextProperties.of().maxWidth(getRowWidth() - iconSize - 14), specialsIconX, specialsIconY + specialsIconSize);
            }
        }


        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // When the current cycle cannot be edited, the click is consumed and nothing changes.
            if (!screen.canEditCurrentCycle()){
                return true;
            }
            TLCControllableState state = screen.getCurrentState(this.controllable);

            // Returning false with no state leaves the click unhandled by this row.
            if (state == null){
                return false;
            }

            // A click first selects this controllable. While the screen is in selecting mode,
            // handling stops there and the click is reported as unhandled.
            if (screen.getSelectedControllableIndex() != this.controllableIndex){
                screen.selectControllable(this.controllableIndex);
            }
            if (screen.isSelecting()){
                return false;
            }

            // The specials button is checked before the icon. doSpecialsIconClick returns false
            // for anything other than a traffic light, so the click falls through to the icon
            // test.
            if (MathUtil.isPointInRectangle(mouseX, mouseY, specialsIconX, specialsIconY, specialsIconSize, specialsIconSize) &&
                    this.doSpecialsIconClick(this.controllable, state)){
                return true;
            }

            // Inside the icon, the click edits the state according to the controllable's type; a
            // click anywhere else on the row is still consumed.
            if (MathUtil.isPointInRectangle(mouseX, mouseY, iconX, iconY, iconSize, iconSize)) {
                if (this.controllable instanceof TrafficLight) {
                    if (state instanceof TrafficLightState) {
                        this.doTrafficLightClick((TrafficLight) this.controllable, (TrafficLightState) state, mouseX, mouseY);
                    }
                } else if (this.controllable instanceof WrapperCrossingGate) {
                    // Crossing gates toggle open and closed, and speakers toggle playing, each
                    // flipping the current value.
                    if (state instanceof CrossingGateState) {
                        ((CrossingGateState) state).setOpen(!(((CrossingGateState) state).isOpen()));
                    }
                } else if (this.controllable instanceof WrapperSpeaker) {
                    if (state instanceof SpeakerState) {
                        ((SpeakerState) state).setPlaying(!(((SpeakerState) state).isPlaying()));
                    }
                } else if (this.controllable instanceof WrapperController &&
                        state instanceof ControllerState) {
                    // Controllers are passed the click position so the clicked switch can be
                    // found.
                    this.doControllerClick((WrapperController) this.controllable, (ControllerState) state, mouseX, mouseY);
                }
            }else {
                return true;
            }
            return true;
        }

        private boolean doSpecialsIconClick(TLCControllable controllable, TLCControllableState state){
            if (controllable instanceof TrafficLight) {
                TrafficLightState trafficLightState = ((TrafficLightState) state);
                BulbResponse nextResponse;
                // The overwrite cycles as follows: from null it starts at the first BulbResponse
                // constant, the last constant clears it back to null, and any other value moves on
                // via next().
                if (trafficLightState.getOverwriteResponse() == null) {
                    nextResponse = BulbResponse.values()[0];
                } else {
                    if (trafficLightState.getOverwriteResponse() == BulbResponse.values()[BulbResponse.values().length - 1]) {
                        nextResponse = null;
                    } else {
                        nextResponse = trafficLightState.getOverwriteResponse().next();
                    }
                }
                trafficLightState.setOverwriteResponse(nextResponse);
                return true;
            }
            return false;
        }

        /**
         * Switch i is matched to rectangle i of displayRenderPositions. Only the first rectangle
         * containing the point is handled, because of the break.
         */
        private void doControllerClick(WrapperController controller, ControllerState state, double mouseX, double mouseY) {
            if (controller.getControllerType() == null) {
                return;
            }
            for (int i = 0; i < displayRenderPositions.size(); i++) {
                float[] bulbPos = displayRenderPositions.get(i);
                if (MathUtil.isPointInRectangle(mouseX, mouseY, bulbPos[0], bulbPos[1], bulbPos[2], bulbPos[3])) {
                    String clickedSwitch = controller.getControllerType().getSwitches().get(i).getIdentifier();

                    ControllerSwitchState nextSwitchState = null;
                    // computeIfAbsent stores an empty list for a switch with no entry in the
                    // controller's map. Such a switch then always has its state removed.
                    List<ControllerSwitchState> possibleSwitchStates = controller.getPossibleSwitchStates().computeIfAbsent(clickedSwitch, k -> new ArrayList<>());


                    // When the current id equals the last possible state's id, nextSwitchState
                    // stays null and the switch entry is removed. Repeated clicks therefore step
                    // through the states and then return to no entry.
                    if (!possibleSwitchStates.isEmpty() && !possibleSwitchStates.get(possibleSwitchStates.size() - 1).getId().equals(state.getSwitchStates().get(clickedSwitch))){
                        nextSwitchState = controller.getNextSwitchState(clickedSwitch, state.getSwitchStates().get(clickedSwitch));
                    }

                    if (nextSwitchState != null){
                        state.getSwitchStates().put(clickedSwitch, nextSwitchState.getId());
                    }else {
                        state.getSwitchStates().remove(clickedSwitch);
                    }

                    break;
                }
            }
        }

        private void doTrafficLightClick(TrafficLight trafficLight, TrafficLightState state, double mouseX, double mouseY) {
            // Every bulb whose rectangle contains the point is collected, so overlapping bulbs are
            // all passed to selectBulbFromList to pick from.
            List<TrafficLightDisplay> clickedDisplays = new ArrayList<>();
            for (int i = 0; i < this.displayRenderPositions.size(); i++) {
                float[] bulbPos = this.displayRenderPositions.get(i);
                if (MathUtil.isPointInRectangle(mouseX, mouseY, bulbPos[0], bulbPos[1], bulbPos[2], bulbPos[3])) {
                    clickedDisplays.add(trafficLight.getType().getDisplay(i));
                }
            }

            EditTrafficLightScreen.selectBulbFromList(TLCControllableList.this.screen, trafficLight, state, clickedDisplays,
                    (optionScreen, bulb) -> {
                        // The callback returns true without changing anything when no bulb was
                        // chosen or the bulb is not one of this light's displays.
                        if (bulb == null){
                            return true;
                        }

                        int index = trafficLight.getDisplayIndex(bulb);

                        if (index == -1){
                            return true;
                        }

                        // Any screen opened from here returns to the option screen if one was
                        // shown, otherwise to the controller screen.
                        WrapperScreen returnScreen = optionScreen != null ? optionScreen : screen;

                        // Holding Ctrl opens the power-sequence editor for the chosen bulb instead
                        // of toggling it.
                        if (TLCControllableList.this.screen.isControlKeyPressed()){
                            ClientHelper.setScreen(new EditDisplayPowerSequenceScreen(returnScreen, state.getBulbState(index), trafficLight.getDisplay(index)));
                            return false;

                        }else {
                            if (TLCControllableList.this.screen.isShiftKeyPressed()){
                                // Holding Shift makes the chosen bulb the only one lit: all bulbs
                                // are set inactive, then this one gets an on sequence. Because
                                // every bulb is affected, a custom sequence on any of them
                                // triggers the prompt.
                                this.trafficLightStateChangeWithPrompt(returnScreen, trafficLight, state, bulbIndex -> true, () -> {
                                    state.setAllBulbStatesInactive();
                                    state.setBulbState(index, DisplayPowerSequence.createOnSequence());
                                });
                            }else {
                                // A plain click toggles only the chosen bulb between off and on,
                                // so only that bulb's sequence is checked for custom content.
                                this.trafficLightStateChangeWithPrompt(returnScreen, trafficLight, state, bulbIndex -> bulbIndex == index, () -> {
                                    state.setBulbState(index, state.isBulbActive(index) ? DisplayPowerSequence.createOffSequence() : DisplayPowerSequence.createOnSequence());
                                });
                            }
                        }
                        return false;
                    });
        }

        /**
         * Returns true when a confirmation screen was opened and false when onConfirm ran at once.
         */
        private boolean trafficLightStateChangeWithPrompt(WrapperScreen screen, TrafficLight trafficLight, TrafficLightState state,
                                                          Predicate<Integer> bulbAffectedPredicate,
                                                          Runnable onConfirm){
            boolean customSequenceFound = false;
            // A sequence counts as custom when it matches neither the plain off sequence nor the
            // plain on sequence; the first such bulb among the affected ones ends the search.
            for (int i = 0; i < trafficLight.getType().getNumberBulbs(); i ++){
                if (!bulbAffectedPredicate.test(i)){
                    continue;
                }
                DisplayPowerSequence sequence = state.getBulbState(i);
                if (!sequence.isSameAs(DisplayPowerSequence.createOffSequence()) &&
                        !sequence.isSameAs(DisplayPowerSequence.createOnSequence())) {
                    customSequenceFound = true;
                    break;
                }
            }

            if (!customSequenceFound){
                onConfirm.run();
                return false;
            }
            // onConfirm is handed to the confirmation screen instead of being run here, and the
            // screen's confirm button is titled Replace in red.
            ClientHelper.setScreen(new ConfirmationScreen(screen,
                    onConfirm,
                       "You have a custom on-off sequence one a bulb!",
                        "Do you want to replace it?"
                ).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Replace")));

            return true;
        }
    }
}
