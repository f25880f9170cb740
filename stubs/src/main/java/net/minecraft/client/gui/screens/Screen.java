// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.screens.Screen); not the real game class.
package net.minecraft.client.gui.screens;

import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * A screen: its widgets (children, and the renderables drawn in render), input routed to them as the
 * game does (Escape closes when shouldCloseOnEsc, Tab moves the focus), and the lifecycle the client
 * drives: init on opening (and on a resize), tick, removed on being replaced, onClose to close.
 * <p>
 * The modifier keys held (control, shift, alt) are kept here in {@link #setModifierKeys} since the
 * stand-in has no keyboard to ask.
 */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    private static boolean controlDown;
    private static boolean shiftDown;
    private static boolean altDown;

    protected final Component title;
    private final List<GuiEventListener> children = Lists.newArrayList();
    private final List<NarratableEntry> narratables = Lists.newArrayList();
    private final List<Renderable> renderables = Lists.newArrayList();
    /** minecraft */
    @Nullable
    protected Minecraft f_96541_;
    private boolean initialized;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;

    protected Screen(Component title) {
        this.title = title;
    }

    /** getTitle */
    public Component m_96636_() {
        return this.title;
    }

    /** render: the renderable widgets, in the order added */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : this.renderables) {
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** keyPressed: Escape closes (when shouldCloseOnEsc), else the focused child, else Tab moves the focus */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && this.m_6913_()) {
            this.m_7379_();
            return true;
        } else if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        } else {
            if (keyCode == 258) {
                this.moveFocus(!m_96638_());
            }
            return false;
        }
    }

    /** Tab navigation: the next (or previous) active widget takes the focus. */
    private void moveFocus(boolean forward) {
        List<GuiEventListener> focusable = Lists.newArrayList();
        for (GuiEventListener child : this.children) {
            if (!(child instanceof AbstractWidget widget) || (widget.f_93623_ && widget.f_93624_)) {
                focusable.add(child);
            }
        }
        if (focusable.isEmpty()) {
            return;
        }
        int index = focusable.indexOf(this.m_7222_());
        int next;
        if (index < 0) {
            next = forward ? 0 : focusable.size() - 1;
        } else {
            next = Math.floorMod(index + (forward ? 1 : -1), focusable.size());
        }
        this.m_7522_(focusable.get(next));
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** onClose: the client shows no screen */
    public void m_7379_() {
        this.f_96541_.m_91152_(null);
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        this.renderables.add(widget);
        return this.m_7787_(widget);
    }

    /** addWidget */
    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T listener) {
        this.children.add(listener);
        this.narratables.add(listener);
        return listener;
    }

    /** clearWidgets */
    protected void m_169413_() {
        this.renderables.clear();
        this.children.clear();
        this.narratables.clear();
    }

    /** children */
    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return this.children;
    }

    /** init(Minecraft, int, int): the first time init(), later (a resize) the widgets are rebuilt */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        if (!this.initialized) {
            this.m_7856_();
        } else {
            this.m_232761_();
        }
        this.initialized = true;
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        this.m_169413_();
        this.m_7522_(null);
        this.m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** tick */
    public void m_86600_() {
    }

    /** removed */
    public void m_7861_() {
    }

    /** renderBackground: the darkened level or the dirt background (drawing does nothing here) */
    public void m_280273_(GuiGraphics guiGraphics) {
        // Drawing does nothing in the stand-in.
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        return controlDown;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return shiftDown;
    }

    /** hasAltDown */
    public static boolean m_96639_() {
        return altDown;
    }

    /** isCut: Ctrl+X */
    public static boolean m_96628_(int keyCode) {
        return keyCode == 88 && m_96637_() && !m_96638_() && !m_96639_();
    }

    /** isPaste: Ctrl+V */
    public static boolean m_96630_(int keyCode) {
        return keyCode == 86 && m_96637_() && !m_96638_() && !m_96639_();
    }

    /** isCopy: Ctrl+C */
    public static boolean m_96632_(int keyCode) {
        return keyCode == 67 && m_96637_() && !m_96638_() && !m_96639_();
    }

    /** isSelectAll: Ctrl+A */
    public static boolean m_96634_(int keyCode) {
        return keyCode == 65 && m_96637_() && !m_96638_() && !m_96639_();
    }

    /** Sets which modifier keys are held (the stand-in's keyboard state). */
    public static void setModifierKeys(boolean control, boolean shift, boolean alt) {
        controlDown = control;
        shiftDown = shift;
        altDown = alt;
    }
}
