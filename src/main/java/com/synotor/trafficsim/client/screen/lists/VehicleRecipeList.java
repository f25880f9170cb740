/*
 * Lists the crafting materials of the vehicle type selected in the workbench screen. Each entry
 * draws the item's icon with its required count, green when the player holds enough and red
 * otherwise. Availability is checked against the client player's inventory only when refreshList
 * runs, so the colours stay fixed until the list is rebuilt. Entries ignore clicks.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.text.TextColor;
import com.synotor.trafficsim.client.screen.VehicleWorkbenchScreen;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.util.math.MathUtil;

public class VehicleRecipeList extends WrapperScreenList {

	private final VehicleWorkbenchScreen screen;

	public VehicleRecipeList(VehicleWorkbenchScreen screen) {
		super(screen);
		this.screen = screen;
	}

	@Override
	public void construct() {
		setRenderBackground(false);
		setRenderTopAndBottom(false);
	}

	@Override
	public void refreshList() {
		clearEntries();
		VehicleType type = screen.getSelectedVehicleType();
		// With no vehicle type selected, the list stays empty after clearing.
		if (type == null)
			return;

		WrapperPlayer player = ClientHelper.getPlayer();

		// Enough means the inventory's amount of the material is at least the stack count. For
		// example, holding 3 of a material that needs 4 shows a red 4.
		for (WrapperItemStack material : type.getCraftingMaterials())
			addEntry(new VehicleRecipeListEntry(material, player.getInventory().amountOf(material) >= material.getCount()));
	}

	/**
	 * Multiplies by 20 ticks per second to get m/s, then by 3.6 to get km/h, and passes 2 to
	 * MathUtil.rounding. For example, 0.5 m/tick gives 10 m/s, which is 36 km/h.
	 */
	private double metersPerTickToKMH(double metersPerTick) {
		return MathUtil.rounding((metersPerTick * 20) * 3.6, 2);
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		super.render(mouseX, mouseY, partialTicks);
	}

	@Override
	protected int getScrollbarPosition() {
		return getX1() - 5;
	}

	@Override
	public int getRowWidth() {
		// Rows span the whole list width, with the scrollbar drawn 5 pixels inside the right edge.
		return getWidth();
	}

	public final class VehicleRecipeListEntry extends WrapperScreenListEntry {

		private final WrapperItemStack itemStack;
		private final ColoredString text;
		private final boolean playerHasMaterial;

		public VehicleRecipeListEntry(WrapperItemStack itemStack, boolean playerHasMaterial) {
			this.itemStack = itemStack;

			this.playerHasMaterial = playerHasMaterial;
			// The colour is fixed here from the flag, so only the count text is stored for
			// drawing.
			this.text = playerHasMaterial ? new ColoredString(TextColor.GREEN).text("" + itemStack.getCount()) : new ColoredString(TextColor.RED).text("" + itemStack.getCount());
		}

		@Override
		public void render(int y, int x) {
			// Rows not fully within the list's vertical bounds are skipped entirely.
			if (!(VehicleRecipeList.this.getY0() + VehicleRecipeList.this.getHeight() >= y + VehicleRecipeList.this.getItemHeight()
					&& y >= VehicleRecipeList.this.getY0()))
				return;

			RenderSystem.renderFloatingItem(itemStack, x, y);
			// The count is drawn 20 pixels right of the item icon, past its 16-pixel-wide slot.
			RenderSystem.drawStringShadow(screen, text, x + 20, y + 4);

		}

		@Override
		public boolean mouseClicked() {
			// Returns false, leaving the click unhandled.
			return false;
		}
	}

}
