/*
 * Shows a selectable, scrollable list whose rows each wrap a WrapperScreenListEntry, with
 * scrollbar position, row width, hit testing, scrolling, key handling and selection callbacks
 * deferred to a WrapperScreenList. The constructor calls the wrapper's init(this), then
 * construct(), then refreshList(), and refreshList typically fills the list through
 * clearEntriess() and addEntry(). Because the screen field is assigned after init(this),
 * getScreen() returns null inside init but is set by the time construct() runs. Focus changes keep
 * the current selection, and only selections made through m_6987_ reach the wrapper's onSelected.
 */
package com.synotor.cmf.client.screen;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class CustomScreenList extends ObjectSelectionList<CustomScreenList.Entry> {

	private final CustomScreen screen;

	private WrapperScreenList wrapperScreenList;

	public CustomScreenList(CustomScreen screen, Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight, WrapperScreenList wrapperScreenList) {
		super(minecraft, width, height, y0, y1, itemHeight);
		this.wrapperScreenList = wrapperScreenList;
		wrapperScreenList.init(this);
		this.screen = screen;
		wrapperScreenList.construct();
		wrapperScreenList.refreshList();
	}

	public CustomScreenList(CustomScreen screen, Minecraft minecraft, int width, int height, int y0, int y1, int x0, int x1, int itemHeight, WrapperScreenList wrapperScreenList) {
		this(screen, minecraft, width, height, y0, y1, itemHeight, wrapperScreenList);
		// The horizontal bounds are overwritten only after the full constructor, including
		// construct() and refreshList(), has run with the superclass defaults.
		this.f_93393_ = x0;
		this.f_93392_ = x1;
	}

	public void scrollTo(int row) {
		// Computes a scroll amount for the row with m_93500_ and applies it with m_93498_.
		m_93498_(this.m_93500_(row));
	}

	@Override
	public int m_7610_(int row) {
		return super.m_7610_(row);
	}

	@Override
	public boolean m_7987_(int row) {
		return super.m_7987_(row);
	}

	public void clearEntriess() {
		m_93516_();
	}

	public void addEntry(WrapperScreenListEntry entry) {
		// Each entry is bound to the owning screen so its wrapper can reach it.
		m_7085_(new CustomScreenList.Entry(screen, entry));
	}

	public CustomScreenList.Entry getEntryAt(double mouseX, double mouseY) {
		return m_93412_(mouseX, mouseY);
	}

	@Override
	public boolean m_7933_(int keyCode, int mouseX, int mouseY) {
		if (!wrapperScreenList.acceptKeyPresses()) {
			return false;
		}
		// The superclass handles the key first and the wrapper is notified whether or not it
		// consumed it; the superclass result is what is returned.
		boolean b = super.m_7933_(keyCode, mouseX, mouseY);
		wrapperScreenList.onKeyPressed(keyCode);
		return b;
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// The wrapper gets the first chance at the scroll; returning true suppresses the list's
		// own scrolling.
		if (wrapperScreenList.onMouseScrolled(mouseX, mouseY, delta)) {
			return true;
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	@Override
	public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
		super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);
	}

	protected int m_5756_() {
		return wrapperScreenList.getScrollbarPosition();
	}

	public int m_5759_() {
		return wrapperScreenList.getRowWidth();
	}

	@Override
	public boolean m_93696_() {
		// Counts as focused only while the owning screen's m_7222_ returns this list.
		return screen.m_7222_() == this;
	}

	@Override
	public void m_6987_(@Nullable CustomScreenList.Entry entry) {
		super.m_6987_(entry);
		// A cleared selection reaches the wrapper as null.
		wrapperScreenList.onSelected(entry != null ? entry.wrapperEntry : null);
	}

	@Override
	public void m_7522_(@org.jetbrains.annotations.Nullable GuiEventListener widget) {
		CustomScreenList.Entry prevSelectedEntry = m_93511_();
		super.m_7522_(widget);
		// Restores the selection that the superclass call may have replaced, calling super
		// directly so the wrapper's onSelected is not triggered by the restore.
		super.m_6987_(prevSelectedEntry);
	}

	public Optional<CustomScreenList.Entry> getSelectedOpt() {
		return Optional.ofNullable(m_93511_());
	}

	public CustomScreen getScreen() {
		return screen;
	}

	public void setY0(int y0) {
		this.f_93390_ = y0;
	}

	public void setY1(int y1) {
		this.f_93391_ = y1;
	}

	public void setX0(int x0) {
		this.f_93393_ = x0;
	}

	public void setX1(int x1) {
		this.f_93392_ = x1;
	}

	public int getItemHeight() {
		return this.f_93387_;
	}

	public boolean m_5953_(double pMouseX, double pMouseY) {
		// Hit testing is left wholly to the wrapper, so the list's own bounds are not consulted
		// here.
		return wrapperScreenList.isMouseOver(pMouseX, pMouseY);
	}

	@OnlyIn(Dist.CLIENT)
	public final class Entry extends ObjectSelectionList.Entry<CustomScreenList.Entry> implements AutoCloseable {

		private final Minecraft minecraft;
		private final CustomScreen screen;
		private final WrapperScreenListEntry wrapperEntry;

		public Entry(CustomScreen screen, WrapperScreenListEntry wrapperEntry) {
			this.screen = screen;
			this.minecraft = Minecraft.m_91087_();
			this.wrapperEntry = wrapperEntry;
			wrapperEntry.init(this);
		}

		@Override
		public void m_6311_(GuiGraphics pGuiGraphics, int pIndex, int pTop, int pLeft, int pWidth, int pHeight, int pMouseX, int pMouseY, boolean pHovering, float pPartialTick) {
			// Only the row's top and left are passed on; the wrapper works out everything else
			// itself.
			wrapperEntry.render(pTop, pLeft);
		}

		@Override
		public boolean m_6375_(double mouseX, double mouseY, int button) {
			return wrapperEntry.mouseClicked(mouseX, mouseY, button);
		}

		@Override
		public Component m_142172_() {
			return Component.m_237119_();
		}

		@Override
		public void close() throws Exception {
		}

		public WrapperScreenListEntry getWrapperEntry() {
			return wrapperEntry;
		}
	}
}
