/*
 * Shows the planner screen's side list for whichever editor state is active (districts, programs,
 * spawning groups or task routes), grouped into folders and filtered by the screen's current
 * folder and search text. refreshList rebuilds the rows from the client data manager; each row
 * keeps only an id string or a folder path and looks its data up again on every render and click,
 * so titles, colours and running states stay current between refreshes. render draws a dimmed
 * backdrop and outlines the selected row before the parent list paints the entries. Clicks go back
 * to the screen as folder navigation, selection or, for world programs, a run toggle through the
 * row's icon. The public static helpers draw folder rows and icons from the shared icons texture.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.simulationmap.DistrictPlannerScreen;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.districts.District;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DistrictInterval;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DistrictEditorList extends TSScreenList {

    /**
     * Owning planner screen: it supplies the list state, current folder, search text and selected
     * ids, and receives every click callback.
     */
    private DistrictPlannerScreen screen;

    public DistrictEditorList(DistrictPlannerScreen screen) {
        super(screen);

        this.screen = screen;
    }

    @Override
    public void construct() {
        // The list's own background, top and bottom bands and selection highlight are switched off
        // because render draws its own backdrop and outline.
        setRenderBackground(false);
        setRenderTopAndBottom(false);
        setRenderSelection(false);
    }

    // Editor list states: -1 none, 0 districts, 1 programs, 2 spawning groups, 3 task routes
    @Override
    public void refreshList() {
        // Clearing first keeps repeated refreshes from duplicating rows. Districts get their own
        // branch because they are keyed by numeric id and are not FolderEssentialData.
        clearEntries();

        // Resolved once per refresh; when it is null and the state is not 0, no branch runs and
        // the list stays empty.
        GlobalDataType globalDataType = screen.globalDataTypeFromListState(screen.getEditorListState());
        if(screen.getEditorListState() == 0) {
            List<District> allDistricts = ClientData.DATA_MANAGER.getGlobalData(GlobalDataType.DISTRICT);
            Collections.sort(allDistricts, (d1, d2) -> d1.getName().compareTo(d2.getName()));

            // The provider returns a pair: first the sub-folder paths under the current folder,
            // then the items that sit directly in it; the name function supplies the text used for
            // both.
            Tuple2d<List<String>, List<District>> tuple = new SimpleFolderItem.SubFolderProvider<District>(screen.getCurrentFolder(), screen.getSearchText())
                    .getSubFoldersAndItemsInFolder(allDistricts, d1 -> d1.getName());

            for (String folder : tuple.getFirst()) {
                // Folders are added before items so they sit at the top of the list.
                addEntry(new DistrictEditorListEntry(folder, true));
            }

            for (District d : tuple.getSecond()) {
                // The numeric id is stored as a string and parsed back into dataNo by the entry.
                addEntry(new DistrictEditorListEntry(d.getId() + "", false));
            }
        }

        else if(globalDataType != null) {
            // Copied into a new list so sorting does not reorder the manager's own collection.
            List<FolderEssentialData> allData = new ArrayList<>(ClientData.DATA_MANAGER.getGlobalData(globalDataType));
            Collections.sort(allData, (p1, p2) -> p1.title.compareTo(p2.title));

            Tuple2d<List<String>, List<FolderEssentialData>> tuple = new SimpleFolderItem.SubFolderProvider<FolderEssentialData>(screen.getCurrentFolder(), screen.getSearchText())
                    .getSubFoldersAndItemsInFolder(allData, p -> p.title);

            for (String folder : tuple.getFirst()) {
                addEntry(new DistrictEditorListEntry(folder, true));
            }

            for (FolderEssentialData d : tuple.getSecond()) {
                addEntry(new DistrictEditorListEntry(d.id, false));
            }
        }
    }

    /**
     * Mouse position cached by render, because entry render receives no mouse coordinates but
     * folder rows need them for the hover icon.
     */
    private double mouseX;
    private double mouseY;

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        // Backdrop at 60% black, reaching 48 px above and 19 px below the list bounds and 1 px
        // past each side.
        screen.renderTransparentQuad(getX0() - 1, getY0() - 48, getX1() + 1, getY1() + 19, new Color4f(0f, 0f, 0f, 0.6f));
        for(int i = 0; i < getSize(); i ++) {
            DistrictEditorListEntry entry = (DistrictEditorListEntry) getEntry(i);
            // canRender comes from the entry's last render, so only rows that were on screen get
            // an outline; the outline is drawn first and super.render then paints the row content
            // over it.
            if(entry.isCanRender()) {
                if(isItemSelected(entry.data, entry.dataNo)) {
                    renderOutline(i, TSColors.DARK_GREEN);
                }
            }
        }

        super.render(mouseX, mouseY, partialTicks);
    }

    /**
     * Districts match on the numeric id and the other states on the string id. Folder rows carry
     * -10 and "-10", so they match only when the selection itself holds that value.
     */
    private boolean isItemSelected(String data, int dataNo) {
        if(screen.getEditorListState() == 0 && screen.getSelectedDistrictId() == dataNo) return true;
        if(screen.getEditorListState() == 1 && screen.getSelectedProgramId().equals(data)) return true;
        if(screen.getEditorListState() == 2 && screen.getSelectedSpawningGroupId().equals(data)) return true;
        if(screen.getEditorListState() == 3 && screen.getSelectedRouteId().equals(data)) return true;
        return false;
    }

    @Override
    protected int getScrollbarPosition() {
        return getX1();
    }

    @Override
    public int getRowWidth() {
        return getWidth();
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // State -1 means no editor list is open, so the list ignores the mouse and clicks and
        // scrolling reach the rest of the screen.
        if(screen.getEditorListState() == -1) return false;
        return super.isMouseOver(mouseX, mouseY);
    }

    public final class DistrictEditorListEntry extends WrapperScreenListEntry {

        /**
         * A non-null folder marks a folder row; data and dataNo are then placeholders.
         */
        private String folder = null;
        private final String data;
        private final int dataNo;

        private boolean canRender;
        private int x;
        private int y;

        /**
         * Leaves a 2 px margin above and below the icon, e.g. a 30 px row gives a 26 px icon with
         * a 2 px border.
         */
        private int programIconSize = getItemHeight() - 4;

        public DistrictEditorListEntry(String data, boolean isFolder) {
            if(isFolder) {
                this.folder = data;
                this.data = "-10";
                this.dataNo = -10;
            }
            else {
                this.data = data;
                // Non-numeric ids, used by programs, groups and routes, fall back to -10; "42"
                // becomes 42.
                if(MathUtil.isInteger(data)) this.dataNo = Integer.parseInt(data);
                else this.dataNo = -10;
            }
        }

        @Override
        public void render(int yIn, int xIn) {
            // Rows that cross the top or bottom of the visible window are skipped entirely. With
            // y0 = 40 and height 200, a 30 px row at yIn = 220 ends at 250, past 240, so it is
            // hidden and canRender turns false.
            if(getY0() + getHeight() < yIn + getItemHeight() || yIn < getY0()) {
                canRender = false;
                return;
            }

            canRender = true;
            // Row origin kept for the icon hit test in mouseClicked.
            x = xIn;
            y = yIn;

            if(folder != null) {
                renderFolderEntry(folder, screen, DistrictEditorList.this, mouseX, mouseY, xIn, yIn);
            }

            else if(screen.getEditorListState() == 0) {
                // Looked up by id each frame; a district that no longer exists leaves the row
                // blank.
                District district = ClientData.DATA_MANAGER.getGlobalDataEntry(dataNo+"", GlobalDataType.DISTRICT);
                if(district != null) {
                    screen.renderTransparentQuad(getX0(), yIn, getX1(), yIn + getItemHeight(), district.getColor().withAlpha(0.3f));

                    TextProperties properties = TextProperties.of().maxWidth(getRowWidth() - 6);
                    FontSystem.drawString(screen, TextBuilder.of(district.getName()), properties, xIn + 3, yIn + 3);

                    // Density needs a world to resolve the current interval; "/" is shown when the
                    // district has no interval right now.
                    if(ClientHelper.getWorld() != null) {
                        DistrictInterval currentInterval = district.getCurrentInterval(ClientHelper.getWorld());
                        TextBuilder currentCapacity = TextBuilder.of("Current Density: ");
                        if(currentInterval != null)
                            currentCapacity.color(TextColor.GRAY).text(currentInterval.getPerceivedDensity()+"");
                        else
                            currentCapacity.color(TextColor.GRAY).text("/");

                        FontSystem.drawString(screen, currentCapacity, properties, xIn + 3, yIn + 12);
                    }
                }
            }
            else if(screen.getEditorListState() == 1 && ClientData.DATA_MANAGER.getGlobalDataEntry(data, GlobalDataType.PROGRAM) != null) {
                String programId = data;
                ProgramEssentialData program = ClientData.DATA_MANAGER.getGlobalDataEntry(programId, GlobalDataType.PROGRAM);

                Color4f bgColor;
                // World-scope programs are green while running and red when stopped; every other
                // scope is blue.
                if(program.scope == ProgramScope.WORLD) {
                    bgColor = program.isRunning ? TSColors.DARK_GREEN.withAlpha(0.3f) : TSColors.CHRISTMAS_RED.withAlpha(0.3f);
                } else {
                    bgColor = TSColors.BABY_BLUE.withAlpha(0.3f);
                }
                screen.renderTransparentQuad(getX0(), yIn, getX1(), yIn + getItemHeight(), bgColor);

                // Text width is reduced by the icon size so long titles stop before the icon at
                // the right edge.
                TextProperties properties = TextProperties.of().maxWidth(getRowWidth() - 6 - programIconSize);
                FontSystem.drawString(screen, TextBuilder.of(program.title), properties, xIn + 3, yIn + 3);
                FontSystem.drawString(screen, TextBuilder.of("Scope: ").color(TextColor.GRAY).text(program.scope.toString().toLowerCase()), properties, xIn + 3, yIn + 12);
                FontSystem.drawString(screen, TextBuilder.of("Id: ").color(TextColor.GRAY).text(program.id + ""), properties, xIn + 3, yIn + 21);

                if(program.scope == ProgramScope.WORLD) {
                    float u = 0.390625f;
                    // v picks the icon row: 0 when stopped, one 20/256 step down the texture when
                    // running.
                    float v = (program.isRunning ? 20f : 0f) / 256f;

                    renderProgramIcon(screen, DistrictEditorList.this, programIconSize, xIn + getRowWidth() - programIconSize, yIn, u, v);
                }
            }
            else if(screen.getEditorListState() == 2 || screen.getEditorListState() == 3) {
                // Spawning groups and task routes share one layout; only the data type used for
                // the lookup differs.
                GlobalDataType dataType = screen.globalDataTypeFromListState(screen.getEditorListState());
                FolderEssentialData folderEssentialData = ClientData.DATA_MANAGER.getGlobalDataEntry(data, dataType);

                if(folderEssentialData != null) {
                    screen.renderTransparentQuad(getX0(), yIn, getX1(), yIn + getItemHeight(), TSColors.BABY_BLUE.withAlpha(0.3f));

                    TextProperties properties = TextProperties.of().maxWidth(getRowWidth() - 6);
                    FontSystem.drawString(screen, TextBuilder.of(folderEssentialData.title), properties, xIn + 3, yIn + 3);
                    FontSystem.drawString(screen, TextBuilder.of("Id: ").color(TextColor.GRAY).text(folderEssentialData.id + ""), properties, xIn + 3, yIn + 12);
                }
            }
        }

        public boolean isCanRender() {
            return canRender;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if(folder != null) {
                screen.clickFolder(folder);
                return true;
            }

            if(screen.getEditorListState() == 0)
                screen.clickDistrict(dataNo);
            else if(screen.getEditorListState() == 1) {

                // Same vertical centring as renderProgramIcon, so the click box lines up with the
                // drawn icon.
                float border = (getItemHeight() - programIconSize) / 2f;

                ProgramEssentialData programEssentials = ClientData.DATA_MANAGER.getGlobalDataEntry(data, GlobalDataType.PROGRAM);

                // Only a click inside the icon of a world-scope program toggles it; anywhere else
                // on the row, or for other scopes, selects the program.
                if(MathUtil.isPointInRectangle(mouseX, mouseY, x + getRowWidth() - programIconSize, y + border, programIconSize, programIconSize) && programEssentials != null && programEssentials.scope == ProgramScope.WORLD) {
                    screen.toggleRunProgram(data);
                } else {
                    screen.clickProgram(data);
                }
            }
            else if(screen.getEditorListState() == 2) {
                screen.clickSpawningGroup(data);
            }
            else if(screen.getEditorListState() == 3) {
                screen.clickTaskRoute(data);
            }

            // Every path consumes the click, including states with no handler.
            return true;
        }

    }

    /**
     * Folder paths are expected to end with a separator: the last character is dropped and only
     * the segment after the last "/" is shown, so "roads/north/" reads "north". The icon uses
     * texture column 0 and moves one 20/256 step down while hovered.
     */
    public static void renderFolderEntry(String folder, WrapperScreen screen, WrapperScreenList list, double mouseX, double mouseY, int x, int y) {
        boolean isMouseOver = MathUtil.isPointInRectangle(mouseX, mouseY, x, y, list.getRowWidth(), list.getItemHeight());

        renderProgramIcon(screen, list, list.getItemHeight() - 4, x + list.getRowWidth() - list.getItemHeight() - 4, y, 0f, isMouseOver ? 20f / 256f : 0f);

        String folderName = folder.substring(0, folder.length() - 1);
        FontSystem.drawString(screen, TextBuilder.of(folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length())), TextProperties.of().maxWidth(list.getRowWidth() - 6), x + 3, y + 3);
    }

    public static void renderProgramIcon(WrapperScreen screen, WrapperScreenList list, int programIconSize, int xIn, int yIn, float u, float v) {
        // Each icon covers a 20/256 square of the texture in both u and v.
        float imgSize = 20f / 256f;

        // Vertical offset that centres the icon in the row.
        float border = (list.getItemHeight() - programIconSize) / 2f;

        RenderSystem.QUADS.begin(screen, RenderMode.TEXTURE);
        // Vertices run top-right, top-left, bottom-left, bottom-right, mapping the icon square
        // that starts at (u, v) onto the screen square.
        RenderSystem.QUADS.draw(screen, RenderMode.TEXTURE,
                RenderProperties.of().texture(ExeUIProvider.ICONS_TEXTURE),
                new Vertex(xIn + programIconSize, yIn + border, 0f).uv(u + imgSize, v),
                new Vertex(xIn, yIn + border, 0f).uv(u, v),
                new Vertex(xIn, yIn + border + programIconSize, 0f).uv(u, v + imgSize),
                new Vertex(xIn + programIconSize, yIn + border + programIconSize, 0f).uv(u + imgSize, v + imgSize));
        RenderSystem.QUADS.end(screen, RenderMode.TEXTURE);
    }
}
