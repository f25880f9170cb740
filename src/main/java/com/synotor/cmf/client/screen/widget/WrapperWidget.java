/*
 * Base for the widget wrappers. It holds the AbstractWidget given to init and exposes that
 * widget's position, size, message, and active, visible and focus state as plain getters and
 * setters. Subclass init methods call this init first and then keep their own typed reference, so
 * both point to the same widget. Before init the field is null, and the accessors that use it
 * throw NullPointerException.
 */
package com.synotor.cmf.client.screen.widget;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class WrapperWidget
{
    private AbstractWidget instance;

    public void init(AbstractWidget instance)
    {
        this.instance = instance;
    }

    /**
     * Empty default; WrapperButton and WrapperSlider override it, while the text wrappers use
     * their own render that takes a Renderer.
     */
    public void render(int mouseX, int mouseY, float partialTicks)
    {

    }

    /**
     * Applies x, y, width and then height, the same calls that setX, setY, setWidth and setHeight
     * make one at a time.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        this.instance.m_252865_(x);
        this.instance.m_253211_(y);
        this.instance.m_93674_(width);
        this.instance.setHeight(height);
    }

    public int getX()
    {
        return this.instance.m_252754_();
    }

    public void setX(int x)
    {
        this.instance.m_252865_(x);
    }

    /**
     * Right edge as x plus width: x 10 and width 100 give 110.
     */
    public int getX2()
    {
        return this.instance.m_252754_() + this.instance.m_5711_();
    }

    /**
     * Bottom edge as y plus height: y 40 and height 20 give 60.
     */
    public int getY2()
    {
        return this.instance.m_252907_() + this.instance.m_93694_();
    }

    public int getY()
    {
        return this.instance.m_252907_();
    }

    public void setY(int y)
    {
        this.instance.m_253211_(y);
    }

    public int getWidth()
    {
        return this.instance.m_5711_();
    }

    public void setWidth(int width)
    {
        this.instance.m_93674_(width);
    }

    public int getHeight()
    {
        return this.instance.m_93694_();
    }

    public void setHeight(int height)
    {
        this.instance.setHeight(height);
    }

    public String getMessage()
    {
        // Flattens the widget's Component with getString; setMessage wraps a string back with
        // Component.m_237113_.
        return this.instance.m_6035_().getString();
    }

    public void setMessage(String message)
    {
        this.instance.m_93666_(Component.m_237113_(message));
    }

    public boolean isActive()
    {
        // Reads the widget's public field f_93623_ directly, as setActive writes it, with no
        // method call involved.
        return this.instance.f_93623_;
    }

    public void setActive(boolean active)
    {
        this.instance.f_93623_ = active;
    }

    public boolean isVisible()
    {
        // Visibility is likewise a direct read and write of the field f_93624_.
        return this.instance.f_93624_;
    }

    public void setVisible(boolean visible)
    {
        this.instance.f_93624_ = visible;
    }

    public boolean isFocused()
    {
        return this.instance.m_93696_();
    }

    public AbstractWidget getInstance()
    {
        return instance;
    }
}
