/*
 * Displays read-only statistics for a single vehicle type as a column of text rows. refreshList
 * clears the rows and asks the supplier for the type, leaving the list empty when it gets null. It
 * then adds fixed rows for speed figures, dimensions, capabilities, harvestable blocks and the
 * source pack. Speeds are converted from the type's per-tick units to km/h and then to the
 * client's chosen speed unit, with single-space rows separating the groups. Each entry splits its
 * text at a colon to draw a gray label followed by a green value, and clicks on entries are not
 * consumed.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.pathing.nodes.SpeedManager;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.function.Supplier;

public class VehicleTypeStatsList extends WrapperScreenList {

	private final WrapperScreen screen;
		
	private final Supplier<VehicleType> vehicleTypeSupplier;
	
	public VehicleTypeStatsList(WrapperScreen screen, Supplier<VehicleType> vehicleTypeSupplier) {
		super(screen);
		this.screen = screen;

		this.vehicleTypeSupplier = vehicleTypeSupplier;
	}
	
	@Override
	public void construct() {
		this.setRenderBackground(false);
		this.setRenderTopAndBottom(false);	
	}
	
	@Override
	public void refreshList() {
		this.clearEntries();

		VehicleType type = vehicleTypeSupplier.get();
		if (type == null) {
			return;
		}
		
		// getPack may give null, in which case the Pack row further down shows the raw pack
		// identifier instead of a title.
		Pack pack = PackLoader.getPack(type.pack);
	
		// Each speed value goes through two conversions, meters per tick to km/h and then km/h to
		// the unit ClientData selects, and is rounded to two decimals before the unit's display
		// string is appended.
		this.addEntry(new VehicleTypeStatsListEntry("Max Speed: " + MathUtil.round(ClientData.getUsedSpeedType().fromKMH(SpeedManager.mptToKMH(type.maxSpeed)), 2) + " " + ClientData.getUsedSpeedType().getPrettyString()));
		this.addEntry(new VehicleTypeStatsListEntry("Acceleration: " + MathUtil.round(ClientData.getUsedSpeedType().fromKMH(SpeedManager.mptToKMH(type.acceleration)), 2) + " " + ClientData.getUsedSpeedType().getPrettyString() + " per tick"));
		this.addEntry(new VehicleTypeStatsListEntry("Deceleration: " + MathUtil.round(ClientData.getUsedSpeedType().fromKMH(SpeedManager.mptToKMH(type.deceleration)), 2) + " " + ClientData.getUsedSpeedType().getPrettyString() + " per tick"));
		
		// A single space keeps the row non-empty but has no colon, so it renders through the plain
		// branch as a visual spacer.
		this.addEntry(new VehicleTypeStatsListEntry(" "));
		
		this.addEntry(new VehicleTypeStatsListEntry("Width: " + type.width + " m"));
		this.addEntry(new VehicleTypeStatsListEntry("Length: " + type.length + " m"));
		this.addEntry(new VehicleTypeStatsListEntry("Height: " + type.height + " m"));
		
		this.addEntry(new VehicleTypeStatsListEntry(" "));
		
		this.addEntry(new VehicleTypeStatsListEntry("Storage: " + type.inventorySize));
		this.addEntry(new VehicleTypeStatsListEntry("Rideable: " + type.rideable));
		// Reported as true whenever a hitch position is defined, and false when the field is null.
		this.addEntry(new VehicleTypeStatsListEntry("Trailer hitch: " + (type.trailerHitchPosition != null)));
		this.addEntry(new VehicleTypeStatsListEntry("Trailer: " + type.isTrailer));
		// Counts as articulated when the type has at least one joint.
		this.addEntry(new VehicleTypeStatsListEntry("Articulated: " + (type.articulatedJoints.length > 0)));
		
		this.addEntry(new VehicleTypeStatsListEntry(" "));
		
		this.addEntry(new VehicleTypeStatsListEntry("Can Harvest: " + getHarvestableBlocksAsOneString(type)));
		
		this.addEntry(new VehicleTypeStatsListEntry(" "));
		
		this.addEntry(new VehicleTypeStatsListEntry("Pack: " + (pack != null ? pack.getTitle() : type.pack)));
	}
	
	/**
	 * Joins the harvestable block entries with ", ". For example, entries a and b give "a, b", and
	 * an empty list gives "/" so the row never ends in a bare colon.
	 */
	private String getHarvestableBlocksAsOneString(VehicleType type) {
		String harvestableBlocks = "";
		
		for (int i = 0; i < type.harvestableBlocks.size(); i++) {			
			harvestableBlocks += type.harvestableBlocks.get(i);
			if (i + 1 < type.harvestableBlocks.size()) {
				harvestableBlocks += ", ";
			}
		}
		
		return harvestableBlocks.isEmpty() ? "/" : harvestableBlocks;
	}

	private double metersPerTickToKMH(double metersPerTick) {
		// Multiplies by 20 ticks per second and by 3.6 to go from meters per second to km/h. For
		// example, 0.5 m/tick gives 0.5*20*3.6 = 36.0.
		return MathUtil.round(metersPerTick * 20 * 3.6, 2);
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {		
		super.render(mouseX, mouseY, partialTicks);
	}

	@Override
	protected int getScrollbarPosition() {
		// Puts the scrollbar 5 pixels left of the list's right edge.
		return getX1() - 5;
	}

	@Override
	public int getRowWidth() {
		// Rows span the full list width, and entry text is limited to 10 pixels less than that.
		return getWidth();
	}
	

	
	public final class VehicleTypeStatsListEntry extends WrapperScreenListEntry {

		private final String text;

		public VehicleTypeStatsListEntry(String text) {
			this.text = text;
		}
		
		@Override
		public void render(int y, int x) {
			// Skips rows that are not entirely within the list's vertical range, the same bounds
			// test the selection list uses.
			if (y >= getY0()
					&& (getY0() + getHeight() >= y + getItemHeight())) {
				
				// The text before the first colon becomes the gray label and split[1] becomes the
				// green value, so "Storage: 9" draws "Storage" in gray and " 9" in green.
				String[] split = text.split(":");
				
				if (split.length > 1) {
					FontSystem.drawString(screen,
							TextBuilder.of(TextColor.GRAY).text(split[0]).color(TextColor.GREEN).text(split[1]),
							TextProperties.of().maxWidth(getRowWidth() - 10), x, y);
				} else {
					FontSystem.drawString(screen,
							TextBuilder.of(TextColor.GRAY).text(text),
							TextProperties.of().maxWidth(getRowWidth() - 10), x, y);
				}
			}
			
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// Returning false leaves the click unconsumed, so these rows never become selected.
			return false;
		}

	}
	

	
}
