/*
 * Shows an animation as a timeline where each row is one track (AnimStack) and each instruction is
 * a box from its start tick to its end tick, turned into screen x by the parent screen's
 * getAnimTickX. After the rows are drawn, renderNumberLine adds tick markers with labels above the
 * list and a vertical line at the screen's timeline cursor tick. Each row also draws a translucent
 * copy of any instruction being dragged at its original place and the dragged instruction at its
 * target position. A right click opens a context menu for copying, removing, pasting or adding
 * instructions and tracks when editing is allowed, while a left click selects an instruction and
 * may start moving it. Selection, the move in progress, the cursor tick and the clipboard all live
 * on EditAnimationScreen, and this list only reads or updates them there.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.animation.AnimInstruction;
import com.synotor.trafficsim.client.animation.AnimInstructionType;
import com.synotor.trafficsim.client.animation.AnimStack;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.client.screen.EditAnimationScreen;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.List;

public class AnimStackList extends TSScreenList {
	private EditAnimationScreen screen;

	public AnimStackList(EditAnimationScreen parent) {
		super(parent);
		this.screen = parent;
	}

	@Override
	public void refreshList() {
		this.clearEntries();
		List<AnimStack> animStackList = this.screen.getAnimation().getAnimStacks();
		for (int i = 0; i < animStackList.size(); i++)
			this.addEntry(new AnimStackListEntry(animStackList.get(i), i));
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		this.renderDefaultTransparentBackground(18, 0);
		for (int i = 0; i < this.getSize(); i++) {
			AnimStackListEntry entry = (AnimStackListEntry) this.getEntry(i);
		}
		super.render(mouseX, mouseY, partialTicks);
		this.renderNumberLine(mouseX, mouseY, partialTicks);
	}

	private void renderNumberLine(int mouseX, int mouseY, float partialTicks) {
		// Marker spacing follows the visible tick range (tick1 - tick0) divided by 20 and is kept
		// at least 1, so the loop below always advances; a range under 20 ticks gives a marker
		// every tick.
		int tickStep = Math.max(1,
				(int) MathUtil.roundUp((this.screen.getTimeLineTick1() - this.screen.getTimeLineTick0()) / 20f, 0));
		float markerWidth = 2;

		float markerHeight = 8;
		float markerY = this.getY0();
		// When the mouse is above the marker strip (more than 8 pixels above the list top), the
		// flag starts true so no marker is highlighted.
		boolean mouseIntervalFound = mouseY < markerY - 8;
		// The loop counts from tick 0, skipping markers left of the list, and ends only through
		// the return once a marker's x passes x1, so getAnimTickX has to grow with the tick for it
		// to stop.
		for (int tick = 0; true; tick += tickStep) {
			float x = this.screen.getAnimTickX(tick);

			// Don't render, since it is before the start of the line.
			if (x < this.getX0())
				continue;

			// This is the end of the line.
			if (x > this.getX1()) {
				// The cursor line is drawn once, when the markers run past the right edge, and
				// only if the cursor tick, truncated to int, maps inside the list.
				float cx = this.screen.getAnimTickX((int) this.screen.getTimeLineCursorTick());
				if (cx < this.getX0() || cx > this.getX1())
					return;
				RenderSystem.QUADS.begin(this.screen, RenderMode.COLOR);
				// A 1-pixel-wide quad running from the top of the rows down to the list's bottom
				// edge.
				RenderSystem.QUADS.draw(this.screen, RenderMode.COLOR,
						RenderProperties.of(TSColors.DARK_GREEN),
						new Vertex(cx - 0.5F, markerY, 0),
						new Vertex(cx - 0.5F, this.getY1(), 0),
						new Vertex(cx + 0.5F, this.getY1(), 0),
						new Vertex(cx + 0.5F, markerY, 0));
				RenderSystem.QUADS.end(this.screen, RenderMode.COLOR);
				return;
			}

			// Highlights the first drawn marker whose next marker lies past the hovered tick; with
			// step 13 and the mouse at tick 30, markers 0 and 13 fail (13, 26 > 30 is false) and
			// marker 26 passes (39 > 30). Markers left of the list were skipped above, so a
			// hovered tick before the visible range highlights the first visible marker.
			boolean isMouseInterval = !mouseIntervalFound && tick + tickStep > this.screen.getAnimTickAt(mouseX);
			if (isMouseInterval)
				mouseIntervalFound = true;
			RenderSystem.QUADS.begin(this.screen, RenderMode.COLOR);
			RenderSystem.QUADS.draw(this.screen, RenderMode.COLOR,
					RenderProperties.of(isMouseInterval ? TSColors.DARK_GREEN : TSColors.WHITE),
					new Vertex(x - markerWidth / 2, markerY - markerHeight, 0),
					new Vertex(x - markerWidth / 2, markerY, 0),
					new Vertex(x + markerWidth / 2, markerY, 0),
					new Vertex(x + markerWidth / 2, markerY - markerHeight, 0));
			RenderSystem.QUADS.end(this.screen, RenderMode.COLOR);

			// Labels sit one text height above the marker, starting at its x and limited to 1/21
			// of the row width.
			FontSystem.drawString(this.screen,
					TextBuilder.of("" + tick),
					TextProperties.of().maxWidth(this.getRowWidth() / 21),
					x, markerY - markerHeight - FontSystem.textHeight());
		}
	}

	@Override
	public int getRowWidth() {
		// Rows span the list's full width, so tick x positions line up across all tracks.
		return this.getWidth();
	}

	@Override
	protected int getScrollbarPosition() {
		// Places the scrollbar relative to the parent screen's width rather than the list's own
		// right edge.
		return this.screen.getWidth() + 12;
	}

	public final class AnimStackListEntry extends WrapperScreenListEntry {
		private boolean canRender;
		private final AnimStack animStack;
		/**
		 * The track's position in the animation; used for the alternating shade, to match the move
		 * target and to address the track in add and remove calls.
		 */
		private final int animStackIndex;

		public AnimStackListEntry(AnimStack animStack, int animStackIndex) {
			this.animStack = animStack;
			this.animStackIndex = animStackIndex;
		}

		@Override
		public void render(int y, int x) {
			// The x passed in is replaced by the list's left edge, so boxes use the same x mapping
			// as the number line.
			x = AnimStackList.this.getX0();
			// Don't render the text if it is beyond the bounds of the list.
			if (y < AnimStackList.this.getY0()) {
				this.canRender = false;
				return;
			}

			this.canRender = true;

			// Render the row background, alternating shades per track.
			RenderSystem.QUADS.begin(AnimStackList.this.screen, RenderMode.COLOR);
			// Even tracks are plain black and odd tracks are lightened by 0.15, which makes
			// neighbouring tracks easy to tell apart.
			RenderSystem.QUADS.draw(AnimStackList.this.screen, RenderMode.COLOR,
					RenderProperties.of(animStackIndex % 2 == 0 ? TSColors.BLACK : TSColors.BLACK.add(0.15F)),
					new Vertex(x, y, 0),
					new Vertex(x, y + AnimStackList.this.getItemHeight(), 0),
					new Vertex(x + AnimStackList.this.getRowWidth(), y + AnimStackList.this.getItemHeight(), 0),
					new Vertex(x + AnimStackList.this.getRowWidth(), y, 0));
			RenderSystem.QUADS.end(AnimStackList.this.screen, RenderMode.COLOR);

			// Instructions lying wholly outside [x0, x1] are skipped; only the start is clamped to
			// the left edge before drawing.
			for (AnimInstruction instruction : this.animStack.getInstructions()) {
				float startX = AnimStackList.this.screen.getAnimTickX(instruction.getStartTick());
				float endX = AnimStackList.this.screen.getAnimTickX(instruction.getEndTick());
				// Not visible
				if (startX > AnimStackList.this.getX1() || endX < AnimStackList.this.getX0())
					continue;
				// The instruction being moved is drawn translucent at its old place, and its new
				// position is drawn by the block below.
				this.renderInstruction(instruction, y, Math.max(startX, AnimStackList.this.getX0()), endX,
						instruction == AnimStackList.this.screen.getInstructionToMove());
			}

			// Render the instruction that is being moved right now.
			int[] toMovePos = AnimStackList.this.screen.getInstructionToMovePos();
			if (toMovePos != null) {
				if (toMovePos[0] == animStackIndex) {
					AnimInstruction toMove = AnimStackList.this.screen.getInstructionToMove();
					this.renderInstruction(toMove, y,
							Math.max(AnimStackList.this.screen.getAnimTickX(toMovePos[1]), AnimStackList.this.getX0()),
							AnimStackList.this.screen.getAnimTickX(toMovePos[1] + toMove.getDurationTicks()), false);
				}
			}
		}

		private void renderInstruction(AnimInstruction instruction, int y, float startX, float endX,
				boolean isTransparent) {
			// A translucent copy never shows the selection colour.
			boolean isSelected = !isTransparent && instruction == AnimStackList.this.screen.getSelectedInstruction();

			RenderSystem.QUADS.begin(AnimStackList.this.screen, RenderMode.TRANSPARENT_COLOR);
			// The outer quad in white, or emerald when selected, shows as a 1-pixel border around
			// the inner quad, which is inset by 1 pixel and filled with the type's colour at 40%
			// alpha for a translucent copy.
			RenderSystem.QUADS.draw(AnimStackList.this.screen, RenderMode.TRANSPARENT_COLOR,
					RenderProperties.of(isSelected ? TSColors.EMERALD_GREEN : TSColors.WHITE),
					new Vertex(startX, y, 0),
					new Vertex(startX, y + AnimStackList.this.getItemHeight(), 0),
					new Vertex(endX, y + AnimStackList.this.getItemHeight(), 0),
					new Vertex(endX, y, 0));
			RenderSystem.QUADS.draw(AnimStackList.this.screen, RenderMode.TRANSPARENT_COLOR,
					RenderProperties.of(
							isTransparent ? instruction.getType().getColor().withAlpha(0.4F)
									: instruction.getType().getColor()),
					new Vertex(startX + 1, y + 1, 0),
					new Vertex(startX + 1, y + AnimStackList.this.getItemHeight() - 1, 0),
					new Vertex(endX - 1, y + AnimStackList.this.getItemHeight() - 1, 0),
					new Vertex(endX - 1, y + 1, 0));
			RenderSystem.QUADS.end(AnimStackList.this.screen, RenderMode.TRANSPARENT_COLOR);

			// Title
			float textScaleType = TextProperties.scaleFrom(instruction.getType().getTitle(), (int) (endX - startX));
			// Selected boxes get their own text colour for both title and tag.
			int textColor = isSelected ? -8535943 : -1;
			if (textScaleType > 0.25)
				FontSystem.drawString(AnimStackList.this.screen,
						TextBuilder.of(instruction.getType().getTitle()),
						TextProperties.of().centered(true)
								.color(textColor)
								.scale(textScaleType),
						startX + (endX - startX) / 2, y + 1);
			// Tag
			float textScaleTag = TextProperties.scaleFrom(instruction.getTag(), (int) (endX - startX));
			// The tag is drawn one text height below the title, centred on the box.
			if (textScaleTag > 0.25)
				FontSystem.drawString(AnimStackList.this.screen,
						TextBuilder.of(instruction.getTag()),
						TextProperties.of().centered(true)
								.color(textColor)
								.scale(textScaleTag),
						startX + (endX - startX) / 2, y + FontSystem.textHeight() + 1);
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// Looks up the instruction under the cursor on this track; it is null on empty space,
			// which decides between the two menus.
			AnimInstruction clickedInstruction = AnimStackList.this.screen.getInstructionAt(this.animStack, mouseX);
			if (button == 1 && AnimStackList.this.screen.isCanEdit()) {
				MultiOptionScreen optionScreen = new MultiOptionScreen(AnimStackList.this.screen, "");

				if (clickedInstruction != null) {
					optionScreen.addOption("Copy", true, () -> {
						// The clipboard is static, so it is shared by every EditAnimationScreen
						// and stores this instruction object itself; paste inserts copy() of it.
						EditAnimationScreen.clipboardInstruction = clickedInstruction;
						ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
					});
					optionScreen.addOption(TextBuilder.of(TextColor.RED)
							.text("Remove " + clickedInstruction.getType().getTitle() + " Instruction")
							.toMCString(),
							false, () -> {
								// Removal goes through a confirmation screen, and only its confirm
								// action removes the instruction and plays the anvil sound.
								ClientHelper.setScreen(new ConfirmationScreen(AnimStackList.this.screen, () -> {
									AnimStackList.this.screen.removeInstruction(clickedInstruction);
									ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
								}, new TextBuilder[] { TextBuilder.of(TextColor.RED).text("Do you really want to remove this instruction?") })
								.setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
							});
				} else {
					// Paste is offered only when something was copied; it inserts a copy at the
					// cursor tick, truncated to int, on this track, and returns to the editor on
					// success or sends a no-space notification otherwise.
					if (EditAnimationScreen.clipboardInstruction != null)
						optionScreen.addOption(
								TextBuilder
										.of((EditAnimationScreen.clipboardInstruction != null ? TextColor.GREEN
												: TextColor.RED))
										.text("Paste " + EditAnimationScreen.clipboardInstruction.getType().getTitle()
												+ " instruction at " + (int) AnimStackList.this.screen.getTimeLineCursorTick())
										.toMCString(),
								false, () -> {
									if (AnimStackList.this.screen.tryAddAnimInstruction(this.animStackIndex,
											EditAnimationScreen.clipboardInstruction.copy(),
											(int) AnimStackList.this.screen.getTimeLineCursorTick()))
										ClientHelper.setScreen(AnimStackList.this.screen);
									else
										AnimStackList.this.screen.sendNoSpaceNotification();
								});
					// Both add options go through tryAddInstruction, which uses the same success
					// and failure handling as paste.
					optionScreen.addOption("Add Move Instruction at "
							+ (int) AnimStackList.this.screen.getTimeLineCursorTick(), false,
							() -> this.tryAddInstruction(AnimInstructionType.MOVE));
					optionScreen.addOption("Add Sound Instruction at "
							+ (int) AnimStackList.this.screen.getTimeLineCursorTick(), false,
							() -> this.tryAddInstruction(AnimInstructionType.SOUND));
					optionScreen.addOption(TextBuilder.of(TextColor.GREEN).text("Add track").toMCString(), true, () -> {
						AnimStackList.this.screen.addAnimStack();
						ClientHelper.getPlayer().playSound(MCSound.PLAYER_LEVEL_UP, ClientData.getUISoundVolume(), 1);
					});
					// Tracks are shown numbered from 1, so index 0 appears as "track 1".
					optionScreen.addOption(
							TextBuilder.of(TextColor.RED).text("Remove track " + (this.animStackIndex + 1))
									.toMCString(),
							false,
							() -> {
								ClientHelper.setScreen(new ConfirmationScreen(AnimStackList.this.screen, () -> {
									// The index was captured when the menu was built, so
									// confirming removes the track that was clicked.
									AnimStackList.this.screen.removeAnimStack(this.animStackIndex);
									ClientHelper.getPlayer().playSound(MCSound.ANVIL_USE, ClientData.getUISoundVolume(), 1);
								}, new TextBuilder[] { TextBuilder.of(TextColor.RED).text("Do you want to remove track " + (this.animStackIndex + 1) + "?") })
										.setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
							});
				}

				ClientHelper.setScreen(optionScreen);
				return true;
			} else if (button == 0) {
				// The lookup result is passed on even when it is null; moving starts only on an
				// actual instruction and only when editing is allowed.
				AnimStackList.this.screen.setSelectedInstruction(clickedInstruction, this.animStack);
				if (clickedInstruction != null && AnimStackList.this.screen.isCanEdit())
					AnimStackList.this.screen.startMovingInstruction(clickedInstruction, this.animStackIndex);
				return true;
			}
			// Other buttons, and a right click without edit permission, still consume the click.
			return true;
		}

		/**
		 * Adds a new instruction of the given type at the cursor tick on this track, reopening the
		 * editor on success or sending the no-space notification when tryAddAnimInstruction
		 * returns false.
		 */
		private void tryAddInstruction(AnimInstructionType type) {
			if (AnimStackList.this.screen.tryAddAnimInstruction(this.animStackIndex, type,
					(int) AnimStackList.this.screen.getTimeLineCursorTick()))
				ClientHelper.setScreen(AnimStackList.this.screen);
			else
				AnimStackList.this.screen.sendNoSpaceNotification();
		}

		public AnimStack getAnimStack() {
			return animStack;
		}
	}
}
