/*
 * Handle around a CustomTextArea that forwards text, editability, scrolling, colour highlights and
 * line-width queries to the wrapped area. Rendering takes a Renderer that must be a WrapperScreen,
 * from which it gets the GuiGraphics to draw with. The responder consumer is only stored and
 * returned here.
 */
package com.synotor.cmf.client.screen.widget;

import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.util.Color4f;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class WrapperTextArea extends WrapperWidget
{
    private CustomTextArea instance;
    private Consumer<String> responder;

    public void init(CustomTextArea instance)
    {
        super.init(instance);
        this.instance = instance;
    }

    public void render(Renderer renderer, int mouseX, int mouseY, float partialTicks)
    {
        // The cast throws ClassCastException if renderer is not a WrapperScreen; self() on that
        // screen supplies the GuiGraphics passed to doNormalRender.
        this.instance.doNormalRender(((WrapperScreen)renderer).self().getGraphics(), mouseX, mouseY, partialTicks);
    }

    public boolean dragTextArea(double mouseY)
    {
        return this.instance.dragTextArea(mouseY);
    }

    /**
     * Same forwarding to m_94120_ as WrapperTextField.tick.
     */
    public void tick()
    {
        this.instance.m_94120_();
    }

    public void setResponder(Consumer<String> responder)
    {
        this.responder = responder;
    }

    public Consumer<String> getResponder()
    {
        return this.responder;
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

    /**
     * Scroll amount is a float in both directions and is passed through unchanged.
     */
    public float getScrollAmount()
    {
        return this.instance.getScrollAmount();
    }

    public void setScrollAmount(float amount)
    {
        this.instance.setScrollAmount(amount);
    }

    /**
     * Hands the function, which maps a string to a list of strings, to setTestAsListSupplier on
     * the area.
     */
    public void setTextAsListSupplier(Function<String, List<String>> listSupplier)
    {
        this.instance.setTestAsListSupplier(listSupplier);
    }

    /**
     * Indices, colour and the background flag go to the area unchanged, with no range check here.
     */
    public void addColorHighLight(int beginIdx, int endIdx, Color4f color, boolean isBackground)
    {
        this.instance.addColorHighLight(beginIdx, endIdx, color, isBackground);
    }

    public void clearColorHighlights()
    {
        this.instance.clearColorHighlights();
    }

    public float getMaxLineWidth()
    {
        return this.instance.getMaxLineWidth();
    }

    public CustomTextArea self()
    {
        return this.instance;
    }
}
