/*
 * Shows the edit screen's road segments, one row per list index, each labelled with the segment's
 * toString. render outlines every row drawn in the previous frame, dark green for the selected
 * item and black otherwise, and then lets the inherited list draw the rows. Clicking a row toggles
 * the screen's selected segment index and asks the screen to update its widgets.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.client.screen.EditRoadsegmentsScreen;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;

public class RoadsegmentsList extends TSScreenList {

    private final Color4f black = new Color4f(0, 0, 0, 1);
    private final Color4f white = new Color4f(1, 1, 1, 1);

    private final EditRoadsegmentsScreen screen;

    public RoadsegmentsList(EditRoadsegmentsScreen screen) {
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

        // Each entry's index is the segment's position in the screen's list. If that list changes,
        // the stored indexes match it again only after refreshList.
        for(int i = 0; i < screen.getRoadSegments().size(); i++) {
            addEntry(new RoadsegmentsListEntry(i, screen.getRoadSegments().get(i)));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        for(int i = 0; i < getSize(); i++) {
            RoadsegmentsListEntry entry = (RoadsegmentsListEntry) getEntry(i);

            // The flag comes from the previous frame's entry render, since entries draw in
            // super.render below.
            if(entry.isCanRender()) {
                float r = 0;
                float g = 0;
                float b = 0;

                // The highlight follows isSelectedItem, not the index that mouseClicked passes to
                // the screen.
                if(isSelectedItem(i)) {
                    r = 0.0f;
                    g = 0.4f;
                    b = 0.0f;
                }
                renderOutline(i, new Color4f(r, g, b, 1));
            }
        }

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    protected int getScrollbarPosition() {
        return screen.getWidth() - 5;
    }

    @Override
    public int getRowWidth() {
        // Rows are 30 pixels narrower than the list.
        return getWidth() - 30;
    }


    public final class RoadsegmentsListEntry extends WrapperScreenListEntry {

        private final int index;
        private final RoadSegment roadSegment;
        private boolean canRender;

        public RoadsegmentsListEntry(int index, RoadSegment roadSegment) {
            this.index = index;
            this.roadSegment = roadSegment;
        }

        @Override
        public void render(int yIn, int xIn) {
            // Only rows lying fully inside the list are drawn. Any other row gets canRender false,
            // so it gets no outline.
            if(getY0() + getHeight() >= yIn + getItemHeight()) {
                if (yIn >= getY0()) {
                    this.canRender = true;

                    FontSystem.drawString(screen,
                            TextBuilder.of(roadSegment.toString()),
                            TextProperties.of(),
                            xIn, yIn + 2);
                    return;
                }
            }
            this.canRender = false;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {

            // Clicking the already selected row sets -1, which clears the selection; any other row
            // becomes selected. Widgets are updated either way.
            if(screen.getSelectedRoadsegmentIndex() != index) {
                screen.setSelectedRoadSegment(index);
                screen.updateWidgetStatus();
            }
            else {
                screen.setSelectedRoadSegment(-1);
                screen.updateWidgetStatus();
            }
            return true;
        }

        public boolean isCanRender() {
            return canRender;
        }
    }
}
