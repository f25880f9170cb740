/*
 * Offers every cycle trigger type found by id, and a click passes that trigger to the edit
 * screen's addCycleTrigger. refreshList scans ids from zero, render draws a white frame and black
 * panel before the superclass draws the entries, and each entry prints its title. Entries keep a
 * visibility flag like the trigger list does, but nothing here highlights a selection.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.EditTrafficLightCycleScreen;
import com.synotor.trafficsim.simulation.trafficlights.cycletriggers.CycleTrigger;
import com.synotor.trafficsim.util.math.Color4f;

public class SelectCycleTriggerList extends WrapperScreenList {

  private final Color4f black = new Color4f(0, 0, 0, 1);
  private final Color4f white = new Color4f(1, 1, 1, 1);

  private EditTrafficLightCycleScreen screen;

  public SelectCycleTriggerList(EditTrafficLightCycleScreen screen) {
    super(screen);
    this.screen = screen;
  }

  @Override
  public void construct() {
    this.setRenderBackground(false);
    this.setRenderTopAndBottom(false);
    this.setRenderSelection(false);
  }

  @Override
  public void refreshList() {
    this.clearEntries();

    // Ids are scanned upward from 0 for at most 100 ids, 0 to 99, which fits in a byte.
    for (byte i = 0; i < 100; i++) {
      CycleTrigger cycleTrigger = CycleTrigger.byId(i);
      if (cycleTrigger == null) {
        // The scan ends at the first id with no trigger, so ids must be contiguous: with triggers
        // at 0, 1 and 3, only 0 and 1 are listed.
        return;
      }

      this.addEntry(new SelectCycleTriggerListEntry(screen, cycleTrigger));
    }
  }

  @Override
  public void render(int mouseX, int mouseY, float partialTicks) {

    // The frame reaches 3 pixels beyond the list bounds on each side, and the black panel fills
    // the bounds exactly.
    RenderSystem.disableTexture();
    int borderWidth = 3;
    RenderSystem.renderQuad(screen, white, new Vertex[] {
        new Vertex(getX0() - borderWidth, getY0() - borderWidth, 0),
        new Vertex(getX0() - borderWidth, getY1() + borderWidth, 0),
        new Vertex(getX1() + borderWidth, getY1() + borderWidth, 0),
        new Vertex(getX1() + borderWidth, getY0() - borderWidth, 0)});

    RenderSystem.renderQuad(screen, black, new Vertex[] {new Vertex(getX0(), getY0(), 0),
        new Vertex(getX0(), getY1(), 0), new Vertex(getX1(), getY1(), 0),
        new Vertex(getX1(), getY0(), 0)});

    RenderSystem.enableTexture();

    super.render(mouseX, mouseY, partialTicks);
  }

  @Override
  protected int getScrollbarPosition() {
    int width = 6;
    return getX1() - width;
  }

  @Override
  public int getRowWidth() {
    return getWidth() - 15;
  }

  /**
   * An entry in the traffic light cycle trigger list
   *
   */
  public final class SelectCycleTriggerListEntry extends WrapperScreenListEntry {

    private final CycleTrigger trigger;
    private final EditTrafficLightCycleScreen screen;
    private boolean canRender;

    public SelectCycleTriggerListEntry(EditTrafficLightCycleScreen screen, CycleTrigger trigger) {
      this.screen = screen;
      this.trigger = trigger;
    }

    @Override
    public void render(int yIn, int xIn) {
      // The row is flagged and skipped unless it fits wholly between the list's top and bottom.
      if (!(SelectCycleTriggerList.this.getY0() + SelectCycleTriggerList.this.getHeight()
          >= yIn + SelectCycleTriggerList.this.getItemHeight()
          && yIn >= SelectCycleTriggerList.this.getY0())) {
        canRender = false;
        return;
      }
      canRender = true;

      RenderSystem.drawStringShadow(screen, trigger.getTitle(), xIn, yIn, 0xFFFFFFFF);
    }

    public boolean isCanRender() {
      return canRender;
    }

    @Override
    public boolean mouseClicked() {
      // This entry's own trigger object is passed on each click; the list itself is not changed.
      screen.addCycleTrigger(trigger);
      return true;
    }

    public CycleTrigger getTrigger() {
      return trigger;
    }

  }

}
