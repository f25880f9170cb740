// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.events.ContainerEventHandler); not the real game class.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A listener holding child listeners: mouse input goes to the child under the mouse (a click also
 * focuses it and starts a drag), key and character input to the focused child, as the game does.
 */
public interface ContainerEventHandler extends GuiEventListener {

    /** children */
    List<? extends GuiEventListener> m_6702_();

    /** getChildAt */
    default Optional<GuiEventListener> m_94729_(double mouseX, double mouseY) {
        for (GuiEventListener child : this.m_6702_()) {
            if (child.m_5953_(mouseX, mouseY)) {
                return Optional.of(child);
            }
        }
        return Optional.empty();
    }

    @Override
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : this.m_6702_()) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                this.m_7522_(child);
                if (button == 0) {
                    this.m_7897_(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        this.m_7897_(false);
        return this.m_94729_(mouseX, mouseY).filter(child -> child.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    @Override
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.m_7222_() != null && this.m_7282_() && button == 0 && this.m_7222_().m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** isDragging */
    boolean m_7282_();

    /** setDragging */
    void m_7897_(boolean dragging);

    @Override
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return this.m_94729_(mouseX, mouseY).filter(child -> child.m_6050_(mouseX, mouseY, delta)).isPresent();
    }

    @Override
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return this.m_7222_() != null && this.m_7222_().m_7933_(keyCode, scanCode, modifiers);
    }


    @Override
    default boolean m_5534_(char codePoint, int modifiers) {
        return this.m_7222_() != null && this.m_7222_().m_5534_(codePoint, modifiers);
    }

    /** getFocused */
    @Nullable
    GuiEventListener m_7222_();

    /** setFocused(GuiEventListener) */
    void m_7522_(@Nullable GuiEventListener focused);

    @Override
    default void m_93692_(boolean focused) {
    }

    @Override
    default boolean m_93696_() {
        return this.m_7222_() != null;
    }
}
