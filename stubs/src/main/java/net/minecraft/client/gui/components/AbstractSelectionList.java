// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.AbstractSelectionList); not the real game class.
package net.minecraft.client.gui.components;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.util.Mth;

/**
 * A scrolling list of rows of equal height between y0 and y1, with the game's scroll maths (amount
 * clamped to 0..max scroll, rows 4 pixels below the top), selection, and input routed to the row
 * under the mouse.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
    protected final Minecraft minecraft;
    /** itemHeight */
    protected final int f_93387_;
    private final List<E> children = new AbstractSelectionList.TrackedList();
    protected int width;
    protected int height;
    /** y0 */
    protected int f_93390_;
    /** y1 */
    protected int f_93391_;
    /** x1 */
    protected int f_93392_;
    /** x0 */
    protected int f_93393_;
    protected int headerHeight;
    private double scrollAmount;
    private boolean renderSelection = true;
    private boolean renderHeader;
    private boolean scrolling;
    @Nullable
    private E selected;
    private boolean renderBackground = true;
    private boolean renderTopAndBottom = true;
    @Nullable
    private E hovered;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.f_93390_ = y0;
        this.f_93391_ = y1;
        this.f_93387_ = itemHeight;
        this.f_93393_ = 0;
        this.f_93392_ = width;
    }

    /** setRenderSelection */
    public void m_93471_(boolean renderSelection) {
        this.renderSelection = renderSelection;
    }

    /** getRowWidth */
    public int m_5759_() {
        return 220;
    }

    /** getSelected */
    @Nullable
    public E m_93511_() {
        return this.selected;
    }

    /** setSelected */
    public void m_6987_(@Nullable E selected) {
        this.selected = selected;
    }

    /** setRenderBackground */
    public void m_93488_(boolean renderBackground) {
        this.renderBackground = renderBackground;
    }

    /** setRenderTopAndBottom */
    public void m_93496_(boolean renderTopAndBottom) {
        this.renderTopAndBottom = renderTopAndBottom;
    }

    /** children */
    @Override
    public final List<E> m_6702_() {
        return this.children;
    }

    /** clearEntries */
    protected final void m_93516_() {
        this.children.clear();
        this.selected = null;
    }

    /** getEntry */
    protected E m_93500_(int index) {
        return this.m_6702_().get(index);
    }

    /** addEntry */
    protected int m_7085_(E entry) {
        this.children.add(entry);
        return this.children.size() - 1;
    }

    /** getItemCount */
    protected int m_5773_() {
        return this.m_6702_().size();
    }

    /** isSelectedItem */
    protected boolean m_7987_(int index) {
        return Objects.equals(this.m_93511_(), this.m_6702_().get(index));
    }

    /** getEntryAtPosition: the row under the point, inside the row width and left of the scrollbar */
    @Nullable
    protected final E m_93412_(double mouseX, double mouseY) {
        int halfRowWidth = this.m_5759_() / 2;
        int centerX = this.f_93393_ + this.width / 2;
        int rowLeft = centerX - halfRowWidth;
        int rowRight = centerX + halfRowWidth;
        int offset = Mth.m_14107_(mouseY - (double) this.f_93390_) - this.headerHeight + (int) this.m_93517_() - 4;
        int row = offset / this.f_93387_;
        return mouseX < (double) this.m_5756_() && mouseX >= (double) rowLeft && mouseX <= (double) rowRight && row >= 0 && offset >= 0 && row < this.m_5773_()
                ? this.m_6702_().get(row) : null;
    }

    /** getMaxPosition */
    protected int m_5775_() {
        return this.m_5773_() * this.f_93387_ + this.headerHeight;
    }

    /** render: the rows that are in view (the list's background and scrollbar are not drawn here) */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.hovered = this.m_5953_(mouseX, mouseY) ? this.m_93412_(mouseX, mouseY) : null;
        this.renderList(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** ensureVisible: scrolls just enough to show the row */
    protected void m_93498_(E entry) {
        int rowTop = this.m_7610_(this.m_6702_().indexOf(entry));
        int above = rowTop - this.f_93390_ - 4 - this.f_93387_;
        if (above < 0) {
            this.scroll(above);
        }
        int below = this.f_93391_ - rowTop - this.f_93387_ - this.f_93387_;
        if (below < 0) {
            this.scroll(-below);
        }
    }

    private void scroll(int amount) {
        this.m_93410_(this.m_93517_() + (double) amount);
    }

    /** getScrollAmount */
    public double m_93517_() {
        return this.scrollAmount;
    }

    /** setScrollAmount: clamped to 0..getMaxScroll() */
    public void m_93410_(double scroll) {
        this.scrollAmount = Math.max(0.0D, Math.min((double) this.m_93518_(), scroll));
    }

    /** getMaxScroll */
    public int m_93518_() {
        return Math.max(0, this.m_5775_() - (this.f_93391_ - this.f_93390_ - 4));
    }

    /** updateScrollingState */
    protected void m_93481_(double mouseX, double mouseY, int button) {
        this.scrolling = button == 0 && mouseX >= (double) this.m_5756_() && mouseX < (double) (this.m_5756_() + 6);
    }

    /** getScrollbarPosition */
    protected int m_5756_() {
        return this.width / 2 + 124;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        this.m_93481_(mouseX, mouseY, button);
        if (!this.m_5953_(mouseX, mouseY)) {
            return false;
        }
        E entry = this.m_93412_(mouseX, mouseY);
        if (entry != null) {
            if (entry.m_6375_(mouseX, mouseY, button)) {
                GuiEventListener focused = this.m_7222_();
                if (focused != entry && focused instanceof ContainerEventHandler container) {
                    container.m_7522_(null);
                }
                this.m_7522_(entry);
                this.m_7897_(true);
                return true;
            }
        } else if (button == 0) {
            // An empty click below the rows only answers true here. The game's list first hands
            // the click to clickedHeader, with the point measured from the header, so a subclass's
            // header clicks never happen in this stub.
            return true;
        }
        return this.scrolling;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (this.m_7222_() != null) {
            this.m_7222_().m_6348_(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.m_7979_(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        } else if (button == 0 && this.scrolling) {
            if (mouseY < (double) this.f_93390_) {
                this.m_93410_(0.0D);
            } else if (mouseY > (double) this.f_93391_) {
                this.m_93410_((double) this.m_93518_());
            } else {
                double maxScroll = Math.max(1, this.m_93518_());
                int listHeight = this.f_93391_ - this.f_93390_;
                int barHeight = Mth.m_14045_((int) ((float) (listHeight * listHeight) / (float) this.m_5775_()), 32, listHeight - 8);
                double perPixel = Math.max(1.0D, maxScroll / (double) (listHeight - barHeight));
                this.m_93410_(this.m_93517_() + dragY * perPixel);
            }
            return true;
        } else {
            return false;
        }
    }

    /** mouseScrolled: half a row a wheel step */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        this.m_93410_(this.m_93517_() - delta * (double) this.f_93387_ / 2.0D);
        return true;
    }

    /** setFocused: a focused row becomes the selection */
    @Override
    public void m_7522_(@Nullable GuiEventListener listener) {
        super.m_7522_(listener);
        int index = this.children.indexOf(listener);
        if (index >= 0) {
            E entry = this.children.get(index);
            // The game's list also scrolls the newly selected row into view with ensureVisible
            // when the last input came from the keyboard. This stub never scrolls on focus, so a
            // row focused by keyboard navigation can stay out of view.
            this.m_6987_(entry);
        }
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= (double) this.f_93390_ && mouseY <= (double) this.f_93391_ && mouseX >= (double) this.f_93393_ && mouseX <= (double) this.f_93392_;
    }

    protected void renderList(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int rowLeft = this.m_5747_();
        int rowWidth = this.m_5759_();
        int rowHeight = this.f_93387_ - 4;
        int count = this.m_5773_();
        for (int index = 0; index < count; ++index) {
            int rowTop = this.m_7610_(index);
            int rowBottom = this.m_93485_(index);
            if (rowBottom >= this.f_93390_ && rowTop <= this.f_93391_) {
                E entry = this.m_93500_(index);
                // The game draws each row through renderItem, which paints the selection highlight
                // behind the selected row when renderSelection is set and then renders the entry.
                // This stub calls the entry directly, so no highlight is drawn whatever
                // renderSelection holds, and a subclass's renderItem override is never called.
                entry.m_6311_(guiGraphics, index, rowTop, rowLeft, rowWidth, rowHeight, mouseX, mouseY, Objects.equals(this.hovered, entry), partialTick);
            }
        }
    }

    /** getRowLeft */
    public int m_5747_() {
        return this.f_93393_ + this.width / 2 - this.m_5759_() / 2 + 2;
    }

    /** getRowTop */
    protected int m_7610_(int index) {
        return this.f_93390_ + 4 - (int) this.m_93517_() + index * this.f_93387_ + this.headerHeight;
    }

    /** getRowBottom */
    private int m_93485_(int index) {
        return this.m_7610_(index) + this.f_93387_;
    }

    /** Forge getWidth */
    public int getWidth() {
        return this.width;
    }

    /** Forge getHeight */
    public int getHeight() {
        return this.height;
    }

    /** Forge getTop */
    public int getTop() {
        return this.f_93390_;
    }

    /** Forge getBottom */
    public int getBottom() {
        return this.f_93391_;
    }

    /** Forge getLeft */
    public int getLeft() {
        return this.f_93393_;
    }

    /** Forge getRight */
    public int getRight() {
        return this.f_93392_;
    }

    /**
     * A row of the list. isFocused is whether it is the list's focused child; a row is under the mouse
     * when the list's getEntryAtPosition answers it.
     */
    public abstract static class Entry<E extends AbstractSelectionList.Entry<E>> implements GuiEventListener {
        @Deprecated
        AbstractSelectionList<E> list;

        @Override
        public void m_93692_(boolean focused) {
        }

        @Override
        public boolean m_93696_() {
            return this.list.m_7222_() == this;
        }

        /** render */
        public abstract void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public boolean m_5953_(double mouseX, double mouseY) {
            return Objects.equals(this.list.m_93412_(mouseX, mouseY), this);
        }
    }

    /** The children list: sets each added row's list. */
    class TrackedList extends AbstractList<E> {
        private final List<E> delegate = new ArrayList<>();

        @Override
        public E get(int index) {
            return this.delegate.get(index);
        }

        @Override
        public int size() {
            return this.delegate.size();
        }

        @Override
        public E set(int index, E entry) {
            E previous = this.delegate.set(index, entry);
            AbstractSelectionList.this.bindEntryToSelf(entry);
            return previous;
        }

        @Override
        public void add(int index, E entry) {
            this.delegate.add(index, entry);
            AbstractSelectionList.this.bindEntryToSelf(entry);
        }

        @Override
        public E remove(int index) {
            return this.delegate.remove(index);
        }
    }

    void bindEntryToSelf(AbstractSelectionList.Entry<E> entry) {
        entry.list = this;
    }
}
