/*
 * Lists every traffic light type from the loaded packs, filtered by the screen's search text and
 * sorted by name. Each row shows a small 3D preview next to the type's name and pack. One dummy
 * TrafficLight is shared by all rows for drawing. Before drawing, each row points it at its own
 * type and at that type's canvas map, which is built on first use and kept in cachedCanvasMaps.
 * The row matching the edited light's current type is drawn green, and clicking a row hands its
 * type to screen.selectTrafficLight.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.render.TrafficLightTileEntityRenderer;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightScreen;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightDisplay;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class TrafficLightList extends FilterableList<TrafficLightType> {
    private final EditTrafficLightScreen screen;

    /**
     * This light is shared by every row, which works because rows draw one after another and each
     * sets the canvas map and type again just before rendering.
     */
    private final TrafficLight dummyRenderTrafficLight;
    /**
     * Maps each type to its display canvases, keyed by display identifier; it is filled lazily in
     * render3dTrafficLight and never cleared here.
     */
    private final Map<TrafficLightType, Map<String, TSCanvas>> cachedCanvasMaps = new HashMap<>();

    public TrafficLightList(EditTrafficLightScreen screen) {
        super(screen);
        this.screen = screen;

        this.dummyRenderTrafficLight = new TrafficLight(new BlockPos(0, 0, 0));
        // Each of the 100 slots gets a sequence from createOnSequence, so no slot in the state is
        // null.
        DisplayPowerSequence[] bulbStates = new DisplayPowerSequence[100];
        for(int i = 0; i < bulbStates.length; i++)
            bulbStates[i] = DisplayPowerSequence.createOnSequence();
        dummyRenderTrafficLight.setState(new TrafficLightState(bulbStates, null));
    }

    @Override
    public void construct() {
        setRenderBackground(false);
        setRenderTopAndBottom(false);
    }

    @Override
    public void refreshList() {
        clearEntries();

        // filterList applies the search text and orders the result by type name using the given
        // comparator.
        List<TrafficLightType> allTrafficLightsOrdered = filterList(screen.getSearchText(), PackLoader.getAllTrafficLightTypes(), (t1, t2) -> t1.name.compareTo(t2.name));

        for(TrafficLightType trafficLightType : allTrafficLightsOrdered)
            addEntry(new TrafficLightListEntry(trafficLightType));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderDefaultBackground(TSColors.BLACK.add(0.1f), TSColors.WHITE);
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    protected int getScrollbarPosition() {
        return getX1() - 6;
    }

    @Override
    public int getRowWidth() {
        return getWidth() - 6;
    }

    /**
     * Selection is ignored here; a type is chosen only through mouseClicked.
     */
    @Override
    public void onSelected(@Nullable WrapperScreenListEntry entry) {}

    public EditTrafficLightScreen getScreen() {
        return screen;
    }

    public final class TrafficLightListEntry extends WrapperScreenListEntry {
        private final TrafficLightType trafficLightType;

        public TrafficLightListEntry(TrafficLightType trafficLightType) {
            this.trafficLightType = trafficLightType;
        }

        @Override
        public void render(int y, int x) {
            // Clipping returns early for rows outside the visible band between getY0() and getY0()
            // + getHeight().
            if(getY0() + getHeight() < y + getItemHeight() || y < getY0()) return; //Clipping

            render3dTrafficLight(x, y);

            TextColor textColor = TextColor.WHITE;
            // A type matches when both its pack and its identifier equal those of the edited
            // light's type; the null check comes first so that a light without a type compares as
            // no match.
            if(screen.getTrafficLight().getType() != null && trafficLightType.pack.equals(screen.getTrafficLight().getType().pack) && trafficLightType.identifier.equals(screen.getTrafficLight().getType().identifier))
                textColor = TextColor.GREEN;
            // Text is placed at getX0() rather than x, shifted past the square preview cell plus 8
            // pixels; the second line sits one font height lower.
            FontSystem.drawString(screen, TextBuilder.of(textColor).text("Name: " + trafficLightType.name), TextProperties.of().maxWidth(getRowWidth() - 15), getX0() + getItemHeight() + 8, y);
            FontSystem.drawString(screen, TextBuilder.of(textColor).text("Pack: " + trafficLightType.pack), TextProperties.of().maxWidth(getRowWidth() - 15), getX0() + getItemHeight() + 8, y + FontSystem.textHeight());
        }

        private void render3dTrafficLight(int x, int y) {
            float cellSize = getItemHeight();
            // The 1.5 factor adds a margin around the model's largest extent.
            float trafficLightSizeEstimate = trafficLightType.getOrCalculateGreatestExtent() * 1.5f;
            // Large models shrink to fit the cell, while tiny ones are capped at cellSize; with
            // cellSize 30, extent 2 gives estimate 3 and scale 10, and extent 0.5 gives 40, which
            // is capped to 30.
            float scale = Math.min(cellSize, cellSize / trafficLightSizeEstimate);
            RenderSystem.push(TrafficLightList.this.screen);
            // Centers the model horizontally in the cell and vertically by its scaled size; with
            // height 30 and scale 10 the origin lands at y + 20.
            RenderSystem.translate(TrafficLightList.this.screen, x + getItemHeight() / 2, y + getItemHeight() - (getItemHeight() - scale) / 2f, 10);
            // The negative Y scale flips the vertical axis for the model.
            RenderSystem.scale(TrafficLightList.this.screen, scale, -scale, scale);
            RenderSystem.rotateDegreesY(TrafficLightList.this.screen, -40);

            Map<String, TSCanvas> canvasMap = cachedCanvasMaps.get(trafficLightType);
            // On first use a canvas is made for each display, with a background color taken in
            // turn from FALLBACK_BULB_COLORS.
            if(canvasMap == null) {
                canvasMap = new HashMap<>();
                cachedCanvasMaps.put(trafficLightType, canvasMap);
                int bulbColorIndex = 0;
                for(TrafficLightDisplay display : trafficLightType.getDisplays()) {
                    TSCanvas bulb = new TSCanvas(display.getWidthPixels(), display.getHeightPixels());
                    bulb.setBackgroundColor(EditTrafficLightScreen.FALLBACK_BULB_COLORS[bulbColorIndex]);
                    canvasMap.put(display.getIdentifier(), bulb);
                    bulbColorIndex++;
                    // The color index wraps, so with 3 colors and 5 displays the colors used are
                    // 0, 1, 2, 0, 1.
                    if(bulbColorIndex == EditTrafficLightScreen.FALLBACK_BULB_COLORS.length) bulbColorIndex = 0;
                }

            }

            // The shared dummy light must be pointed at this row's canvases and type before every
            // draw, or it would show the previous row's type.
            dummyRenderTrafficLight.setCanvasMap(canvasMap);
            dummyRenderTrafficLight.setType(trafficLightType);
            // Bulb brightness comes from the type itself rather than from the dummy light's state.
            TrafficLightTileEntityRenderer.renderTrafficLight(TrafficLightList.this.screen, dummyRenderTrafficLight, bulbIndex -> trafficLightType.getDisplayBrightness(bulbIndex, true), 0xF00000, false);

            // This pop matches the push above, so the transforms do not leak into later rows or
            // text.
            RenderSystem.pop(TrafficLightList.this.screen);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            screen.selectTrafficLight(trafficLightType);
            return true;
        }
    }
}
