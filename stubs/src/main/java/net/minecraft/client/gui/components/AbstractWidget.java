// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.AbstractWidget); not the real game class.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * A widget with a box, a message and the game's mouse handling: a left click inside the box of an
 * active, visible widget is its onClick, a release its onRelease, a drag its onDrag.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    public static final int UNSET_FG_COLOR = -1;

    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    protected boolean isHovered;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    /** alpha */
    protected float f_93625_ = 1.0F;
    private boolean focused;
    protected int packedFGColor = UNSET_FG_COLOR;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** getHeight */
    public int m_93694_() {
        return this.f_93619_;
    }

    /** render: the widget's own drawing when visible, after updating its hover state */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (this.f_93624_) {
            this.isHovered = mouseX >= this.m_252754_() && mouseY >= this.m_252907_() && mouseX < this.m_252754_() + this.f_93618_ && mouseY < this.m_252907_() + this.f_93619_;
            this.m_87963_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    /**
     * renderScrollingString(GuiGraphics, Font, Component, int, int, int, int, int): centred when it
     * fits; a text too wide scrolls in the game, here it is drawn from the left edge (the start of
     * its scroll).
     */
    protected static void m_280138_(GuiGraphics guiGraphics, Font font, Component text, int minX, int minY, int maxX, int maxY, int color) {
        String string = text.getString();
        int textWidth = font.m_92895_(string);
        int textY = (minY + maxY - 9) / 2 + 1;
        int available = maxX - minX;
        if (textWidth > available) {
            guiGraphics.drawString(font, string, (float) minX, (float) textY, color, true);
        } else {
            guiGraphics.m_280653_(font, text, (minX + maxX) / 2, textY, color);
        }
    }

    /** renderScrollingString(GuiGraphics, Font, int margin, int color) */
    protected void m_280372_(GuiGraphics guiGraphics, Font font, int margin, int color) {
        int minX = this.m_252754_() + margin;
        int maxX = this.m_252754_() + this.m_5711_() - margin;
        m_280138_(guiGraphics, font, this.m_6035_(), minX, this.m_252907_(), maxX, this.m_252907_() + this.m_93694_(), color);
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** onRelease */
    public void m_7691_(double mouseX, double mouseY) {
    }

    /** onDrag */
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.f_93623_ && this.f_93624_) {
            if (this.m_7972_(button)) {
                boolean clicked = this.m_93680_(mouseX, mouseY);
                if (clicked) {
                    this.m_5716_(mouseX, mouseY);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (this.m_7972_(button)) {
            this.m_7691_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** isValidClickButton: the left button */
    protected boolean m_7972_(int button) {
        return button == 0;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.m_7972_(button)) {
            this.m_7212_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return false;
    }

    /** clicked */
    protected boolean m_93680_(double mouseX, double mouseY) {
        return this.f_93623_ && this.f_93624_ && mouseX >= this.m_252754_() && mouseY >= this.m_252907_() && mouseX < this.m_252754_() + this.f_93618_ && mouseY < this.m_252907_() + this.f_93619_;
    }

    /** isHovered */
    public boolean m_274382_() {
        return this.isHovered;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return this.f_93623_ && this.f_93624_ && mouseX >= this.m_252754_() && mouseY >= this.m_252907_() && mouseX < this.m_252754_() + this.f_93618_ && mouseY < this.m_252907_() + this.f_93619_;
    }

    /** getWidth */
    public int m_5711_() {
        return this.f_93618_;
    }

    /** setWidth */
    public void m_93674_(int width) {
        this.f_93618_ = width;
    }

    /** Forge setHeight */
    public void setHeight(int height) {
        this.f_93619_ = height;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** getMessage */
    public Component m_6035_() {
        return this.message;
    }

    @Override
    public boolean m_93696_() {
        return this.focused;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** setX */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** getX */
    public int m_252754_() {
        return this.x;
    }

    /** getY */
    public int m_252907_() {
        return this.y;
    }

    /** Forge getFGColor: white when active, light grey when not, unless a colour was set */
    public int getFGColor() {
        if (this.packedFGColor != UNSET_FG_COLOR) {
            return this.packedFGColor;
        }
        return this.f_93623_ ? 16777215 : 10526880;
    }
}
