/*
 * Lists every speaker type from PackLoader, unsorted and unfiltered, inside a white-framed black
 * panel with a "Speakers" title. Each visible row shows the type's name and pack on two lines. A
 * row is drawn in green when its pack and identifier both equal those of the speaker type
 * currently set on the screen's client-side tile entity. Clicking a row sets that speaker type on
 * the tile entity's speaker straight away.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.trafficsim.client.screen.EditSpeakerScreen;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.tileentity.speaker.SpeakerType;

public class SpeakerTypeList extends WrapperScreenList {

    /**
     * The colours are built once and reused in every frame.
     */
    private final Color4f black = new Color4f(0, 0,0,1);
    private final Color4f white = new Color4f(1, 1,1,1);

    private EditSpeakerScreen screen;

    public SpeakerTypeList(EditSpeakerScreen screen) {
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
        // Rows follow the order that PackLoader.getAllSpeakerTypes returns.
        clearEntries();
        for(SpeakerType speakerType : PackLoader.getAllSpeakerTypes()) {
            addEntry(new SpeakerListEntry(speakerType));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Both quads are drawn within a single COLOR begin/end pair, which ends before
        // super.render draws the rows.
        RenderSystem.QUADS.begin(screen, RenderMode.COLOR);

        // The white quad reaches 3 px beyond each edge, and the black quad covers the inside,
        // leaving a 3 px white frame.
        int borderWidth = 3;
        RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(white), new Vertex[] {
                new Vertex(getX0() - borderWidth, getY0() - borderWidth, 0),
                new Vertex(getX0() - borderWidth, getY1() + borderWidth, 0),
                new Vertex(getX1() + borderWidth, getY1() + borderWidth, 0),
                new Vertex(getX1() + borderWidth, getY0() - borderWidth, 0)
        });

        RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(black), new Vertex[] {
                new Vertex(getX0(), getY0(), 0),
                new Vertex(getX0(), getY1(), 0),
                new Vertex(getX1(), getY1(), 0),
                new Vertex(getX1(), getY0(), 0)
        });

        RenderSystem.QUADS.end(screen, RenderMode.COLOR);

        super.render(mouseX, mouseY, partialTicks);

        // The title is centred on the whole screen's width, not the list's, 10 px above the top
        // edge.
        RenderSystem.drawCenteredStringShadow(screen, "Speakers", screen.getWidth() / 2, getY0() - 10, -1);
    }

    @Override
    protected int getScrollbarPosition() {
        // Places the scrollbar 6 px inside the list's right edge.
        return getX1() - 6;
    }

    @Override
    public int getRowWidth() {
        // Rows are 15 px narrower than the list.
        return getWidth() - 15;
    }

    public final class SpeakerListEntry extends WrapperScreenListEntry {

        private final SpeakerType speakerType;
        /**
         * Set on each render call to whether the row passed the bounds check, and read only
         * through isCanRender().
         */
        private boolean isCanRender;

        public SpeakerListEntry(SpeakerType speakerType) {
            this.speakerType = speakerType;
        }

        @Override
        public void render(int y, int x) {
            // The same check used by the other lists: the row must lie wholly between getY0() and
            // getY0() + getHeight().
            if((getY0() + getHeight() >= y + getItemHeight()) && y >= getY0()) {

                isCanRender = true;

                TextColor textColor = TextColor.WHITE;

                // When no speaker type is set, every row stays white; a green row needs both the
                // pack and the identifier to match.
                if(screen.getClientSideTileEntity().getOrCreateSpeaker().getSpeakerType() != null) {
                    if(speakerType.pack.equals(screen.getClientSideTileEntity().getOrCreateSpeaker().getSpeakerType().pack)) {
                        if(speakerType.identifier.equals(screen.getClientSideTileEntity().getOrCreateSpeaker().getSpeakerType().identifier)) {
                            textColor = TextColor.GREEN;
                        }
                    }
                }

                // Text starts 5 px inside the list's left edge rather than at x, and the pack line
                // is 8 px below the name line.
                RenderSystem.drawScaledStringShadow(screen,
                        new ColoredString(textColor).text("Speaker: " + speakerType.name).toMCString(),
                        getX0() + 5, y, getRowWidth() - 15, false, -1);

                RenderSystem.drawScaledStringShadow(screen,
                        new ColoredString(textColor).text("Pack: "+ speakerType.pack).toMCString(),
                        getX0() + 5, y + 8, getRowWidth() - 15, false, -1);
            } else {
                isCanRender = false;
            }
        }

        @Override
        public boolean mouseClicked() {
            // Returns true on every click, including a click on the type that is already set.
            screen.getClientSideTileEntity().getOrCreateSpeaker().setSpeakerType(speakerType);
            return true;
        }

        public boolean isCanRender() {
            return isCanRender;
        }
    }
}
