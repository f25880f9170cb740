/*
 * Lists every controllable held by the parent controller-editing screen as one row each, showing a
 * preview, its block coordinates and id, and a checkbox that toggles the controllable's membership
 * in the selected phase. refreshList rebuilds the rows from screen.getControllablesInstances() and
 * tags each row with its index, which is used for alternating shading. The list's render stores
 * the mouse position before the rows draw, and each row's render stores where its checkbox sits.
 * mouseClicked hit-tests against those stored values, so clicks depend on an earlier render. Every
 * phase change goes through the parent's addOrRemoveControllableFromSelectedPhase.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightControllerScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightScreen;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TLCControllablePickerList extends TSScreenList {

    /**
     * Held with its concrete type so that entries can call the controller screen's phase and
     * controllable accessors.
     */
    private EditTrafficLightControllerScreen screen;
    /**
     * These are the mouse position from the latest render call. Entries read them in
     * getMouseOverIcon, including during clicks, instead of using the click coordinates.
     */
    private int mouseX, mouseY;

    public TLCControllablePickerList(EditTrafficLightControllerScreen parent) {
        super(parent);
        this.screen = parent;
    }

    @Override
    public void refreshList() {
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        clearEntries();
        for (int i = 0; i < screen.getControllablesInstances().size(); i++) {
            // The index i is kept for the even/odd row shading.
            addEntry(new TLCControllablePickerListEntry(screen.getControllablesInstances().get(i), i));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Stored before super.render so that rows drawn in this frame test hover against the
        // current position.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        // Drawn before the rows so that the rows paint over the translucent backdrop.
        renderDefaultTransparentBackground();
        super.render(mouseX, mouseY, partialTicks);
    }

    public final class TLCControllablePickerListEntry extends WrapperScreenListEntry {

        private final TLCControllable controllable;
        /**
         * This is computed once, when the entry is built, as the row height minus 4. For example,
         * a 40-pixel row gives a 36-pixel checkbox square.
         */
        private final float iconSize = TLCControllablePickerList.this.getItemHeight() - 4;
        private final int controllableIndex;
        /**
         * These hold the checkbox's top-left corner as of the last render. They are shared by
         * drawing and click hit-testing.
         */
        private float selIconX;
        private float selIconY;

        public TLCControllablePickerListEntry(TLCControllable controllable, int controllableIndex) {
            this.controllable = controllable;
            this.controllableIndex = controllableIndex;
        }

        @Override
        public void render(int y, int x) {
            // A row whose bottom would pass the list's bottom edge by more than one pixel is
            // skipped entirely rather than clipped. Its stored checkbox position then stays
            // unchanged.
            if (getY0() + getHeight() + 1 < y + getItemHeight()) {
                return;
            }
            RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
            // Even indices are plain black and odd indices are black lightened by 0.15, which
            // gives striped rows.
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(controllableIndex % 2 == 0 ? TSColors.BLACK : TSColors.BLACK.add(0.15F)), RenderUtil.quadVertices(getX0(), y, getWidth(), getItemHeight()));
            RenderSystem.QUADS.end(screen, RenderMode.COLOR);

            // This runs before selIconX/selIconY are updated below, so it tests against the
            // position stored on this row's previous render.
            int hoveredIcon = getMouseOverIcon();
            // Right-aligns the checkbox within the row, with a 5-pixel margin after it.
            selIconX = x + getRowWidth() - iconSize - 5;
            selIconY = y + 3;

            // A traffic light with no type draws nothing in the preview square.
            if (this.controllable instanceof TrafficLight tl) {
                if (tl.getType() != null) {
                    EditTrafficLightScreen.renderFlatTrafficLight(screen,
                            EditTrafficLightScreen.calculateDisplayRenderPositions(x + 1, y + 1, getItemHeight() - 2, getItemHeight() - 2, new ArrayList<>(tl.getType().getDisplays())), tl.getType(), tl.getCanvasMap(),
                            ClientHelper.getPartialTicks());
                }
            } else if (this.controllable instanceof WrapperController wc) {
                // Wrapper controllers preview the switch layout of their controller type.
                EditTrafficLightScreen.renderFlatController(screen, EditTrafficLightScreen.calculateDisplayRenderPositions(x + 1, y + 1, getItemHeight() - 2, getItemHeight() - 2, wc.getControllerType().getSwitches()), wc,
                        null, ClientHelper.getPartialTicks());
            } else {
                // Any other controllable gets a sprite from the icons texture. The four uv values
                // are passed on in order to the quad vertices.
                float[] uv = screen.getUVFromControllable(this.controllable, null);

                RenderSystem.QUADS.begin(screen, RenderMode.TEXTURE);
                RenderSystem.QUADS.draw(screen, RenderMode.TEXTURE, RenderProperties.of().texture(EditTrafficLightControllerScreen.ICONS_TEXTURE), RenderUtil.quadVertices(x + 1, y + 1, getItemHeight() - 2, getItemHeight() - 2, uv[0], uv[1], uv[2], uv[3]));
                RenderSystem.QUADS.end(screen, RenderMode.TEXTURE);
            }

            RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
            // The checkbox is green while the mouse is over it and blue otherwise.
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(hoveredIcon == 0 ? TSColors.EMERALD_GREEN : TSColors.OCEAN_BLUE), RenderUtil.quadVertices(selIconX, selIconY, iconSize, iconSize));
            RenderSystem.QUADS.end(screen, RenderMode.COLOR);

            TrafficLightPhase curPhase = screen.getSelectedPhase();
            // A row counts as checked only when a phase is selected and that phase holds a state
            // for this controllable's id.
            boolean isInPhase = curPhase != null && curPhase.getState(this.controllable.getControllableId()) != null;
            // Both glyphs are scaled against the checked glyph within the icon width.
            FontSystem.drawString(screen, TextBuilder.of(isInPhase ? "☑" : "☐"), TextProperties.of().maxWidth(iconSize).autoScaleUp("☑").shadow(false),
                    selIconX + 1.5F, selIconY + 5);

            // The text column starts 10 pixels past the preview square, whose width equals the row
            // height.
            FontSystem.drawString(screen, TextBuilder.of("X: " + controllable.getBlockPosition().getX()), TextProperties.of(), x + 10 + getItemHeight(), y + 2);
            FontSystem.drawString(screen, TextBuilder.of("Y: " + controllable.getBlockPosition().getY()), TextProperties.of(), x + 10 + getItemHeight(), y + 11);
            FontSystem.drawString(screen, TextBuilder.of("Z: " + controllable.getBlockPosition().getZ()), TextProperties.of(), x + 10 + getItemHeight(), y + 19);
            FontSystem.drawString(screen, TextBuilder.of("ID: " + this.controllable.getControllableId()), TextProperties.of(), x + 10 + getItemHeight(), y + 30);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // While the current cycle is not editable, the click is consumed (true) and nothing
            // changes.
            if (!screen.canEditCurrentCycle()) {
                return true;
            }

            TrafficLightPhase phase = screen.getSelectedPhase();
            // Without a selected phase, the click is reported as not handled.
            if (phase == null) {
                return false;
            }

            int hoveredIcon = getMouseOverIcon();
            // Only a click on the checkbox changes phases, but clicks elsewhere in the row still
            // return true.
            if (hoveredIcon == 0) {
                // Shift-click acts on every controllable whose runtime class exactly equals this
                // one's, so subclasses are not grouped together.
                if (screen.isShiftKeyPressed()) {
                    Set<TLCControllable> unaddedControllables = new HashSet<>();
                    Set<TLCControllable> addedControllables = new HashSet<>();

                    for (TLCControllable c : screen.getControllablesInstances()) {
                        if (!this.controllable.getClass().equals(c.getClass())) {
                            continue;
                        }

                        if (phase.getState(c.getControllableId()) != null) {
                            addedControllables.add(c);
                        } else {
                            unaddedControllables.add(c);
                        }
                    }

                    // If any member of the group lacks a state, only those members are passed, so
                    // the call adds them. Otherwise all of them are passed and removed. For
                    // example, with three lights and one already in the phase, the other two are
                    // added. With all three in the phase, all three are removed.
                    if (!unaddedControllables.isEmpty()) {
                        for (TLCControllable c : unaddedControllables) {
                            screen.addOrRemoveControllableFromSelectedPhase(c);
                        }
                    } else {
                        for (TLCControllable c : addedControllables) {
                            screen.addOrRemoveControllableFromSelectedPhase(c);
                        }
                    }
                } else {
                    screen.addOrRemoveControllableFromSelectedPhase(this.controllable);
                }
            }
            return true;
        }

        /**
         * Returns 0 when the stored mouse position lies inside the checkbox square and -1
         * otherwise.
         */
        private int getMouseOverIcon() {
            if (MathUtil.isPointInRectangle(mouseX, mouseY, selIconX, selIconY, iconSize, iconSize)) {
                return 0;
            }
            return -1;
        }
    }
}
