/*
 * Shows the client's traffic light cycles as a folder-aware list, with the sub-folders first and
 * then the cycles. refreshList copies the global cycle data and sorts it by title. It then asks
 * SubFolderProvider to split it, using the screen's current folder and search text, into
 * sub-folder names and cycle items. render stores the mouse position so that entries, which get no
 * mouse coordinates, can show a hover state on folder rows. Clicking a row passes its folder or
 * cycle back to the owning screen.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.SelectTrafficLightCycleScreen;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrafficLightCycleList extends TSScreenList {
    private SelectTrafficLightCycleScreen screen;

    /**
     * The mouse position is cached by render and read by each entry's render for the folder hover
     * test.
     */
    private int mouseX;
    private int mouseY;

    public TrafficLightCycleList(SelectTrafficLightCycleScreen screen) {
        super(screen);
        this.screen = screen;
    }

    @Override
    public void refreshList() {
        clearEntries();

        // Copying lets the sort below reorder a local list without reordering the collection that
        // getGlobalData returned.
        List<FolderEssentialData> allAnimations = new ArrayList<>(ClientData.DATA_MANAGER.getGlobalData(GlobalDataType.TRAFFIC_LIGHT_CYCLE));
        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple".
        Collections.sort(allAnimations, (g1, g2) -> g1.title.compareTo(g2.title));

        // The first list of the tuple holds the folder names and the second the cycles to show;
        // each cycle's title is used as its path.
        Tuple2d<List<String>, List<FolderEssentialData>> tuple = new SimpleFolderItem.SubFolderProvider<FolderEssentialData>(screen.getCurrentFolder(), screen.getSearchText()).getSubFoldersAndItemsInFolder(allAnimations, g -> g.title);

        // Folder rows carry a null cycle, and the folder string set through setFolder marks them.
        for(String folder : tuple.getFirst())
            addEntry(new TrafficLightCycleListEntry(null).setFolder(folder));

        for(FolderEssentialData d : tuple.getSecond())
            addEntry(new TrafficLightCycleListEntry(d));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        renderDefaultBackground();
        // A row is highlighted only when it holds a cycle whose id matches the screen's selection;
        // the null check keeps folder rows from being dereferenced.
        renderSelection((entry, index) -> ((TrafficLightCycleListEntry)entry).cycle != null && screen.getSelectedTrafficLightCycleId().equals(((TrafficLightCycleListEntry)entry).cycle.id));
        super.render(mouseX, mouseY, partialTicks);
    }

    public final class TrafficLightCycleListEntry extends WrapperScreenListEntry {
        private final FolderEssentialData cycle;
        private String folder = null;

        public TrafficLightCycleListEntry(FolderEssentialData cycle) {
            this.cycle = cycle;
        }

        @Override
        public void render(int y, int x) {
            // Clipping skips a row that would run past the bottom or start above the top; with
            // Y0=20, height 100 and item height 24, a row at y=100 ends at 124 > 120 and is
            // skipped.
            if(getY0() + getHeight() < y + getItemHeight() || y < getY0()) return;

            if(folder != null) {
                boolean isMouseOver = MathUtil.isPointInRectangle(mouseX, mouseY, x, y, getRowWidth(), getItemHeight());

                // The last argument is non-zero only while the mouse is over the row, which gives
                // the icon its hover look.
                DistrictEditorList.renderProgramIcon(screen, TrafficLightCycleList.this, getItemHeight() - 4, x, y, 0,  isMouseOver ? (5.0f / 64f) : 0);
                // The last character is dropped, so "signals/city/" becomes "signals/city", and
                // only "city", the part after the last slash, is drawn.
                String folderName = folder.substring(0, folder.length() - 1);
                FontSystem.drawString(screen, TextBuilder.of(folderName.contains("/") ? folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length()) : folderName), TextProperties.of().maxWidth(getRowWidth() - getItemHeight() - 6), x + getItemHeight(), y + 3);

                return;
            }

            // Cycle rows draw the title and, 9 pixels lower, the id.
            FontSystem.drawString(parent, TextBuilder.of(cycle.title), TextProperties.of().maxWidth(getRowWidth() - 5), x + 2, y + 3);
            FontSystem.drawString(parent, TextBuilder.of("ID: " + cycle.id), TextProperties.of().maxWidth(getRowWidth() - 5), x + 2, y + 12);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // A click is always consumed, and it is routed by row kind.
            if(folder != null)
                screen.clickFolder(folder);
            else
                screen.clickCycle(cycle);

            return true;
        }

        /**
         * Returns this so refreshList can build a folder entry in one expression.
         */
        public TrafficLightCycleListEntry setFolder(String folder) {
            this.folder = folder;
            return this;
        }
    }
}
