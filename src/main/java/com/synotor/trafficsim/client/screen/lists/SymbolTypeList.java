/*
 * Lists the symbol types from PackLoader whose names contain the screen's search text, ignoring
 * case, sorted by name, under a "Symbols" title. Each visible row draws the symbol's texture 30 px
 * tall, keeping its aspect ratio, followed by its name. Clicking a row hands its symbol type to
 * the screen's symbolTypeSelected.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.screen.widget.SymbolTypeSelectionScreen;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.signs.SymbolType;
import com.synotor.cmf.util.Color4f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SymbolTypeList extends WrapperScreenList {

    private final Color4f black = new Color4f(0, 0,0,1);
    /**
     * White is used as the tint for the symbol textures, so they are drawn in their own colours.
     */
    private final Color4f white = new Color4f(1, 1,1,1);

    private final SymbolTypeSelectionScreen screen;

    public SymbolTypeList(SymbolTypeSelectionScreen screen) {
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

        List<SymbolType> symbolTypes = new ArrayList<>();
        // An empty search adds every symbol directly, which gives the same set the filter would,
        // since every name contains the empty string.
        if(screen.getSearchbarText().isEmpty()) {
            symbolTypes.addAll(PackLoader.getAllSymbols());
        } else {
            for(SymbolType symbolType : PackLoader.getAllSymbols()) {
                if (canSymbolTypeBeAddedToList(symbolType))
                    symbolTypes.add(symbolType);
            }
        }

        // Sorted by name with case-sensitive compareTo.
        Collections.sort(symbolTypes, (o1, o2) -> (o1.getName().compareTo(o2.getName())));

        for(SymbolType symbolType : symbolTypes) {
            // Each entry gets the screen passed in, and its own field of the same name shadows the
            // list's field; both refer to the same screen.
            addEntry(new SymbolTypeListEntry(screen, symbolType));
        }
    }

    private boolean canSymbolTypeBeAddedToList(SymbolType type) {
        // Case-insensitive substring match against the raw search bar text.
        return type.getName().toLowerCase().contains(screen.getSearchbarText().toLowerCase());
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The title is drawn after the rows so it sits on top; this list draws no background of
        // its own.
        super.render(mouseX, mouseY, partialTicks);

        RenderSystem.drawCenteredStringShadow(screen, "Symbols", getX0() + (getWidth() / 2), getY0() - 10, -1);
    }

    @Override
    protected int getScrollbarPosition() {
        // The scrollbar is placed 5 px from the screen's right edge, not the list's.
        return screen.getWidth() - 5;
    }

    @Override
    public int getRowWidth() {
        // Rows are 30 px narrower than the list.
        return getWidth() - 30;
    }

    public final class SymbolTypeListEntry extends WrapperScreenListEntry {

        private final SymbolTypeSelectionScreen screen;
        private final SymbolType symbolType;

        public SymbolTypeListEntry(SymbolTypeSelectionScreen screen, SymbolType symbolType) {
            this.screen = screen;
            this.symbolType = symbolType;
        }

        @Override
        public void render(int y, int x) {
            // The +1 allows a row to overhang the bottom by 1 px; with getY0() 20, height 100 and
            // item height 20, y 101 passes (121 >= 121).
            if((getY0() + getHeight() + 1 >= y + getItemHeight()) && y >= getY0()) {

                int iconHeight = 30;
                // Keeps the aspect ratio at a height of 30; a 64x32 symbol gives (30/32)*64 = 60.
                // The float cast avoids integer division, and the cast back to int truncates the
                // result.
                int iconWidth = (int)(((float)iconHeight / symbolType.getHeight()) * symbolType.getWidth());

                try {
                    // The texture path is built from the symbol's pack and texture name; any
                    // exception while drawing is printed, and the row still draws its name.
                    WrapperResourceLocation resourceLocation = new WrapperResourceLocation(symbolType.getPack(), "textures/symbol/" + symbolType.getTextureName());
                    RenderSystem.QUADS.draw(screen, RenderMode.TRANSPARENT_TEXTURE, RenderProperties.of(white, resourceLocation),
                            new Vertex(x, y, 0).uv(0, 0),
                            new Vertex(x, y + iconHeight, 0).uv(0, 1),
                            new Vertex(x + iconWidth, y + iconHeight, 0).uv(1, 1),
                            new Vertex(x + iconWidth, y, 0).uv(1, 0)
                    );
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                // The x is the row width minus the name's text width, measured from 0 rather than
                // from x; the name's width limit is the row width minus the icon width minus 6.
                RenderSystem.drawScaledStringShadow(screen,
                        new ColoredString(TextColor.WHITE).text(symbolType.getName()).toMCString(),
                        getRowWidth() - FontSystem.textWidth(symbolType.getName()), y + 5, getRowWidth() - iconWidth - 6, false, -1);
            }
        }

        @Override
        public boolean mouseClicked() {
            // The click is always reported as handled.
            screen.symbolTypeSelected(symbolType);
            return true;
        }
    }
}
