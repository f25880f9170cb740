// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.Button); not the real game class.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
    protected final Button.OnPress onPress;
    /**
     * Stored but never read in this stub; the game's Button builds its narration message by
     * passing the default one through it.
     */
    protected final Button.CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, Button.OnPress onPress, Button.CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    @Override
    public void m_5691_() {
        this.onPress.onPress(this);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    public interface OnPress {
        void onPress(Button button);
    }
}
