/*
 * Shows a scrollable, searchable list of vehicle types and reports the one the user clicks.
 * refreshList clears the rows, copies the collection from the supplier, and passes it to the
 * inherited filterList with the current search text and a name comparator. Each vehicle type that
 * comes back becomes an entry. Clicking an entry marks it selected and hands its type to the
 * receiver. An optional contains-checker, set afterwards through a chaining setter, is tested on
 * every render and tints matching rows green behind the centered name.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class VehicleTypeSelectionList extends FilterableList<VehicleType> {
	
	private WrapperScreen screen;

	private Supplier<Collection<VehicleType>> vehicleSupplier;
	private Consumer<VehicleType> vehicleTypeReceiver;
	@Nullable
	private Supplier<String> searchTextSupplier;

	@Nullable
	private Predicate<VehicleType> containsChecker;

	public VehicleTypeSelectionList(WrapperScreen screen, Supplier<Collection<VehicleType>> vehicleSupplier,
			Consumer<VehicleType> vehicleTypeReceiver, @Nullable Supplier<String> searchTextSupplier) {
		super(screen);
		this.screen = screen;

		this.vehicleSupplier = vehicleSupplier;
		this.vehicleTypeReceiver = vehicleTypeReceiver;
		this.searchTextSupplier = searchTextSupplier;
	}

	@Override
	public void construct() {
		this.setRenderBackground(false);
		this.setRenderTopAndBottom(false);
	}

	@Override
	public void refreshList() {
		this.clearEntries();

		// The supplier's collection is copied into a new ArrayList before filtering, and a missing
		// search-text supplier is treated as empty search text.
		List<VehicleType> vehicleTypes = this.filterList(searchTextSupplier != null ? searchTextSupplier.get() : "", new ArrayList<>(vehicleSupplier.get()), (v1, v2) -> v1.name.compareTo(v2.name));
			
		for (VehicleType vehicleType : vehicleTypes) {
			this.addEntry(new VehicleTypeSelectionListEntry(screen, vehicleType));	
		}
		
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		super.render(mouseX, mouseY, partialTicks);
	}

	@Override
	protected int getScrollbarPosition() {
		// Places the scrollbar 5 pixels inside the list's right edge.
		return getX0() + getWidth() - 5;
	}

	@Override
	public int getRowWidth() {
		// Rows are 2 pixels narrower than the list, and both the highlight and the name's width
		// limit are derived from this value.
		return getWidth() - 2;
	}
	
	/**
	 * Returns this so the call can be chained onto construction. Passing null turns highlighting
	 * off, and because entries read the field on each render, the change shows on the next frame
	 * without a refresh.
	 */
	public VehicleTypeSelectionList setContainsChecker(@Nullable Predicate<VehicleType> containsChecker) {
		this.containsChecker = containsChecker;
		return this;
	}
	
	public final class VehicleTypeSelectionListEntry extends WrapperScreenListEntry {

		private final VehicleType vehicleType;
		private final WrapperScreen screen;
		
		public VehicleTypeSelectionListEntry(WrapperScreen screen, VehicleType vehicleType) {
			this.screen = screen;
			this.vehicleType = vehicleType;
		}

		@SuppressWarnings("resource")
		@Override
		public void render(int y, int x) {
			// Draws only when the whole row lies inside the list's vertical bounds. For example,
			// with getY0()=20, height 100 and item height 20, rows starting at y 20 through 100
			// are drawn and a row at y 101 is skipped.
			if (y >= getY0()
					&& (getY0() + getHeight() >= y + getItemHeight())) {

				if (containsChecker != null) {
					if (containsChecker.test(vehicleType)) {
						RenderSystem.QUADS.begin(screen, RenderMode.TRANSPARENT_COLOR);
						// The quad runs from x-1 to x+rowWidth and from y-1 to y+itemHeight-3,
						// which leaves a small gap below each highlighted row.
						RenderSystem.QUADS.draw(screen, RenderMode.TRANSPARENT_COLOR,
								RenderProperties.of(TSColors.EMERALD_GREEN.withAlpha(0.3f)),
								new Vertex(x + getRowWidth(), y + getItemHeight() - 3, 0),
								new Vertex(x + getRowWidth(), y - 1, 0),
								new Vertex(x - 1, y - 1, 0),
								new Vertex(x - 1, y + getItemHeight() - 3, 0));

						RenderSystem.QUADS.end(screen, RenderMode.TRANSPARENT_COLOR);	
					}
				}

				// The name is centered on the list's middle (getX0() plus half the row width)
				// rather than on the entry's x, and it is limited to 8 pixels less than the row
				// width.
				FontSystem.drawString(screen, TextBuilder.of(TextColor.GRAY).text(vehicleType.name),
						TextProperties.of().maxWidth(getRowWidth() - 8).centered(true), getX0() + getRowWidth() / 2, y);	
				
			}

		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// Always returns true, so the click is consumed after the row is selected and the
			// receiver is notified.
			setSelected(this);
			vehicleTypeReceiver.accept(vehicleType);
			return true;
		}
		
		public VehicleType getVehicleType() {
			return vehicleType;
		}

	}
	
}
