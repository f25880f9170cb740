/*
 * Hosts a screen whose lifecycle, drawing and input overrides all forward to the WrapperScreen
 * passed to the public constructor, which is handed this screen through init(this) so it can call
 * back. The doNormal* methods expose the superclass behaviour, so the wrapper can fall back to it
 * from inside its own handlers. Each render call stores its GuiGraphics before delegating, which
 * is how getGraphics gives the wrapper the graphics of the frame being drawn. The add* methods
 * wrap the caller's wrapper widgets in concrete widgets and register them on this screen.
 */
package com.synotor.cmf.client.screen;

import com.synotor.cmf.client.screen.widget.CustomButton;
import com.synotor.cmf.client.screen.widget.CustomSlider;
import com.synotor.cmf.client.screen.widget.CustomTextArea;
import com.synotor.cmf.client.screen.widget.CustomTextField;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.client.screen.widget.WrapperTextField;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Custom screen which delegates its behaviour to a {@link WrapperScreen}, so any screen can have custom functionality
 */
public class CustomScreen extends Screen {

	/**
	 * Assigned only by the two-argument constructor; every override below dereferences it.
	 */
	private WrapperScreen wrapperScreen;
	/**
	 * Replaced on each render call, so it is null until the first frame and otherwise holds the
	 * latest frame's graphics.
	 */
	private GuiGraphics graphics;

	protected CustomScreen(Component title) {
		super(title);
	}

	public CustomScreen(String title, WrapperScreen wrapperScreen) {
		this(Component.m_237113_(title));
		this.wrapperScreen = wrapperScreen;
		// Runs after the field is set, so the wrapper can already use this screen's getters and
		// doNormal* methods.
		wrapperScreen.init(this);
	}

	@Override
	protected void m_7856_() {
		wrapperScreen.initialize();
	}

	@Override
	public void m_86600_() {
		wrapperScreen.tick();
	}

	@Override
	public void m_88315_(GuiGraphics pGuiGraphics, int mouseX, int mouseY, float partialTick) {
		// Stored before delegating so that the wrapper's render can reach it through
		// getGraphics().
		this.graphics = pGuiGraphics;
		wrapperScreen.render(mouseX, mouseY, partialTick);
		// The superclass pass runs after the wrapper has drawn, so what it draws lands over the
		// wrapper's output.
		super.m_88315_(pGuiGraphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Lets the wrapper trigger the superclass render itself with a graphics object of its
	 * choosing.
	 */
	public void doNormalRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		super.m_88315_(graphics, mouseX, mouseY, partialTicks);
	}

	public void addTextField(int x, int y, int width, int height, String message, WrapperTextField wrapperTextField) {
		// Text fields, text areas and lists are registered through m_7787_, while buttons and
		// sliders go through m_142416_.
		m_7787_(new CustomTextField(x, y, width, height, message, wrapperTextField));
	}

	public void addTextArea(int x, int y, int width, int height, WrapperTextArea wrapperTextArea) {
		m_7787_(new CustomTextArea(x, y, width, height, wrapperTextArea));
	}

	public void addButton(int x, int y, int width, int height, String message, WrapperButton wrapperButton) {
		m_142416_(new CustomButton(x, y, width, height, message, wrapperButton));
	}

	public void addList(int width, int height, int y0, int y1, int itemHeight, WrapperScreenList wrapperScreenList) {
		// The list receives this screen and f_96541_ so its entries can reach back to the owning
		// screen.
		CustomScreenList list = new CustomScreenList(this, f_96541_, width, height, y0, y1, itemHeight, wrapperScreenList);
		m_7787_(list);
	}

	public void addList(int width, int height, int y0, int y1, int x0, int x1, int itemHeight, WrapperScreenList wrapperScreenList) {
		CustomScreenList list = new CustomScreenList(this, f_96541_, width, height, y0, y1, x0, x1, itemHeight, wrapperScreenList);
		m_7787_(list);
	}

	public void addSlider(int x, int y, int width, int height, String message, float value, WrapperSlider wrapperSlider) {
		m_142416_(new CustomSlider(x, y, width, height, message, value, wrapperSlider));
	}

	public void reinitialize() {
		// Runs m_169413_ before asking the wrapper to initialize again, so widgets re-added by
		// initialize() do not stack on the previous set.
		m_169413_();
		wrapperScreen.initialize();
	}

	@Override
	public boolean m_7933_(int keyCode, int mouseX, int mouseY) {
		// When the wrapper refuses key presses, neither its handler nor the superclass handler
		// runs and the event reports unhandled.
		if (!wrapperScreen.allowKeyPresses()) {
			return false;
		}
		return wrapperScreen.onKeyPressed(keyCode, mouseX, mouseY);
	}

	public boolean doNormalKeyPress(int keyCode, int mouseX, int mouseY) {
		return super.m_7933_(keyCode, mouseX, mouseY);
	}

	@Override
	public boolean m_5534_(char character, int keyCode) {
		// Unlike key presses, typed characters are not gated by allowKeyPresses().
		return wrapperScreen.onCharTyped(character, keyCode);
	}

	public boolean doNormalCharTyped(char character, int keyCode) {
		return super.m_5534_(character, keyCode);
	}

	@Override
	public boolean m_6050_(double pMouseX, double pMouseY, double pDelta) {
		return wrapperScreen.mouseScrolled(pMouseX, pMouseY, pDelta);
	}

	public boolean doNormalScroll(double pMouseX, double pMouseY, double pDelta) {
		return super.m_6050_(pMouseX, pMouseY, pDelta);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		return wrapperScreen.mouseClicked(mouseX, mouseY, button);
	}

	public boolean doNormalMouseClicked(double mouseX, double mouseY, int button) {
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7979_(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
		return wrapperScreen.mouseDragged(pMouseX, pMouseY, pButton, pDragX, pDragY);
	}

	public boolean doNormalMouseDragged(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
		return super.m_7979_(pMouseX, pMouseY, pButton, pDragX, pDragY);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		return wrapperScreen.mouseReleased(mouseX, mouseY, button);
	}

	public boolean doNormalMouseReleased(double mouseX, double mouseY, int button) {
		return super.m_6348_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6913_() {
		// The wrapper decides whether Escape closes the screen, and m_7379_ below hands the close
		// itself to the wrapper as well.
		return wrapperScreen.shouldCloseOnEsc();
	}

	@Override
	public void m_7379_() {
		wrapperScreen.onClose();
	}

	public void closeGui() {
		// Offered to the wrapper as a way to close, by popping the top GUI layer on f_96541_.
		f_96541_.popGuiLayer();
	}

	@Override
	public boolean m_7043_() {
		return wrapperScreen.isPauseScreen();
	}

	public WrapperScreen getWrapperScreen() {
		return wrapperScreen;
	}

	public GuiGraphics getGraphics() {
		return graphics;
	}
}
