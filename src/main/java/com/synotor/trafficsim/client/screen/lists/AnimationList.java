/*
 * Lists saved animations for a selection screen as a folder browser. refreshList takes all
 * animation entries from the global data manager and sorts them by title. SubFolderProvider then
 * splits them, using the screen's current folder and search text, into subfolder names and the
 * items in that folder, and folders are added before animations. render stores the mouse position
 * for hover effects on folder icons and highlights the row whose animation id matches the screen's
 * selected id. Clicks go to the screen's clickFolder or clickAnimation.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.SelectAnimationScreen;
import com.synotor.trafficsim.simulation.data.global.FolderEssentialData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.util.SimpleFolderItem;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnimationList extends TSScreenList {
	private SelectAnimationScreen screen;
	/**
	 * Saved in render because entry rendering only receives the row position, yet folder rows need
	 * the mouse for their hover state.
	 */
	private int mouseX, mouseY;

	public AnimationList(SelectAnimationScreen screen) {
		super(screen);
		this.screen = screen;
	}

	@Override
	public void refreshList() {
		this.clearEntries();
		List<FolderEssentialData> allAnimations = new ArrayList<>(
				ClientData.DATA_MANAGER.getGlobalData(GlobalDataType.ANIMATION));
		Collections.sort(allAnimations, (g1, g2) -> g1.title.compareTo(g2.title));
		SimpleFolderItem.SubFolderProvider<FolderEssentialData> subFolderProvider = new SimpleFolderItem.SubFolderProvider<>(this.screen.getCurrentFolder(),
				this.screen.getSearchText());

		Tuple2d<List<String>, List<FolderEssentialData>> tuple = subFolderProvider
				.getSubFoldersAndItemsInFolder(allAnimations, (g) -> g.title);

		for (String folder : tuple.getFirst())
			this.addEntry(new AnimationListEntry(null).setFolder(folder));
		for (FolderEssentialData d : tuple.getSecond())
			this.addEntry(new AnimationListEntry(d));
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		this.renderDefaultBackground();
		this.renderSelection((entry, index) -> {
			// The null check excludes folder rows, and getSelectedAnimationId must not be null,
			// since equals is called on it.
			return ((AnimationListEntry) entry).animation != null
					&& screen.getSelectedAnimationId().equals(((AnimationListEntry) entry).animation.id);
		});
		super.render(mouseX, mouseY, partialTicks);
	}

	public final class AnimationListEntry extends WrapperScreenListEntry {
		private final FolderEssentialData animation;
		private String folder = null;

		public AnimationListEntry(FolderEssentialData animation) {
			this.animation = animation;
		}

		@Override
		public void render(int y, int x) {
			// A row is drawn only if it lies entirely between the list's top and bottom edges.
			if (AnimationList.this.getY0() + AnimationList.this.getHeight() < y + AnimationList.this.getItemHeight()
					|| y < AnimationList.this.getY0())
				return;
			if (this.folder != null) {
				boolean isMouseOver = MathUtil.isPointInRectangle(AnimationList.this.mouseX, AnimationList.this.mouseY, x, y,
						AnimationList.this.getRowWidth(), AnimationList.this.getItemHeight());
				// The last icon argument changes with hover, so the folder icon changes while the
				// mouse is over its row.
				DistrictEditorList.renderProgramIcon(AnimationList.this.screen, AnimationList.this, AnimationList.this.getItemHeight() - 4, x, y,
						0, isMouseOver ? 10 / 128F : 0);

				// The folder string ends in a separator that is dropped and needs at least one
				// character; then only the last path part is shown, so "a/b/" becomes "a/b" and
				// displays as "b".
				String folderName = this.folder.substring(0, this.folder.length() - 1);

				FontSystem.drawString(AnimationList.this.parent,
						TextBuilder.of(
								!folderName.contains("/") ? folderName
										: folderName.substring(folderName.lastIndexOf("/") + 1, folderName.length())),
						TextProperties.of()
								.maxWidth(AnimationList.this.getRowWidth() - AnimationList.this.getItemHeight() - 6),
						x + AnimationList.this.getItemHeight(), y + 3);
			} else {
				// Animation rows show the title on the first line and the ID on the line below.
				FontSystem.drawString(AnimationList.this.parent, TextBuilder.of(this.animation.title),
						TextProperties.of().maxWidth(AnimationList.this.getRowWidth() - 5), x + 2, y + 3);

				FontSystem.drawString(AnimationList.this.parent, TextBuilder.of("ID: " + this.animation.id),
						TextProperties.of().maxWidth(AnimationList.this.getRowWidth() - 5), x + 2, y + 12);
			}
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// A folder row opens the folder; every other row reports its animation to the screen.
			if (this.folder != null)
				AnimationList.this.screen.clickFolder(folder);
			else
				AnimationList.this.screen.clickAnimation(animation);
			return true;
		}

		public AnimationListEntry setFolder(String folder) {
			this.folder = folder;
			return this;
		}
	}
}
