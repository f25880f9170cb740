/*
 * Lists the phases of the traffic light cycle being edited in EditTrafficLightControllerScreen,
 * one row per phase, and turns clicks into selection changes and phase edits on that screen.
 * refreshList rebuilds rows from the screen's current cycle. Each row keeps its phase index, which
 * is compared with the screen's selected index for highlighting and click handling. When the cycle
 * is editable and the screen isn't selecting, rows show MovableListEntry buttons that move, copy
 * or remove the selected phase.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightControllerScreen;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.util.text.TSColors;

public class PhaseList extends TSScreenList {

    private EditTrafficLightControllerScreen screen;

    private int mouseX, mouseY;

    public PhaseList(EditTrafficLightControllerScreen parent) {
        super(parent);
        this.screen = parent;
    }

    @Override
    public void refreshList() {
        clearEntries();
        // Without a current cycle the list stays empty.
        if (screen.getCurrentCycle() == null) return;
        for (int i = 0; i < screen.getCurrentCycle().getPhases().size(); i++) {
            addEntry(new PhaseListEntry(screen.getCurrentCycle().getPhases().get(i), i));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.renderDefaultTransparentBackground();
        // Highlights the selected phase's row only if that row was drawn, using canRender as set
        // by the entries' last render.
        renderSelection((entry, index) -> ((PhaseListEntry)entry).phaseIndex == screen.getSelectedPhaseIndex() &&
                ((PhaseListEntry)entry).canRender);
        super.render(mouseX, mouseY, partialTicks);
    }

    public final class PhaseListEntry extends MovableListEntry {

        private final TrafficLightPhase phase;
        private final int phaseIndex;

        /**
         * Set by render; false when the row didn't fit at the bottom, which hides its selection
         * highlight.
         */
        private boolean canRender = false;

        public PhaseListEntry(TrafficLightPhase phase, int phaseIndex) {
            // Two buttons stack in the row height: with item height 24, iconSize is 8 and the
            // buttons span y+3 to y+21.
            super(PhaseList.this.getItemHeight() / 2 - 4);
            this.phase = phase;
            this.phaseIndex = phaseIndex;
        }

        @Override
        public void render(int y, int x) {
            // Rows reaching more than 1 pixel past the list's bottom are skipped; no test is made
            // against the top.
            if (PhaseList.this.getY0() + PhaseList.this.getHeight() + 1 < y + PhaseList.this.getItemHeight()) {
                canRender = false;
                return;
            }
            canRender = true;
            RenderSystem.QUADS.begin(PhaseList.this.screen, RenderMode.COLOR);
            // Alternates the background shade by index parity and insets it 2 pixels from the row
            // top and by 4 in width and height.
            RenderSystem.QUADS.draw(PhaseList.this.screen, RenderMode.COLOR,
                    RenderProperties.of(phaseIndex % 2 == 0 ? TSColors.BLACK : TSColors.BLACK.add(0.15f)),
                    RenderUtil.quadVertices(x, y + 2, PhaseList.this.getRowWidth()
                            - 4, PhaseList.this.getItemHeight() - 4));
            RenderSystem.QUADS.end(PhaseList.this.screen, RenderMode.COLOR);

            if (!PhaseList.this.screen.isSelecting() && PhaseList.this.screen.canEditCurrentCycle()) {
                renderIcons(PhaseList.this.screen, PhaseList.this, x, y, PhaseList.this.mouseX, PhaseList.this.mouseY);
            }

            FontSystem.drawString(PhaseList.this.screen, TextBuilder.of(phase.getTitle()),
                    TextProperties.of().maxWidth(PhaseList.this.getRowWidth()
                            - PhaseList.this.getItemHeight()), x + 1, y + 2);
            FontSystem.drawString(PhaseList.this.screen, TextBuilder.of("Id: \"" + phase.getId() + "\""),
                    TextProperties.of().maxWidth(PhaseList.this.getRowWidth()
                            - PhaseList.this.getItemHeight()), x + 1, y + 11);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // On a read-only cycle a click only toggles selection: it selects this phase, or
            // clears the selection with -1 if this phase was already selected.
            if (!PhaseList.this.screen.canEditCurrentCycle()) {
                PhaseList.this.screen.selectPhase(PhaseList.this.screen.getSelectedPhaseIndex() != this.phaseIndex ?
                        this.phaseIndex : -1);
                return true;
            }

            int hoveredIcon = getMouseOverIcon(mouseX, mouseY);
            // Clicking a button on the selected row keeps it selected; any other click toggles
            // selection. A button click on an unselected row therefore selects it first, so the
            // action below applies to this phase.
            if (PhaseList.this.screen.getSelectedPhaseIndex() != phaseIndex || hoveredIcon == -1) {
                PhaseList.this.screen.selectPhase(PhaseList.this.screen.getSelectedPhaseIndex() != this.phaseIndex ?
                        this.phaseIndex : -1);
            }
            // While the screen is selecting, buttons aren't drawn and clicks on them do nothing.
            if (PhaseList.this.screen.isSelecting()) return true;
            if (hoveredIcon == UP_ICON) {
                PhaseList.this.screen.moveSelectedPhase(-1);
            } else if (hoveredIcon == DOWN_ICON) {
                PhaseList.this.screen.moveSelectedPhase(1);
            } else if (hoveredIcon == COPY_ICON) {
                PhaseList.this.screen.copySelectedPhase();
            } else if (hoveredIcon == DELETE_ICON) {
                // Removal waits for confirmation. The callback removes whatever phase is selected
                // when it runs and plays the anvil sound at the UI volume.
                ClientHelper.setScreen(new ConfirmationScreen(PhaseList.this.screen, () -> {
                    PhaseList.this.screen.removeSelectedPhase();
                    ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
                }, new TextBuilder[]{TextBuilder.of(TextColor.RED).text("Do you want to remove phase \"" + phase.getId() + "\"?")})
                        .setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
            }
            return true;
        }

    }

}
