/*
 * Lists the box controllables of an EditTrafficLightControllerScreen, drawing each as a traffic
 * light or as a title, followed by its coordinates, and lets one be selected. refreshList builds
 * entries that hold an index into screen.getAllBoxControllables(). When an icon button is
 * selected, only that button's group is listed. Each entry's render also moves the screen's bulb
 * or value buttons onto the selected row and records in canRender whether the row was fully
 * visible; the outline drawing and isAnySelectedTrafficLightRendered read that flag. Clicking an
 * entry toggles the selection through screen.selectBoxControllable, and onSelected makes the
 * screen update its phase buttons.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.screen.EditTrafficLightControllerScreen;
import com.synotor.trafficsim.simulation.trafficlights.BulbPosition;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightState;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.simulation.trafficlights.controllable.BoxControllable;
import com.synotor.trafficsim.simulation.trafficlights.controllable.BoxControllableProperty;

import java.util.List;

import javax.annotation.Nullable;

public class BoxControllableList extends WrapperScreenList {

    private final EditTrafficLightControllerScreen screen;

    public BoxControllableList(EditTrafficLightControllerScreen screen)
    {
        super(screen);

        this.screen = screen;
    }

    @Override
    public void construct()
    {
        // The list draws its own outlines in render, so the default background, edges and
        // selection highlight are turned off.
        setRenderBackground(false);
        setRenderTopAndBottom(false);
        setRenderSelection(false);
    }

    @Override
    public void refreshList()
    {
        clearEntries();

        List<BoxControllable> allBoxControllables = screen.getAllBoxControllables();
        int indexInList = 0;

        // boxControllableIndex is the position in the full list and indexInList the position among
        // the shown entries; with five controllables and an icon button holding the second and
        // fourth, the entries get (1,0) and (3,1).
        for (int i = 0; i < allBoxControllables.size(); i++) {
            // Check if this button renders in the current selected BoxControllableButton.
            if (screen.getSelectedIconButton() == null || screen.getSelectedIconButton().getBoxControllables().contains(allBoxControllables.get(i))) {
                addEntry(new BoxControllableListEntry(screen, i, indexInList));
                indexInList++;
            }
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        // canRender is written inside the entry's render, so this reads the visibility from the
        // last time each entry drew itself; the outlines are drawn before super.render.
        for (int i = 0; i < getSize(); i++) {
            if (((BoxControllableListEntry)getEntry(i)).isCanRender()) {
                float r = 0.0F, g = 0.0F, b = 0.0F;

                // The selected entry gets a dark green outline; all others are black.
                if (isSelectedItem(i)) {
                    r = 0.0F;
                    g = 0.4F;
                    b = 0.0F;
                }

                renderSimpleSelectionOutline(i, 2, r, g, b);
            }
        }

        super.render(mouseX, mouseY, partialTicks);
    }

    public WrapperScreenListEntry getEntryByBoxControllableIndex(int index)
    {
        // Linear search by full-list index; returns null when that controllable is filtered out by
        // the current icon button.
        for (int i = 0; i < getSize(); i++) {
            BoxControllableListEntry entry = (BoxControllableListEntry)super.getEntry(i);

            if (entry.boxControllableIndex == index) {
                return entry;
            }
        }

        return null;
    }

    @Override
    protected int getScrollbarPosition()
    {
        // The scrollbar sits 6 pixels inside the right edge and so overlaps the rows, which take
        // the full width.
        return getX1() - 6;
    }

    @Override
    public int getRowWidth()
    {
        return getWidth();
    }

    @Override
    public void onSelected(@Nullable WrapperScreenListEntry entry)
    {
        // Any selection change, including a change to no selection, makes the screen rebuild its
        // phase buttons.
        screen.updatePhaseButtons();
    }

    public boolean isAnySelectedTrafficLightRendered()
    {
        WrapperScreenListEntry entry = getSelectedOpt();
        if (entry == null) {
            return false;
        }

        BoxControllableListEntry boxControllableListEntry = (BoxControllableListEntry)entry;

        // True only when the selected entry was fully visible at its last draw and its
        // controllable is a TrafficLight.
        return boxControllableListEntry.isCanRender() && screen.getAllBoxControllables().get(boxControllableListEntry.boxControllableIndex) instanceof TrafficLight;
    }

    public final class BoxControllableListEntry extends WrapperScreenListEntry {

        private final EditTrafficLightControllerScreen screen;
        private final int boxControllableIndex;

        // The index in the list.
        private final int indexInList;

        /**
         * Rewritten on every render; it starts true, so a new entry counts as visible until it is
         * first drawn.
         */
        private boolean canRender = true;

        public BoxControllableListEntry(EditTrafficLightControllerScreen screen, int boxControllableIndex, int indexInList)
        {
            this.screen = screen;
            this.boxControllableIndex = boxControllableIndex;
            this.indexInList = indexInList;
        }

        @Override
        public void render(int y, int x)
        {
            // Draws only when a phase is selected and the whole row lies between getY0() and
            // getY1(); otherwise canRender becomes false and nothing is drawn or positioned.
            if (!(screen.getSelectedPhaseIndex() == -1) && (getY1() >= y + getItemHeight()) && (y >= getY0())) {
                canRender = true;

                BoxControllable boxControllable = screen.getAllBoxControllables().get(boxControllableIndex);
                BlockPos pos = boxControllable.getBlockPos();

                TrafficLightPhase phase = screen.getCurrentPhase();

                TrafficLightType.TrafficLightGuiRenderInfo trafficLightRenderInfo = null;

                int infoY = y;

                if (boxControllable instanceof TrafficLight) {
                    TrafficLight trafficLight = (TrafficLight) boxControllable;
                    TrafficLightType trafficLightType = trafficLight.getType();
                    TrafficLightState state = phase.getTrafficLightState(pos);

                    if (trafficLightType != null) {
                        // The light fills the row width and the row height minus 15, centred
                        // horizontally and shifted 3 pixels down, which leaves room for the
                        // coordinate line below it.
                        int maxWidth = getRowWidth();
                        int maxHeight = getItemHeight() - 15;

                        // Push and pop keep the colour and transform changes made while drawing
                        // the light from reaching later drawing.
                        RenderSystem.push(screen);
                        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);

                        trafficLightRenderInfo = trafficLightType.getScaledBulbLocationsForGui(x + maxWidth /  2, y + maxHeight / 2 + 3, maxWidth, maxHeight, true);

                        trafficLightType.renderTrafficLightInGui(screen, trafficLightRenderInfo, trafficLight.getBulbs(), state);

                        RenderSystem.pop(screen);

                        // The text continues 10 pixels above the row's bottom; when the type is
                        // null, infoY and the render info stay unchanged, so no bulb buttons are
                        // placed.
                        infoY += getItemHeight() - 10;
                    }
                } else {
                    // Other controllables show their title 3 pixels below the row top, and the
                    // text then moves down one 10 pixel line.
                    infoY += 3;

                    RenderSystem.drawStringShadow(screen, boxControllable.getTitle(), x + 1, infoY, -1);

                    infoY += 10;
                }

                // With an icon button selected only the Y coordinate is shown; otherwise all three
                // are shown.
                String coordString = screen.getSelectedIconButton() != null ? "Y " + pos.getY() : "XYZ " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
                // Strings longer than 19 characters are shrunk by 16 / length, so 20 characters
                // gives 0.8; the position is divided by that factor so the scaled text still
                // starts at x+1, infoY on screen.
                if (coordString.length() > 19) {
                    float textScale = 16.0F / Float.valueOf(coordString.length());
                    RenderSystem.push(screen);
                    RenderSystem.scale(screen, textScale, textScale, textScale);
                    RenderSystem.drawStringShadow(screen, coordString, (int)((x + 1) / textScale), (int)(infoY / textScale), -1);
                    RenderSystem.pop(screen);
                } else {
                    RenderSystem.drawStringShadow(screen, coordString, x + 1, infoY, -1);
                }
                infoY += 9;

                if (boxControllable instanceof TrafficLight) {
                    // Bulbs. Position the bulb buttons.
                    if (screen.getSelectedBoxControllableIndex() == boxControllableIndex && trafficLightRenderInfo != null) {
                        for (int i = 0; i < trafficLightRenderInfo.bulbPositions.size(); i++) {
                            WrapperButton bulbButton = screen.getTrafficLightBulbButtons().get(i);
                            BulbPosition bulbPosition = trafficLightRenderInfo.bulbPositions.get(i);

                            bulbButton.setX((int)bulbPosition.x);
                            bulbButton.setY((int)bulbPosition.y);
                            bulbButton.setWidth((int)bulbPosition.width);
                            bulbButton.setHeight((int)bulbPosition.height);
                        }
                    }
                } else {
                    // Box controllables. Position the value buttons or draw the property titles.
                    for (int i = 0; i < screen.getBoxControllableValueButtons().size() && boxControllable.getProperties().size() > i; i++) {
                        WrapperButton button = screen.getBoxControllableValueButtons().get(i);
                        BoxControllableProperty property = phase.getBoxControllableProperty(boxControllable, boxControllable.getProperties().get(i).getName());

                        // The selected row places the value buttons in a column; the other rows
                        // draw the property titles in the same slots.
                        if (screen.getSelectedBoxControllableIndex() == boxControllableIndex) {
                            button.setX(x + 1);
                            button.setY(infoY);
                        } else {
                            RenderSystem.drawStringShadow(screen, property.getTitle(), x + 1, infoY, -1);
                        }

                        // The text advances by the button height even when only a title is drawn,
                        // so each property slot has the same height in selected and unselected
                        // rows.
                        infoY += button.getHeight() + 2;
                    }
                }
            } else {
                canRender = false;
            }
        }

        @Override
        public boolean mouseClicked()
        {
            // Clicking the selected entry again deselects it by passing -1 to the screen; clicking
            // any other entry selects that one.
            if (screen.getSelectedBoxControllableIndex() != boxControllableIndex) {
                setSelected(this);
                screen.selectBoxControllable(boxControllableIndex);
            } else {
                setSelected(null);
                screen.selectBoxControllable(-1);
            }
            return true;
        }

        public boolean isCanRender()
        {
            return canRender;
        }
    }
}
