/*
 * Lists the object parts passed in by an animation editing screen, one row per part, sorted by
 * tag, and lets the user copy a part's tag or position. refreshList rebuilds the rows from the
 * supplied list on each call. Each row draws the tag and its x/y/z coordinates. A click opens a
 * two-option menu whose actions write to the parent screen's clipboard and play a confirmation
 * sound.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.EditAnimationScreen;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnimObjectPartList extends TSScreenList {
	private EditAnimationScreen screen;

	private final List<EditAnimationScreen.AnimObjPart> partList;

	public AnimObjectPartList(EditAnimationScreen parent, List<EditAnimationScreen.AnimObjPart> partList) {
		super(parent);
		this.screen = parent;
		this.partList = partList;
	}

	@Override
	public void refreshList() {
		clearEntries();
		// Sorting a copy leaves the caller's list in its own order; the field is only read, so
		// later changes to it appear on the next refresh.
		List<EditAnimationScreen.AnimObjPart> parts = new ArrayList<>(this.partList);
		// String.compareTo orders case-sensitively, so tags starting with an uppercase letter come
		// before lowercase ones.
		Collections.sort(parts, (p1, p2) -> p1.tag.compareTo(p2.tag));
		for (EditAnimationScreen.AnimObjPart part : parts)
			this.addEntry(new AnimObjectPartListEntry(part));
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		this.renderDefaultBackground();
		super.render(mouseX, mouseY, partialTicks);
	}

	public final class AnimObjectPartListEntry extends WrapperScreenListEntry {
		private final EditAnimationScreen.AnimObjPart part;

		public AnimObjectPartListEntry(EditAnimationScreen.AnimObjPart part) {
			this.part = part;
		}

		@Override
		public void render(int y, int x) {
			// The x passed in is replaced by the list's left edge, so every row starts at the same
			// column.
			x = AnimObjectPartList.this.getX0();
			// Skips a row whose bottom would pass the list's bottom edge by more than one pixel;
			// with y0=20, height=100, itemHeight=20, a row at y=101 is drawn (121 < 121 is false)
			// while y=102 is skipped.
			if (AnimObjectPartList.this.getY0() + AnimObjectPartList.this.getHeight() + 1 < y + AnimObjectPartList.this.getItemHeight())
				return;
			FontSystem.drawString(AnimObjectPartList.this.parent,
					TextBuilder.of(this.part.tag), TextProperties.of().maxWidth(AnimObjectPartList.this.getRowWidth() - 4), x + 4, y + 2);
			FontSystem.drawString(AnimObjectPartList.this.parent,
					TextBuilder.of("x: " + this.part.x + ", y: " + this.part.y + ", z: " + this.part.z),
					TextProperties.of().maxWidth(AnimObjectPartList.this.getRowWidth() - 4), x + 4, y + 11);
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// Any mouse button opens the menu, and the click is reported as handled.
			MultiOptionScreen optionScreen = new MultiOptionScreen(AnimObjectPartList.this.screen, "");
			optionScreen.addOption("Copy tag", true, () -> {
				AnimObjectPartList.this.screen.setClipboard(this.part.tag);
				ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
			});
			optionScreen.addOption("Copy position", true, () -> {
				// The copied position is plain "x, y, z" without the "x:" labels shown in the row.
				AnimObjectPartList.this.screen.setClipboard(this.part.x + ", " + this.part.y + ", " + this.part.z);
				ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
			});
			ClientHelper.setScreen(optionScreen);
			return true;
		}
	}
}
