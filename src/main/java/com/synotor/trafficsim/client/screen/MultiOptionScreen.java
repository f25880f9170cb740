/*
 * A modal screen that draws centered message lines and lays out caller-supplied options as a grid
 * of buttons, adding as many columns as the screen height needs, plus a Return button. Callers
 * register options with addOption and may adjust them with setCustomRenderer,
 * setMaxButtonWidthAndHeight and setHideCancelButton. initialize rebuilds every button from the
 * options list, so changes take effect on the next initialize. Clicking an option runs its
 * Runnable and, if its flag is set, reopens the parent screen. Return calls onClose, which always
 * goes back to the parent.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class MultiOptionScreen extends WrapperScreen 
{
	/**
	 * Option button that replaces its normal drawing with the option's custom renderer when one is
	 * set, and keeps the inherited rendering otherwise.
	 */
	private class MultiOptionButton extends ScaledTextButton 
	{
		@Nullable Consumer<ButtonRenderer> customRenderer;
		
		public MultiOptionButton(String scaledText) 
		{
			super(scaledText);
		}
		
		@Override
		public void render(int mouseX, int mouseY, float partialTicks) 
		{
			if (!this.isVisible()) return;
			
			if (customRenderer != null)
			{
				// The shift puts the origin at the button's top-left, so the custom renderer can
				// draw from (0,0) to (buttonWidth, buttonHeight). Undoing the shift afterwards
				// keeps later widgets at their own positions.
				RenderSystem.translate(MultiOptionScreen.this, this.getX(), this.getY(), 0);
				customRenderer.accept(new ButtonRenderer(MultiOptionScreen.this, this.getWidth(), this.getHeight()));
				RenderSystem.translate(MultiOptionScreen.this, -this.getX(), -this.getY(), 0);
			}
			else 
				super.render(mouseX, mouseY, partialTicks);
		}
	}
	
	/**
	 * Passed to a custom renderer: the screen as the Renderer, and the button's size so the
	 * drawing can fit it.
	 */
	public static class ButtonRenderer
	{
		public final Renderer renderer;
		public final float buttonWidth;
		public final float buttonHeight;
		
		public ButtonRenderer(Renderer renderer, float buttonWidth, float buttonHeight) 
		{
			this.renderer = renderer;
			this.buttonWidth = buttonWidth;
			this.buttonHeight = buttonHeight;
		}
	}
	
	static public class Option 
	{
		private Runnable runnable;
		private String title;
		private boolean returnToParent;
		private List<String> tooltips;
		private Consumer<ButtonRenderer> customRenderer;
		
		public Option(Runnable runnable, String title, boolean returnToParent, List<String> tooltips)
		{
			this.runnable = runnable;
			this.title = title;
			this.returnToParent = returnToParent;
			this.tooltips = tooltips;
		}
		
		/** Sets a custom render function that is ran in place of the default button rendering. */
		public Option setCustomRenderer(Consumer<ButtonRenderer> customRenderer)
		{
			this.customRenderer = customRenderer;
			return this;
		}
	}
	
	private WrapperScreen parent;
	private List<String> message = new ArrayList<>();
	
	private List<Option> options = new ArrayList<>();
	private List<MultiOptionButton> buttons = new ArrayList<>();
	
	private WrapperButton cancelButton;
	
	private boolean hideCancelButton = false;
	private int maxButtonWidth = 160;
	private int buttonHeight = 20;
	
	public MultiOptionScreen(WrapperScreen parent, String... messages) 
	{
		super("Confirmation Screen");
		
		this.parent = parent;
		for (String m : messages)
			this.message.add(m);
	}
	
	@Override
	public void initialize() 
	{
		this.getToolTipHandler().reset();
		
		buttons.clear();
		
		// Each message line reserves 9 pixels, plus 15 pixels of padding; for example, two
		// messages put the first button row at y = 33.
		int startY = this.message.size() * 9 + 15;
		// Leaves 20 + 15 pixels at the bottom for the Return button. For example, height 240 with
		// two messages gives 240 - 35 - 33 = 172.
		int usableHeight = this.getHeight() - 20 - 15 - startY;
		
		int buttonGap = 5; 
		
		// Each row takes buttonHeight plus a 5-pixel gap, so 172 / 25 gives 6 buttons per column.
		// Math.max keeps the value at least 1, which also keeps the next line from dividing by
		// zero on short screens.
		int itemsPerColumn = Math.max(1, usableHeight / (buttonHeight + buttonGap));
		// Ceiling division: 14 options with 6 per column give 2 full columns plus 1, so 3 columns.
		// With no options this is 0.
		int numberColumns = (options.size() / itemsPerColumn) + (options.size() % itemsPerColumn > 0 ? 1 : 0);
		int columnGap = 10;
		
		// Subtracts a 10-pixel margin on each side and a 10-pixel gap between columns, then
		// divides by the column count and caps the result at maxButtonWidth. For example, width
		// 400 with 3 columns gives (400 - 40) / 3 = 120.
		int buttonWidth = Math.min(maxButtonWidth, (int) MathUtil.divide(this.getWidth() - (10 * (2 + (numberColumns - 1))), numberColumns, maxButtonWidth));
		
		// Centers the whole block of columns horizontally: (400 - 360 - 20) / 2 = 10.
		int curX = (this.getWidth() - buttonWidth * numberColumns - (numberColumns - 1) * 10) / 2;
		int curY = startY;
		
		int itemsInCurColumn = 0;
		
		for (int i = 0; i < options.size(); i++)
		{
			Option option = options.get(i);
			
			// The lambda captures this iteration's option, so each button runs its own Runnable.
			MultiOptionButton button = this.addButton(curX, curY, buttonWidth, buttonHeight, "", new MultiOptionButton(option.title), () -> 
			{
				option.runnable.run();
				
				if (option.returnToParent)
					ClientHelper.setScreen(parent);
			});
			button.customRenderer = option.customRenderer;
			
			buttons.add(button);
			
			if (!option.tooltips.isEmpty())
			{
				this.getToolTipHandler().addToolTip(button).setMessage(option.tooltips);				
			}
			
			itemsInCurColumn++;
			// Columns fill from top to bottom; after itemsPerColumn buttons the next one starts
			// back at startY in the column to the right.
			if (itemsInCurColumn >= itemsPerColumn)
			{
				itemsInCurColumn = 0;
				curX += buttonWidth + 10;
				curY = startY;
			}
			else curY += buttonHeight + 5;
		}
		
		cancelButton = this.addButton(this.getWidth() / 2 - 50, this.getHeight() - 30, 100, 20, "Return", new WrapperButton(), () -> 
		{
			this.onClose();
		});
		
		// Buttons are recreated on every initialize, so the hide flag must be applied again each
		// time.
		updateWidgetStatus();
	}
	
	private void updateWidgetStatus()
	{
		cancelButton.setVisible(!hideCancelButton);
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		// Messages are drawn before super.render so that widgets paint over them. Tooltips come
		// last so they appear on top.
		this.renderBackground();
		
		int curY = 10;
		
		for (int i = 0; i < this.message.size(); i++)
		{
			FontSystem.drawString(this, TextBuilder.of(this.message.get(i)), TextProperties.of().centered(true), this.getWidth() / 2, curY);
			curY += FontSystem.textHeight() + 1;
		}
		
		super.render(mouseX, mouseY, partialTicks);
		
        this.getToolTipHandler().render(this, mouseX, mouseY);
	}
	
	public Option addOption(String title, boolean openParentWhenClicked, Runnable runnable)
	{
		return addOption(title, openParentWhenClicked, runnable, new ArrayList<>());
	}
	
	public Option addOption(String title, boolean openParentWhenClicked, Runnable runnable, List<String> tooltip)
	{
		Option option = new Option(runnable, title, openParentWhenClicked, tooltip);
		this.options.add(option);
		
		return option;
	}
	
	@Override
	public void onClose() 
	{
		ClientHelper.setScreen(parent);
	}
	
	@Override
	public boolean isPauseScreen() 
	{
		return false;
	}
	
	@Override
	public boolean shouldCloseOnEsc() 
	{
		// Escape does nothing, so the user must leave through the Return button or an option.
		return false;
	}
	
	/** Sets the maximum button width and the button height. */
	public MultiOptionScreen setMaxButtonWidthAndHeight(int maxButtonWidth, int buttonHeight)
	{
		// Only initialize reads these values, so set them before the screen is initialized.
		this.maxButtonWidth = maxButtonWidth;
		this.buttonHeight = buttonHeight;
		return this;
	}
	
	/** Hides the cancel/return button. */
	public MultiOptionScreen setHideCancelButton() 
	{
		// Only takes effect through updateWidgetStatus at the end of initialize.
		hideCancelButton = true;
		return this;
	}
}
