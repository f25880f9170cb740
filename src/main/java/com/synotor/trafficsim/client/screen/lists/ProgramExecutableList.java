/*
 * Builds the executable palette for the program editor. refreshList gathers folder rows and
 * executable-type rows for the screen's current folder and search text. Each entry renders a text
 * label beside an icon taken from a shared icon texture. Before the inherited list rendering,
 * render draws a black panel with a white frame behind the list and stores the latest mouse
 * position so entries can highlight the hovered row. Clicking a folder row asks the screen to open
 * that folder, and clicking a type row asks it to place a block of that type.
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
import com.synotor.trafficsim.client.screen.EditProgramScreen;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.simulation.documentation.ExecutableDocumentations;
import com.synotor.trafficsim.simulation.program.executables.ExeFolder;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.List;

public class ProgramExecutableList extends FilterableList {
    
    private EditProgramScreen editProgramScreen;
    /**
     * Copied on each render call because an entry's render receives only the row position, and
     * entries still need the cursor to test hover.
     */
    private double mouseX, mouseY;

    public ProgramExecutableList(EditProgramScreen parent) {
        super(parent);

        this.editProgramScreen = parent;
    }

    

    @Override
    public void construct() {
        // The list paints its own panel in render, so the inherited background, edges and
        // selection highlight are switched off.
        setRenderBackground(false);
        setRenderTopAndBottom(false);
        setRenderSelection(false);
    }

    @Override
    public void refreshList() {
        clearEntries();

        // True only when the search text is non-empty and no folder is open (current folder null).
        // For example, searching "wait" from the main folder lists every matching type in scope
        // from all folders, but no folder rows.
        boolean isUsingSearchBarInMainFolder = !editProgramScreen.getSearchText().isEmpty() && editProgramScreen.getCurrentFolder() == null;

        // folders are hidden while searching from the main folder
        if(!isUsingSearchBarInMainFolder) {
            for(ExeFolder childFolder : ExeFolder.values()) {
                // A folder is shown when the program's scope includes the folder's scope and its
                // parent equals the current folder, so with no folder open only folders whose
                // parent is null appear.
                if(editProgramScreen.getProgram().getScope().includes(childFolder.getScope()) && childFolder.getParent() == editProgramScreen.getCurrentFolder()) {
                    addEntry(new ProgramExecutableListEntry(childFolder, null));
                }
            }
        }

        List<ProgramExeType> typeList = filteredTypes();
        for(ProgramExeType type : typeList) {
            // Outside a main-folder search, a matching type is shown only if its folder set
            // contains the current folder, so the search text still filters types inside an opened
            // folder.
            if(editProgramScreen.getProgram().getScope().includes(type.getScope()) && (isUsingSearchBarInMainFolder || type.getFolders().contains(editProgramScreen.getCurrentFolder()))) {
                addEntry(new ProgramExecutableListEntry(null, type));
            }
        }
    }

    /**
     * Returns every type whose lower-cased title contains the lower-cased search text, or else
     * whose key words match. With an empty search every title matches, so all types are returned
     * in values() order.
     */
    private List<ProgramExeType> filteredTypes()
    {
        List<ProgramExeType> result = new ArrayList<>();
        String searchText = editProgramScreen.getSearchText().toLowerCase();
        for (ProgramExeType type : ProgramExeType.values())
        {
            boolean add = false;
            if (type.getTitle().toLowerCase().contains(searchText)) {
                add = true;
            } else {
                // Key words are tested the other way round: the whole search text must contain the
                // key word, so a longer query that includes the key word still matches.
                for (String keyWord : type.getKeyWords()) {
                    if (searchText.contains(keyWord.toLowerCase())) {
                        add = true;
                        break;
                    }
                }
            }
            if (add) {
                result.add(type);
            }
        }
        return result;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.mouseX = mouseX;
        this.mouseY = mouseY;


        // The panel reaches 15 pixels above the list's top edge and none below its bottom.
        int topExtend = 15;
        int bottomExtend = 0;
        int y0 = getY0() - topExtend;
        int y1 = getY1() + bottomExtend;

        RenderSystem.QUADS.begin(parent, RenderMode.COLOR);
        RenderSystem.QUADS.draw(parent, RenderMode.COLOR, RenderProperties.of(TSColors.WHITE),
                new Vertex(getX0(), y0, 0.0f),
                new Vertex(getX0(), y1, 0.0f),
                new Vertex(getX1(), y1, 0.0f),
                new Vertex(getX1(), y0, 0.0f));

        // The black quad is inset 3 pixels on every side of the white one, which leaves a 3 pixel
        // white frame.
        int borderWidth = 3;
        RenderSystem.QUADS.draw(parent, RenderMode.COLOR, RenderProperties.of(TSColors.BLACK),
                new Vertex(getX0() + borderWidth, y0 + borderWidth, 0.0f),
                new Vertex(getX0() + borderWidth, y1 - borderWidth, 0.0f),
                new Vertex(getX1() - borderWidth, y1 - borderWidth, 0.0f),
                new Vertex(getX1() - borderWidth, y0 + borderWidth, 0.0f));
        RenderSystem.QUADS.end(parent, RenderMode.COLOR);

        // The panel quads are drawn first so the entries painted by the inherited render appear on
        // top of them.
        super.render(mouseX, mouseY, partialTicks);
    }

    

    @Override
    protected int getScrollbarPosition() {
        // Places the scrollbar 6 pixels in from the right edge, inside the white frame.
        return getX1() - 6;
    }

    @Override
    public int getRowWidth() {
        return getWidth() - 3;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // While the screen's showProgramExecutableFolderList flag is off, the list reports the
        // mouse as never over it.
        if (!this.editProgramScreen.showProgramExecutableFolderList) {
            return false;
        }

        return super.isMouseOver(mouseX, mouseY);
    }

    /**
     * Exactly one of executableFolder and programExecutableType is non-null, as built by
     * refreshList. A non-null folder selects folder behaviour in both render and mouseClicked.
     */
    public final class ProgramExecutableListEntry extends WrapperScreenListEntry{

        private final ExeFolder executableFolder;
        private final ProgramExeType programExecutableType;

        public ProgramExecutableListEntry(ExeFolder executableFolder, ProgramExeType programExecutableType) {
            this.executableFolder = executableFolder;
            this.programExecutableType = programExecutableType;
        }

        @Override
        public void render(int yIn, int xIn) {
            // A row is drawn only when it lies fully inside the list: its bottom must not pass y1
            // and its top must not be above y0.
            if(getY1() >= (yIn + getItemHeight())) {
                if(yIn >= getY0()) {
                    // The hover box starts one pixel right of the row and is two pixels shorter
                    // than the item height.
                    boolean mouseOverRow = MathUtil.isPointInRectangle(mouseX, mouseY, xIn + 1, yIn, getRowWidth(), getItemHeight() - 2);

                    // The icon is a square as tall as one row, and the text starts 3 pixels to its
                    // right.
                    float iconSize = getItemHeight();
                    float iconU = 0;
                    float iconV = 0;

                    if (executableFolder != null) {
                        if (mouseOverRow) {
                            // A hovered folder samples the icon cell one step down. Hovered text
                            // of either row kind turns green (ARGB 0xFF008000) instead of white.
                            iconV = 0.078125f;
                        }
                        FontSystem.drawString(parent,
                                TextBuilder.of(executableFolder.getTitle()),
                                TextProperties.of().maxWidth(getRowWidth() - iconSize - 10).color(mouseOverRow ? 0xFF008000 : 0xFFFFFFFF),
                                xIn + 3 + iconSize, yIn + 2);
                    }
                    else {
                        // Type rows sample the icon cell one step to the right of the folder icon.
                        iconU = 0.078125f;
                        FontSystem.drawString(parent,
                                TextBuilder.of(programExecutableType.getTitle()),
                                TextProperties.of().maxWidth(getRowWidth() - iconSize - 10).color(mouseOverRow ? 0xFF008000 : 0xFFFFFFFF),
                                xIn + 3 + iconSize, yIn + 2);
                        // Hovering a type row hands its documentation to the screen, but only if
                        // the screen allows it and documentation exists for that type.
                        if (mouseOverRow && editProgramScreen.canShowDocumentation()) {
                            Documentation doc = ExecutableDocumentations.get().getExecutableDocumentation(programExecutableType);
                            if (doc != null) {
                                editProgramScreen.setDocumentationToRender(doc);
                            }
                        }
                    }

                    // The icon quad samples one cell of ICONS_TEXTURE, 0.078125 wide and high in
                    // texture coordinates, starting at (iconU, iconV).
                    RenderSystem.QUADS.begin(parent, RenderMode.TEXTURE);
                    RenderSystem.QUADS.draw(parent, RenderMode.TEXTURE, RenderProperties.of().texture(ExeUIProvider.ICONS_TEXTURE),
                            new Vertex(xIn, yIn, 0.0f).uv(iconU, iconV),
                            new Vertex(xIn, yIn + iconSize, 0.0f).uv(iconU, iconV + 0.078125f),
                            new Vertex(xIn + iconSize, yIn + iconSize, 0.0f).uv(iconU + 0.078125f, iconV + 0.078125f),
                            new Vertex(xIn + iconSize, yIn, 0.0f).uv(iconU + 0.078125f, iconV));
                    RenderSystem.QUADS.end(parent, RenderMode.TEXTURE);
                }
            }

        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {

            if(executableFolder != null) {
                editProgramScreen.openFolder(executableFolder);
            }
            else {
                editProgramScreen.placeProgramBlock(programExecutableType);
            }

            // The click is reported as handled for either row kind.
            return true;
        }
    }
}
