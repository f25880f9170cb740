/*
 * Lists the properties of the screen's detector, one row per index, and lets a click make a row
 * the screen's selected property or clear it again. The selected row moves the screen's invert
 * button and value text fields beneath it and labels each field with its value. Other rows show
 * only the property type's name. A title sits at the fixed height of 20.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.EditPropertiesScreen;
import com.synotor.trafficsim.simulation.vehicles.properties.Properties;

import java.util.ArrayList;

public class PropertyList extends WrapperScreenList {

  private final EditPropertiesScreen screen;

  public PropertyList(EditPropertiesScreen screen) {
    super(screen);
    this.screen = screen;
  }

  @Override
  public void refreshList() {
    this.clearEntries();

    // Entries keep only an index, so the list has to be rebuilt whenever the detector gains or
    // loses properties for the indices to keep matching.
    for (int i = 0; i < screen.getDetector().getProperties().size(); i++) {
      this.addEntry(new PropertiesListEntry(screen, i));
    }
  }

  @Override
  public void render(int mouseX, int mouseY, float partialTicks) {
    super.render(mouseX, mouseY, partialTicks);
    RenderSystem.drawCenteredStringShadow(screen, "Properties To Detect", this.getX0()
        + this.getWidth() / 2, 20.0F, 0xFFFFFFFF);
  }

  @Override
  protected int getScrollbarPosition() {
    // Unlike the framed lists, the scrollbar is placed from the screen's width, 5 pixels in from
    // its right edge.
    return screen.getWidth() - 5;
  }

  @Override
  public int getRowWidth() {
    // Rows are 30 pixels narrower than the list.
    return getWidth() - 30;
  }

  public final class PropertiesListEntry extends WrapperScreenListEntry {

    private final EditPropertiesScreen screen;
    private final int propertyIndex;

    public PropertiesListEntry(EditPropertiesScreen screen, int propertyIndex) {
      this.screen = screen;
      this.propertyIndex = propertyIndex;
    }

    @Override
    public void render(int y, int x) {

      // The property is looked up by index each frame.
      Properties.Property property =
          screen.getDetector().getProperties().get(propertyIndex);

      if (propertyIndex == screen.getSelectedPropertyIndex()) {
        screen.invertPropertyButton.setX(x);
        screen.invertPropertyButton.setY(y + 10);

        for (EditPropertiesScreen.PropertyValueTextField pVTF : screen.propertyValueTextFields) {
          // A field whose value index lies past the end of this property's values is neither moved
          // nor labelled.
          if (property.getValues().size() > pVTF.getValueIndex()) {
            // Value columns begin 100 pixels right of the row and are 65 pixels apart: index 0 at
            // x + 100, index 2 at x + 230.
            int renderX = x + 100 + pVTF.getValueIndex() * 65;
            RenderSystem.drawStringShadow(screen,
                new ArrayList<>(property.getValues()).get(pVTF.getValueIndex()), renderX,
                y, 0xFFFFFFFF);
            pVTF.setX(renderX);
            pVTF.setY(y + 10);
          }
        }
      }

      RenderSystem.drawStringShadow(screen, property.type.name, x + 3, y, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked() {
      if (screen.getSelectedPropertyIndex() == propertyIndex) {
        // Clicking the selected row sets the index to -1, which matches no row; clicking any other
        // row selects it.
        screen.setSelectedProperty(-1);
      } else {
        screen.setSelectedProperty(propertyIndex);
      }
      return true;
    }

  }
}
