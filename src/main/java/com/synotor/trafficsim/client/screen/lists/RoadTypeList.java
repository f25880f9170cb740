/*
 * Lists every loaded road type for the road type chooser, filtered by the screen's search text and
 * sorted by name. Before the inherited list draws the entries, render fills a dark green band
 * behind the row whose road type is the screen's current one. Each entry records in canRender
 * whether it was drawn, and that flag gates the band. Clicking a row selects its road type, or
 * clears the selection when that type is already current.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.client.screen.ChooseRoadTypeScreen;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.roads.RoadType;

import java.util.List;

public class RoadTypeList extends FilterableList<RoadType> {

    private final ChooseRoadTypeScreen screen;

    public RoadTypeList(ChooseRoadTypeScreen screen) {
        super(screen);

        this.screen = screen;
    }

    @Override
    public void construct() {
        setRenderBackground(false);
        setRenderTopAndBottom(false);
        setRenderSelection(false);
    }

    @Override
    public void refreshList() {
        clearEntries();

        List<RoadType> filteredRoadTypes = filterList(screen.getSearchText(), PackLoader.getAllRoadTypes(), (r1, r2) -> r1.name.compareTo(r2.name));

        for(RoadType roadType : filteredRoadTypes) {
            addEntry(new RoadTypeListEntry(roadType));
        }

    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        for(int i = 0; i < getSize(); i++) {
            RoadTypeListEntry entry = (RoadTypeListEntry) getEntry(i);

            // canRender is set while entries are drawn in super.render below, so this check uses
            // the flags from the previous frame. Only the first matching row gets a band.
            if(entry.canRender && entry.roadType.equals(screen.getCurrentRoadType())) {

                int minX = getX0();
                // The band covers the full item height and row width, starting at the list's left
                // edge.
                int minY = getRowTop(i);
                int height = getItemHeight();
                int width = getRowWidth();

                RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
                RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(new Color4f(0, 0.4f, 0.0f, 1.0f)),
                        new Vertex(minX + width, minY + height, 0f),
                        new Vertex(minX + width, minY, 0f),
                        new Vertex(minX, minY, 0f),
                        new Vertex(minX, minY + height, 0f));
                RenderSystem.QUADS.end(screen, RenderMode.COLOR);
                break;
            }
        }

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    protected int getScrollbarPosition() {
        // Measured from the screen's width, not from the list's own right edge.
        return screen.getWidth() - 5;
    }

    @Override
    public int getRowWidth() {
        return getWidth();
    }


    public final class RoadTypeListEntry extends WrapperScreenListEntry {

        private final RoadType roadType;
        private boolean canRender;

        public RoadTypeListEntry(RoadType roadType) {
            this.roadType = roadType;
        }

        @Override
        public void render(int yIn, int xIn) {
            // Draws only rows lying fully between the list top and the list top plus its height.
            // Any other row gets canRender false.
            if(getY0() + getHeight() >= yIn + getItemHeight()) {
                if (yIn >= getY0()) {
                    this.canRender = true;

                    FontSystem.drawString(screen,
                            TextBuilder.of(roadType.name),
                            TextProperties.of().maxWidth(getRowWidth() - 10),
                            xIn, yIn + 2);
                    return;
                }
            }
            this.canRender = false;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Compares by reference: clicking the current road type passes null, and clicking any
            // other row selects its type.
            screen.selectRoadType(screen.getCurrentRoadType() == roadType ? null : roadType);

            return true;
        }

        public boolean isCanRender() {
            return canRender;
        }
    }
}
