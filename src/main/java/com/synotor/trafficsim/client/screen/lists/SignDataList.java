/*
 * Builds a list of every sign from SignData.getAllSigns, filtered by the screen's search bar text
 * and sorted by sign name. The search text may start with "@pack" to match fixed signs by their
 * pack, or with "@custom" to drop fixed signs. Each row draws the sign's display name beside its
 * image, scaled to fit a square that is slightly smaller than the row. Clicking a row toggles the
 * screen's selected sign index and then asks the screen to update its widgets. setSelectedEntryTo
 * turns a sign name into a row index.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.SignSelectionScreen;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.signs.FixedSignData;
import com.synotor.trafficsim.simulation.signs.SignData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SignDataList extends FilterableList {

    private final SignSelectionScreen screen;

    public SignDataList(SignSelectionScreen screen) {
        super(screen);
        this.screen = screen;
    }

    @Override
    public void construct() {
        setRenderBackground(false);
        setRenderTopAndBottom(false);
    }

    /**
     * Scans the rows in order and selects the first whose sign name equals signId; if no row
     * matches, the selection is left unchanged. Row indices come from the last refreshList, so
     * call this after it.
     */
    public void setSelectedEntryTo(String signId) {
        for(int i = 0; i < getSize(); i++) {
            SignDataListEntry entry = (SignDataListEntry) getEntry(i);
            if(entry.signData.getName().equals(signId)) {
                screen.setSelectedSignDataIndex(i);
                break;
            }
        }
    }

    @Override
    public void refreshList() {
        clearEntries();
        // Scrolling is reset so a newly filtered list starts at its top.
        setScrollAmount(0);
        ArrayList<SignData> allSignDataOrdered = new ArrayList<>();
        for(SignData signData : SignData.getAllSigns()) {

            if(!shouldSignDataBeIncludedInList(signData)) {
                continue;
            }

            allSignDataOrdered.add(signData);
        }

        // Sorts by the raw name from getName rather than the display name; String.compareTo is
        // case-sensitive, so uppercase names sort before lowercase ones.
        Collections.sort(allSignDataOrdered, new Comparator<SignData>() {
            @Override
            public int compare(SignData o1, SignData o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        for(int i = 0; i < allSignDataOrdered.size(); i++) {
            // Each entry stores its position in the sorted list, which is the row index the screen
            // uses for selection.
            addEntry(new SignDataListEntry(allSignDataOrdered.get(i), i));
        }
    }

    private boolean shouldSignDataBeIncludedInList(SignData signData) {

        // The stripped text is used for the matching below, while the prefix checks read the
        // unstripped search bar text.
        String searchText = removePrefixFromSearchText(screen.getSearchbarText());

        // In "@pack" mode only fixed signs can match; the pack id is compared case-sensitively and
        // the pack title case-insensitively.
        if(screen.getSearchbarText().startsWith("@pack")) {

            if(!signData.isFixed()) {
                return false;
            }

            // Get the pack id and / or the pack title
            Pack pack = PackLoader.getPack(((FixedSignData) signData).getPack());

            // A fixed sign whose pack cannot be found is left out.
            if(pack == null) {
                return false;
            }

            return pack.getId().contains(searchText) || pack.getTitle().toLowerCase().contains(searchText.toLowerCase());

        } else if(screen.getSearchbarText().startsWith("@custom") && signData.isFixed()) {

            // Don't include if its a fixed sign.
            return false;
        }

        // Case-insensitive substring test on the display name; if the search text is empty, every
        // name matches.
        return SignData.getDisplayNameOf(signData.getName()).toLowerCase().contains(searchText.toLowerCase());
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    protected int getScrollbarPosition() {
        return getX1() - 5;
    }

    @Override
    public int getRowWidth() {
        return getWidth();
    }

    public final class SignDataListEntry extends WrapperScreenListEntry {

        private final SignData signData;
        private final int index;

        public SignDataListEntry(SignData signData, int index) {
            this.signData = signData;
            this.index = index;
        }

        @Override
        public void render(int y, int x) {
            if((getY0() + getHeight() >= y + getItemHeight()) && y >= getY0()) {

                // The image is fitted into a square whose side is the row height minus 4, and the
                // name starts just to the right of that square.
                int maxSignSize = getItemHeight() - 4;

                // Render the name of the Sign First.
                RenderSystem.drawScaledStringShadow(screen, SignData.getDisplayNameOf(signData.getName()), x + 2 + maxSignSize, y + 2, getRowWidth() - maxSignSize - 11, false, -1);

                // Render the image
                if(signData.tryGeneratingImage()) {

                    // Scales the image's longer side to maxSignSize; for a row height of 24 (size
                    // 20) and a 64x32 image the scale is 20/64 = 0.3125, so the image is drawn at
                    // 20x10. Float.valueOf makes the division floating point.
                    float scale = (maxSignSize / Float.valueOf(Math.max(signData.getImageData().getWidth(), signData.getImageData().getHeight())));

                    // The push and pop bracket the translate and scale so they do not carry over
                    // to later rows; alpha testing is on only while the quad is drawn.
                    RenderSystem.push(screen);
                    RenderSystem.bindTexture(signData.imageLocation);
                    RenderSystem.enableAlphaTest();

                    RenderSystem.translate(screen, x, y, 0);
                    RenderSystem.scale(screen, scale, scale, scale);

                    // The quad is given in image pixels and the translate and scale above place
                    // its top-left corner at (x, y).
                    RenderSystem.renderTexturedQuad(screen,
                            new Vertex(0, 0, 0).uv(0, 0),
                            new Vertex(0, signData.getImageData().getHeight(), 0).uv(0, 1),
                            new Vertex(signData.getImageData().getWidth(), signData.getImageData().getHeight(), 0).uv(1, 1),
                            new Vertex(signData.getImageData().getWidth(), 0, 0).uv(1, 0));

                    RenderSystem.disableAlphaTest();
                    RenderSystem.pop(screen);
                }
            }
        }

        @Override
        public boolean mouseClicked() {
            // Clicking the selected row clears the selection to -1 and calls syncUnsyncedSignData;
            // any other row becomes selected. In both cases the widgets are then updated.
            if(screen.getSelectedSignDataIndex() == index) {
                screen.setSelectedSignDataIndex(-1);
                screen.syncUnsyncedSignData();

            } else {
                screen.setSelectedSignDataIndex(index);
            }
            screen.updateWidgetStatus();
            return true;
        }

        public SignData getSignData() {
            return signData;
        }
    }
}
