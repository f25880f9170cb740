/*
 * Shows the triggers of the traffic light cycle taken from the edit screen and lets a click select
 * or deselect one. render draws a white frame 3 pixels outside the list bounds and a black panel
 * inside it. It then outlines each visible entry, green when selected, and lets the superclass
 * draw the entries. The selected trigger's row moves the screen's value text fields and custom
 * editor button beneath its title; other rows print their values as text. Clicking toggles the
 * list selection and then tells the screen through onCycleTriggerSelected.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.text.TextColor;
import com.synotor.trafficsim.client.screen.EditTrafficLightCycleScreen;
import com.synotor.trafficsim.client.screen.widget.TitleTextField;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightCycle;
import com.synotor.trafficsim.simulation.trafficlights.cycletriggers.CycleTrigger;
import com.synotor.trafficsim.util.math.Color4f;

public class CycleTriggerList extends WrapperScreenList {

  private final Color4f black = new Color4f(0, 0, 0, 1);
  private final Color4f white = new Color4f(1, 1, 1, 1);

  private EditTrafficLightCycleScreen screen;
  private TrafficLightCycle cycle;

  public CycleTriggerList(EditTrafficLightCycleScreen screen) {
    super(screen);
    this.screen = screen;
    // The cycle is read once here; refreshList always lists this object's triggers, so a cycle set
    // on the screen later is not seen.
    this.cycle = screen.getCycle();
  }

  @Override
  public void construct() {
    this.setRenderBackground(false);
    this.setRenderTopAndBottom(false);
    // The built-in selection highlight is off because render draws its own outline for each
    // visible row.
    this.setRenderSelection(false);
  }

  @Override
  public void refreshList() {
    this.clearEntries();

    for (CycleTrigger cycleTrigger : cycle.getTriggers()) {
      this.addEntry(new CycleTriggerListEntry(screen, cycleTrigger));
    }
  }

  @Override
  public void render(int mouseX, int mouseY, float partialTicks) {

    // Texturing is off while the frame and panel are drawn as plain colour, and is turned back on
    // before the entries draw text.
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

    // isCanRender holds the result of the entry's previous render, since entries are drawn by
    // super.render after this loop; a row that scrolls into view gets its outline one frame later.
    for (int i = 0; i < getSize(); i++) {
      CycleTriggerListEntry entry = (CycleTriggerListEntry) getEntry(i);
      if (entry.isCanRender()) {
        float r = 0;
        float g = 0;
        float b = 0;
        // Selected rows get a dark green outline (0, 0.4, 0); all others use black, which blends
        // with the panel.
        if (isSelectedItem(i)) {
          r = 0;
          g = 0.4F;
          b = 0;
        }
        this.renderSimpleSelectionOutline(i, 2, r, g, b);
      }
    }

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
  public final class CycleTriggerListEntry extends WrapperScreenListEntry {

    private final CycleTrigger trigger;
    private final EditTrafficLightCycleScreen screen;
    private boolean canRender;

    public CycleTriggerListEntry(EditTrafficLightCycleScreen screen, CycleTrigger trigger) {
      this.screen = screen;
      this.trigger = trigger;
    }

    @Override
    public void render(int yIn, int xIn) {
      // Same rule as the other lists: the row must fit wholly between the top and bottom of the
      // list or it is skipped and flagged.
      if (!(CycleTriggerList.this.getY0() + CycleTriggerList.this.getHeight()
          >= yIn + CycleTriggerList.this.getItemHeight() && yIn >= CycleTriggerList.this.getY0())) {
        canRender = false;
        return;
      }
      canRender = true;

      // An identity comparison: only the exact trigger instance the screen holds as current gets
      // the editor controls.
      if (screen.getCurrentTrigger() == trigger) {
        int currentX = xIn;
        // Bounded by both the number of fields and the trigger's value count, so surplus fields
        // are left where they were.
        for (int i = 0; i < screen.getCycleTriggerValueTextFields().size()
            && i < trigger.getNumberValues(); i++) {
          TitleTextField textField = (TitleTextField) screen.getCycleTriggerValueTextFields().get(i);
          textField.setX(currentX);
          textField.setY(yIn + 25);
          // Fields are laid out left to right with a 5-pixel gap; from xIn 50 with 40-wide fields
          // they land at 50, 95 and 140, and the custom editor button at 185.
          currentX += textField.getWidth() + 5;
        }
        if (trigger.hasCustomEditor()) {
          screen.getCustomTriggerEditorButton().setX(currentX);
          screen.getCustomTriggerEditorButton().setY(yIn + 25);
        }
      } else {
        RenderSystem.drawScaledString(screen, trigger.getValuesAsString(), xIn, yIn + 15,
            CycleTriggerList.this.getRowWidth() - 20, false, 0xFFFFFFFF);
      }
      // The red title is drawn on every visible row, selected or not, 3 pixels below the row top.
      RenderSystem.drawStringShadow(screen,
          new ColoredString(TextColor.RED).text(trigger.getTitle()).toMCString(), xIn, yIn + 3,
          0xFFFFFFFF);
    }

    public boolean isCanRender() {
      return canRender;
    }

    @Override
    public boolean mouseClicked() {
      // Clicking the entry that is already selected clears the selection; clicking any other entry
      // selects it.
      CycleTriggerList.this.setSelected(CycleTriggerList.this.getSelectedOpt() == this ? null
          : this);
      // The screen is told only after the selection has changed, so it sees the new state.
      screen.onCycleTriggerSelected();
      return true;
    }

    public CycleTrigger getTrigger() {
      return trigger;
    }

  }

}
