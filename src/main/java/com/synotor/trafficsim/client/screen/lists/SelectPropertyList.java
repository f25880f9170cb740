/*
 * Offers the property types the screen's detector can use, and a click adds a newly created
 * property of that type to the screen. refreshList keeps the types in enum declaration order and
 * filters them by the detector's vehicle-only setting. Entries are plain centred names under a
 * "Select Property" title drawn at height 15.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.EditPropertiesScreen;
import com.synotor.trafficsim.simulation.vehicles.properties.Properties;

public class SelectPropertyList extends WrapperScreenList {

  private final EditPropertiesScreen screen;

  public SelectPropertyList(EditPropertiesScreen screen) {
    super(screen);
    this.screen = screen;
  }

  @Override
  public void refreshList() {
    this.clearEntries();

    for (Properties.PropertyType propertyType : Properties.PropertyType.values()) {
      // When the detector detects only vehicle properties, types not marked isVehicleProperty are
      // left out; otherwise every type is listed.
      if (!screen.getDetector().onlyDetectVehicleProperties() || propertyType.isVehicleProperty) {
        this.addEntry(new SelectPropertyListEntry(screen, propertyType));
      }
    }

  }

  @Override
  public void render(int mouseX, int mouseY, float partialTicks) {
    super.render(mouseX, mouseY, partialTicks);
    RenderSystem.drawCenteredStringShadow(screen, "Select Property",
        this.getX0() + this.getWidth() / 2, 15.0F, 0xFFFFFFFF);
  }

  @Override
  protected int getScrollbarPosition() {
    // The scrollbar is placed 5 pixels in from the screen's right edge, not the list's.
    return screen.getWidth() - 5;
  }

  @Override
  public int getRowWidth() {
    return getWidth() - 30;
  }

  public final class SelectPropertyListEntry extends WrapperScreenListEntry {

    private final EditPropertiesScreen screen;
    private final Properties.PropertyType propertyType;

    public SelectPropertyListEntry(EditPropertiesScreen screen,
        Properties.PropertyType propertyType) {
      this.screen = screen;
      this.propertyType = propertyType;
    }

    @Override
    public void render(int y, int x) {
      // Names are centred at half the list's width with no getX0() offset, so they line up with
      // the list only when it starts at x 0; at getX0() 100 and width 200 they centre on 100, not
      // 200.
      RenderSystem.drawCenteredStringShadow(screen, propertyType.name,
          SelectPropertyList.this.getWidth() / 2, y, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked() {
      // A new property is built on every click, so each click hands the screen a separate property
      // object.
      screen.addProperty(Properties.createProperty(propertyType));
      return true;
    }

  }
}
