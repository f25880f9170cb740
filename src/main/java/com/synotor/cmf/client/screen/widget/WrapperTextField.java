/*
 * Handle around a CustomTextField that layers a title, a placeholder and an optional compact
 * unfocused view on top of the field's normal drawing, and offers regular-expression filters for
 * numeric input. The CustomTextField constructor calls init with itself and routes text changes to
 * onUpdate, which passes them to the responder if one is set. render first draws the field, either
 * normally or as a plain box with clipped text, and then draws the title and the placeholder over
 * it. The placeholder, title and fit setters return this for chaining.
 */
package com.synotor.cmf.client.screen.widget;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;

public class WrapperTextField extends WrapperWidget
{
    /**
     * String.matches must cover the whole text: an optional minus, then one or more digits. "-42"
     * passes; "", "-" and "4.2" fail.
     */
    public static final Predicate<String> INTEGER_FILTER = text ->
    {
        return text.matches("-?[\\d]+");
    };

    /**
     * At least one digit, then an optional dot, then any digits: "7", "3." and "-0.5" pass; ".5",
     * "-" and "" fail.
     */
    public static final Predicate<String> DOUBLE_FILTER = text ->
    {
        return text.matches("-?\\d+\\.?[\\d]*");
    };

    /**
     * Same as INTEGER_FILTER, but the empty string is also accepted, so the field can be cleared.
     */
    public static final Predicate<String> INTEGER_FILTER_EMPTY = text ->
    {
        return text.isEmpty() || text.matches("-?[\\d]+");
    };

    /**
     * Same as DOUBLE_FILTER, but the empty string is also accepted.
     */
    public static final Predicate<String> DOUBLE_FILTER_EMPTY = text ->
    {
        return text.isEmpty() || text.matches("-?\\d+\\.?[\\d]*");
    };

    private CustomTextField instance;
    private Consumer<String> responder;
    /**
     * Empty or null means no placeholder is drawn.
     */
    private String placeHolder = "";
    private String title = "";
    /**
     * Only 0, 1 and 4 draw a title; any other value draws none.
     */
    private int titlePosition = 0;
    private boolean fitTextWhenUnfocused = false;

    public void init(CustomTextField instance)
    {
        super.init(instance);
        this.instance = instance;
    }

    public void render(Renderer renderer, int mouseX, int mouseY, float partialTicks)
    {
        GuiGraphics guiGraphics = ((WrapperScreen)renderer).self().getGraphics();
        // Compact drawing is used only when fit mode is on, the field is visible and it is not
        // focused; every other combination uses the normal drawing.
        if(!this.fitTextWhenUnfocused || !isVisible() || isFocused())
        {
            this.instance.doNormalRender(guiGraphics, mouseX, mouseY, partialTicks);
        }

        else
        {
            // First a frame one pixel larger on each side in colour -6250336, then a black fill
            // the exact size of the field drawn over it, leaving a one-pixel border.
            guiGraphics.m_280509_(this.instance.m_252754_() - 1, this.instance.m_252907_() - 1, this.instance.m_252754_() + this.instance.m_5711_() + 1, this.instance.m_252907_() + this.instance.m_93694_() + 1, -6250336);
            guiGraphics.m_280509_(this.instance.m_252754_(), this.instance.m_252907_(), this.instance.m_252754_() + this.instance.m_5711_(), this.instance.m_252907_() + this.instance.m_93694_(), 0xFF000000);
            // Text starts 4 pixels in and is limited to width minus 8. (height - 8) / 2 centres an
            // 8-pixel line: a height of 20 gives y + 6.
            FontSystem.drawString(renderer, TextBuilder.of(getValue()), TextProperties.of().maxWidth(getWidth() - 8), getX() + 4, getY() + (getHeight() - 8) / 2);
        }

        // Title position: 0 = centered above, 1 = right of the field, 4 = right-aligned inside the field
        if(this.title != null && !this.title.isEmpty() && this.isVisible())
        {
            if(this.titlePosition == 0)
                FontSystem.drawString(renderer, TextBuilder.of(this.title), TextProperties.of().centered(true), getX() + getWidth() / 2, getY() - 10);

            else if(this.titlePosition == 1)
                FontSystem.drawString(renderer, TextBuilder.of(this.title), TextProperties.of(), getX2() + 4, getY() + (getHeight() - FontSystem.textHeight()) / 2);

            else if(this.titlePosition == 4)
                FontSystem.drawString(renderer, TextBuilder.of(this.title), TextProperties.of(), getX2() - 4 - FontSystem.textWidth(this.title), getY() + (getHeight() - FontSystem.textHeight()) / 2);
        }

        // Shows only while the field is empty, unfocused and visible, so it disappears once typing
        // begins or the field gains focus.
        if(this.placeHolder != null && !this.placeHolder.isEmpty() && getValue().isEmpty() && !this.isFocused() && this.isVisible())
        {
            // Prefixing ChatFormatting.ITALIC to the string makes the placeholder italic; y =
            // getY() - 4 + height / 2 puts a line about 8 pixels tall around the middle.
            FontSystem.drawString(renderer, TextBuilder.of(ChatFormatting.ITALIC + this.placeHolder), TextProperties.of(), getX() + 2, getY() - 4 + getHeight() / 2);
        }
    }

    public void tick()
    {
        this.instance.m_94120_();
    }

    public void setResponder(Consumer<String> responder)
    {
        this.responder = responder;
    }

    /**
     * The static filters above fit this parameter and are handed to the field's m_94153_.
     */
    public void setFilter(Predicate<String> filter)
    {
        this.instance.m_94153_(filter);
    }

    public String getValue()
    {
        return this.instance.m_94155_();
    }

    public void setValue(String text)
    {
        this.instance.m_94144_(text);
    }

    public void setEditable(boolean editable)
    {
        this.instance.m_94186_(editable);
    }

    public void setMaxTextLength(int length)
    {
        this.instance.m_94199_(length);
    }

    /**
     * Reached from the lambda registered by CustomTextField; without a responder the new text is
     * simply dropped.
     */
    public void onUpdate(String text)
    {
        if(this.responder != null)
            this.responder.accept(text);
    }

    public void setFocused(boolean focused)
    {
        this.instance.m_93692_(focused);
    }

    public String getPlaceHolder()
    {
        return this.placeHolder;
    }

    public WrapperTextField setPlaceHolder(String placeHolder)
    {
        this.placeHolder = placeHolder;
        return this;
    }

    public String getTitle()
    {
        return this.title;
    }

    public WrapperTextField setTitle(String title)
    {
        this.title = title;
        return this;
    }

    /**
     * Sets the title and a titlePosition value in one call; the single-argument overload leaves
     * the position unchanged.
     */
    public WrapperTextField setTitle(String title, int position)
    {
        this.title = title;
        this.titlePosition = position;
        return this;
    }

    public boolean isFitTextWhenUnfocused()
    {
        return fitTextWhenUnfocused;
    }

    public WrapperTextField setFitTextWhenUnfocused(boolean fitTextWhenUnfocused)
    {
        this.fitTextWhenUnfocused = fitTextWhenUnfocused;
        return this;
    }

    public CustomTextField self()
    {
        return this.instance;
    }
}
