/*
 * Lists every crossing gate type that the pack loader knows and lets a click assign one to the
 * crossing gate of the edit screen's client-side tile entity. refreshList rebuilds the entries
 * from PackLoader. render draws a framed black panel, lets the superclass draw the entries on top,
 * then writes a "Gates" title 10 pixels above the list. Each entry records in a flag whether its
 * row fit inside the list on its last render. An entry draws in green when its pack and identifier
 * both match the gate type now set on the tile entity.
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
import com.synotor.trafficsim.client.screen.EditCrossingGateScreen;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;

public class CrossingGateList extends WrapperScreenList {

  private final Color4f black = new Color4f(0, 0, 0, 1);
  private final Color4f white = new Color4f(1, 1, 1, 1);

  private EditCrossingGateScreen screen;

  public CrossingGateList(EditCrossingGateScreen screen) {
    super(screen);
    this.screen = screen;
  }

  @Override
  public void construct() {
    // Turns off the superclass background and top/bottom bands, so the quads drawn in render are
    // the list's only backdrop.
    this.setRenderBackground(false);
    this.setRenderTopAndBottom(false);
  }

  @Override
  public void refreshList() {
    // Clearing first makes repeated refreshes rebuild the list instead of appending a second copy
    // of every gate.
    this.clearEntries();

    for (CrossingGateType crossingGate : PackLoader.getAllCrossingGates()) {
      this.addEntry(new CrossingGateListEntry(crossingGate));
    }
  }

  @Override
  public void render(int mouseX, int mouseY, float partialTicks) {

    RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
    // COLOR mode draws the quads as flat colour. The black quad is inset 3 pixels from the
    // white one, which leaves a 3-pixel white frame just inside the list bounds.
    RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(white), new Vertex[] {new Vertex(getX0(), getY0(), 0),
        new Vertex(getX0(), getY1(), 0), new Vertex(getX1(), getY1(), 0),
        new Vertex(getX1(), getY0(), 0)});

    int borderWidth = 3;
    RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(black), new Vertex[] {
        new Vertex(getX0() + borderWidth, getY0() + borderWidth, 0),
        new Vertex(getX0() + borderWidth, getY1() - borderWidth, 0),
        new Vertex(getX1() - borderWidth, getY1() - borderWidth, 0),
        new Vertex(getX1() - borderWidth, getY0() + borderWidth, 0)});

    RenderSystem.QUADS.end(screen, RenderMode.COLOR);

    // The entries are drawn after the panel so they sit on top of it; the title comes last.
    super.render(mouseX, mouseY, partialTicks);

    // The title is centred on the whole screen's width, not the list's, so it sits over the list
    // only when the list is centred on screen.
    RenderSystem.drawCenteredStringShadow(screen, "Gates", screen.getWidth() / 2, getY0() - 10,
        0xFFFFFFFF);
  }

  @Override
  protected int getScrollbarPosition() {
    int width = 6;
    // The scrollbar is placed 6 pixels left of the list's right edge; with getX1() of 200 it
    // starts at 194.
    return getX1() - width;
  }

  @Override
  public int getRowWidth() {
    // Rows are 15 pixels narrower than the list, e.g. 185 for a 200-wide list; entry text is then
    // limited to a further 15 less, 170.
    return getWidth() - 15;
  }

  /**
   * An entry in the crossing gate list.
   *
   */
  public final class CrossingGateListEntry extends WrapperScreenListEntry {

    private final CrossingGateType crossingGate;
    /**
     * Reset on every render call: false when the row was skipped for lying outside the list, true
     * when it was drawn.
     */
    private boolean isCanRender;

    public CrossingGateListEntry(CrossingGateType crossingGate) {
      this.crossingGate = crossingGate;
    }

    @Override
    public void render(int y, int x) {
      // A row is drawn only if it lies wholly between getY0() and getY0() + getHeight(); with
      // getY0() 40, height 100 and item height 20, y from 40 to 120 draws and y 121 is skipped.
      if (!(CrossingGateList.this.getY0() + CrossingGateList.this.getHeight()
          >= y + CrossingGateList.this.getItemHeight() && y >= CrossingGateList.this.getY0())) {
        isCanRender = false;
        return;
      }
      isCanRender = true;
      TextColor textColor = TextColor.WHITE;
      // The null check comes first so an unset gate type is never dereferenced. Both pack and
      // identifier must match, so a gate with the same identifier in another pack stays white.
      if (CrossingGateList.this.screen.getClientSideTileEntity().getOrCreateCrossingGate().getCrossingGateType() != null
          && crossingGate.pack.equals(
              CrossingGateList.this.screen.getClientSideTileEntity().getOrCreateCrossingGate().getCrossingGateType().pack)
          && crossingGate.identifier.equals(
              CrossingGateList.this.screen.getClientSideTileEntity().getOrCreateCrossingGate().getCrossingGateType().identifier)) {
        textColor = TextColor.GREEN;
      }

      // Two lines, the pack 8 pixels below the name, both 5 pixels in from the list's left edge
      // and scaled to fit getRowWidth() - 15.
      RenderSystem.drawScaledStringShadow(CrossingGateList.this.screen,
          new ColoredString(textColor).text("Gate: " + crossingGate.name).toMCString(),
          CrossingGateList.this.getX0() + 5, y, CrossingGateList.this.getRowWidth() - 15, false, -1);
      RenderSystem.drawScaledStringShadow(CrossingGateList.this.screen,
          new ColoredString(textColor).text("Pack: " + crossingGate.pack).toMCString(),
          CrossingGateList.this.getX0() + 5, y + 8, CrossingGateList.this.getRowWidth() - 15,
          false, -1);
    }

    @Override
    public boolean mouseClicked() {
      // The type is written straight onto the tile entity's gate, and render reads that same gate,
      // so the clicked row turns green on the next frame.
      CrossingGateList.this.screen.getClientSideTileEntity().getOrCreateCrossingGate().setCrossingGateType(crossingGate);
      return true;
    }

    public CrossingGateType getCrossingGate() {
      return crossingGate;
    }

    public boolean isCanRender() {
      return isCanRender;
    }

  }

}
