/*
 * Adapts a screen-side API onto a CustomScreen: once init hands it the CustomScreen, widget adds,
 * input events, rendering and size queries are forwarded to that instance, while modifier-key and
 * clipboard queries go to static game calls. Hooks such as initialize, tick, allowKeyPresses,
 * shouldCloseOnEsc and isPauseScreen have fixed bodies here and change only when overridden.
 * generateMapImage builds a top-down color image of the client world over several calls, keeping
 * partial progress per texture name in mapImageCache. As a Renderer it reports SCREEN as its
 * destination and exposes the pose stack and buffer source of the instance's graphics.
 */
package com.synotor.cmf.client.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.synotor.cmf.client.render.RenderDestination;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperSlider;
import com.synotor.cmf.client.screen.widget.WrapperTextArea;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.client.screen.widget.WrapperWidget;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.cmf.util.tuples.Tuple2d;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class WrapperScreen implements Renderer {
    private CustomScreen instance;
    private final String title;
    private ToolTipHandler toolTipHandler = new ToolTipHandler();
    /**
     * Per texture name, holds the image being filled and the next x value generateMapImage should
     * scan, so an unfinished map resumes where the previous call stopped.
     */
    private Map<String, Tuple2d<NativeImage, Integer>> mapImageCache;

    /**
     * The map cache belongs to this screen object, so partial images are not shared between
     * screens.
     */
    public WrapperScreen(String title) {
        this.mapImageCache = new HashMap<>();
        this.title = title;
    }

    /**
     * Binds the CustomScreen that every forwarding method uses; calling any of those before this
     * throws NullPointerException because instance is still null.
     */
    public void init(CustomScreen instance) {
        this.instance = instance;
    }

    public void initialize() {

    }

    public void tick() {

    }

    /**
     * Bounds are inclusive on all four sides: for a widget at x 10 with width 20, the mouse at x
     * 10 and at x 30 both count as over it.
     */
    public static boolean isMouseOver(WrapperWidget widget, double pMouseX, double pMouseY) {
        double x1 = widget.getX();
        double y1 = widget.getY();
        double x2 = widget.getX() + widget.getWidth();
        double y2 = widget.getY() + widget.getHeight();
        return pMouseX >= x1 && pMouseX <= x2 && pMouseY >= y1 && pMouseY <= y2;
    }

    public void render(int pMouseX, int pMouseY, float pPartialTick)
    {
        instance.doNormalRender(instance.getGraphics(), pMouseX, pMouseY, pPartialTick);
    }

    public void renderBackground()
    {
        // The call between the two translations runs 1000 units back on the z axis, and the second
        // translate undoes the shift so later drawing is not offset.
        RenderSystem.translate(this, 0, 0, -1000);
        instance.m_280273_(this.instance.getGraphics());
        RenderSystem.translate(this, 0, 0, 1000);
    }

    public WrapperTextField addTextField(int pX, int pY, int pWidth, int pHeight, String pMessage, WrapperTextField wrapperTextField) {
        instance.addTextField(pX, pY, pWidth, pHeight, pMessage, wrapperTextField);
        return wrapperTextField;
    }

    public WrapperTextArea addTextArea(int pX, int pY, int pWidth, int pHeight, WrapperTextArea wrapperTextArea) {
        instance.addTextArea(pX, pY, pWidth, pHeight, wrapperTextArea);
        return wrapperTextArea;
    }

    /**
     * The pressable is attached before the button reaches the instance, so it is already set when
     * the instance registers it.
     */
    public <T extends WrapperButton> T addButton(int pX, int pY, int pWidth, int pHeight, String pMessage, T wrapperButton, Runnable pressable) {
        wrapperButton.setPressable(pressable);
        instance.addButton(pX, pY, pWidth, pHeight, pMessage, wrapperButton);
        return wrapperButton;
    }

    /**
     * Deprecated overloads pass their arguments through unchanged; addList below derives width and
     * height from the edges instead.
     */
    @Deprecated
    public <T extends WrapperScreenList> T _addList(int pWidth, int pHeight, int y0, int y1, int itemHeight, T wrapperScreenList) {
        instance.addList(pWidth, pHeight, y0, y1, itemHeight, wrapperScreenList);
        return wrapperScreenList;
    }

    @Deprecated
    public <T extends WrapperScreenList> T _addList(int pWidth, int pHeight, int y0, int y1, int x0, int x1, int itemHeight, T wrapperScreenList) {
        instance.addList(pWidth, pHeight, y0, y1, x0, x1, itemHeight, wrapperScreenList);
        return wrapperScreenList;
    }

    /**
     * Derives the size from the edges: y0 20, y1 220, x0 10, x1 110 give width 100 and height 200
     * for the eight-argument instance call.
     */
    public <T extends WrapperScreenList> T addList(int y0, int y1, int x0, int x1, int itemHeight, T wrapperScreenList) {
        instance.addList(x1 - x0, y1 - y0, y0, y1, x0, x1, itemHeight, wrapperScreenList);
        return wrapperScreenList;
    }

    public <T extends WrapperSlider> T addSlider(int pX, int pY, int pWidth, int pHeight, String pMessage, float value, T wrapperSlider) {
        instance.addSlider(pX, pY, pWidth, pHeight, pMessage, value, wrapperSlider);
        return wrapperSlider;
    }

    /**
     * Returns true at the first child that passes the check and false when none does, including
     * when there are no children.
     */
    public boolean isAnyChildFocused() {
        for (GuiEventListener child : instance.m_6702_()) {
            if (child.m_93696_())
                return true;
        }
        return false;
    }

    /**
     * Only EditBox children are changed; every other child is skipped.
     */
    public void setAllTextFieldsEditable(boolean flag) {
        for (GuiEventListener child : this.instance.m_6702_()) {
            if (child instanceof EditBox)
                ((EditBox) child).m_94186_(flag);
        }
    }

    /**
     * Writes the flag straight into a field of each Button child; other children are left as they
     * are.
     */
    public void setAllButtonsActive(boolean flag) {
        for (GuiEventListener child : this.instance.m_6702_()) {
            if (child instanceof Button)
                ((Button) child).f_93623_ = flag;
        }
    }

    /**
     * Final, so subclasses cannot replace this delegation to the instance.
     */
    public final void reinitialize() {
        instance.reinitialize();
    }

    public boolean allowKeyPresses() {
        return true;
    }

    /**
     * This and the input handlers below forward to the instance's doNormal methods and return
     * their result unchanged.
     */
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        return instance.doNormalKeyPress(keyCode, scanCode, modifiers);
    }

    public boolean onCharTyped(char character, int modifiers) {
        return instance.doNormalCharTyped(character, modifiers);
    }

    public boolean mouseScrolled(double pMouseX, double pMouseY, double pDelta) {
        return instance.doNormalScroll(pMouseX, pMouseY, pDelta);
    }

    public boolean mouseDragged(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
        return instance.doNormalMouseDragged(pMouseX, pMouseY, pButton, pDragX, pDragY);
    }

    public boolean mouseClicked(double pMouseX, double pMouseY, int pButton) {
        return instance.doNormalMouseClicked(pMouseX, pMouseY, pButton);
    }

    public boolean mouseReleased(double pMouseX, double pMouseY, int pButton) {
        return instance.doNormalMouseReleased(pMouseX, pMouseY, pButton);
    }

    /**
     * Returns null while columns remain and a location only on the call that finishes the last x
     * value, so callers keep calling with the same textureName until the result is non-null. The
     * first call for a name creates a 256 by 256 image starting at minX; later calls read x from
     * the cache but compute pixel positions from the minX they pass. With maxRowsToCheck of 0 or
     * less, each call returns null without drawing.
     */
    public WrapperResourceLocation generateMapImage(int minX, int minZ, int maxX, int maxZ, int pixelSize, int maxRowsToCheck, String textureName) throws Exception {
        Tuple2d<NativeImage, Integer> map = this.mapImageCache.computeIfAbsent(textureName, k -> new Tuple2d<>(new NativeImage(256, 256, false), minX));

        NativeImage ni = map.getFirst();
        int currentX = map.getSecond();

        ClientLevel world = Minecraft.m_91087_().f_91073_;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Process at most maxRowsToCheck rows per call, resuming from the cached row
        int rowsChecked = 0;
        // Each x value counts as one row; the check at the top stores x before any of that row is
        // drawn, so the next call starts on exactly this row.
        for (int x = currentX; x < maxX; x++) {
            if (rowsChecked >= maxRowsToCheck) {
                mapImageCache.put(textureName, new Tuple2d<>(ni, x));
                return null; // Process is not finished, return null.
            }

            for (int z = minZ; z < maxZ; z++) {
                // Fallback kept when the scan below finds no block whose color differs from
                // f_283808_.
                MapColor color = MapColor.f_283927_;

                // Scans y from 128 down to -64 inclusive and stops at the first color that is not
                // f_283808_, so the highest such block in the column decides the pixel.
                for (int i = 128; i >= -64; i--) {
                    pos.m_122178_(x, i, z);
                    BlockState blockState = world.m_8055_(pos);
                    MapColor mt = blockState.m_284242_(world, pos);

                    if (mt != MapColor.f_283808_) {
                        // Found the top block to set the color.
                        color = mt;
                        break;
                    }
                }
                // The color becomes a single int for NORMAL brightness, written unchanged into
                // every pixel of this block.
                int rgbInt = color.m_284280_(MapColor.Brightness.NORMAL);
                // draw the pixel at in position in the image depending on the size of the picture
                // e.g. if the picture is 256 x 256 and the pixel size is 8 then each pixel will be 8 x 8
                for (int i = 0; i < (pixelSize * pixelSize); i++) {
                    // (maxX - minX) - (maxX - x) reduces to x - minX, so the block starts at that
                    // distance times pixelSize; for minX 100, x 103, pixelSize 8 and i 10 this
                    // gives 3 * 8 + 10 % 8 = 26, and the y line below gives (z - minZ) * 8 + 10 /
                    // 8, one row into the block.
                    int pictureX = (Math.abs((maxX - minX) - (maxX - x))) * pixelSize + i % pixelSize;
                    int pictureY = (Math.abs((maxZ - minZ) - (maxZ - z))) * pixelSize + i / pixelSize;

                    // sometimes pixelSize can result in an accessing thats bigger than the NativeImage size
                    if (pictureX < ni.m_84982_() && pictureY < ni.m_85084_())
                        ni.m_84988_(pictureX, pictureY, rgbInt);
                }
            }

            rowsChecked++; // One row has been processed
        }

        // create the texture and return as soon as its generated
        DynamicTexture dt = new DynamicTexture(ni);
        // The cache entry for textureName stays in place after this, so a later call with the same
        // name reuses its image and its stored x.
        return new WrapperResourceLocation(Minecraft.m_91087_().m_91097_().m_118490_(textureName, dt));
    }

    public ToolTipHandler getToolTipHandler() {
        return toolTipHandler;
    }

    public boolean isControlKeyPressed() {
        return Screen.m_96637_();
    }

    /**
     * True only when the check behind isControlKeyPressed holds, keyCode is 89 or 90, and the
     * checks behind isShiftKeyPressed and isAltKeyPressed both fail.
     */
    public boolean isUndo(int keyCode) {
        return Screen.m_96637_()
                && (keyCode == 89 || keyCode == 90)
                && !Screen.m_96638_()
                && !Screen.m_96639_();
    }

    public boolean isAltKeyPressed() {
        return Screen.m_96639_();
    }

    public boolean isCut(int keyCode) {
        return Screen.m_96628_(keyCode);
    }

    public boolean isPaste(int keyCode) {
        return Screen.m_96630_(keyCode);
    }

    public boolean isCopy(int keyCode) {
        return Screen.m_96632_(keyCode);
    }

    public boolean isSelectAll(int keyCode) {
        return Screen.m_96634_(keyCode);
    }

    /**
     * Clipboard access goes through the global Minecraft object rather than instance, so it does
     * not depend on init having run.
     */
    public String getClipboard() {
        return Minecraft.m_91087_().f_91068_.m_90876_();
    }

    public void setClipboard(String text) {
        Minecraft.m_91087_().f_91068_.m_90911_(text);
    }

    public boolean isShiftKeyPressed() {
        return Screen.m_96638_();
    }

    public static String removeForbiddenCharacters(String string) {
        return SharedConstants.m_136190_(string);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean isDragging() {
        return instance.m_7282_();
    }

    /**
     * Width and height are read from two fields of instance on each call rather than cached here.
     */
    public int getWidth() {
        return instance.f_96543_;
    }

    public int getHeight() {
        return instance.f_96544_;
    }

    /**
     * Goes through closeGui, so an override of closeGui also changes what onClose does.
     */
    public void onClose() {
        closeGui();
    }

    public void closeGui() {
        this.instance.closeGui();
    }

    public String getTitle() {
        return title;
    }

    public CustomScreen self() {
        return instance;
    }

    /**
     * Taken from the instance's graphics on each call rather than stored, as is the buffer source
     * below.
     */
    @Override
    public PoseStack getMatrixStack() {
        return instance.getGraphics().m_280168_();
    }

    @Override
    public MultiBufferSource.BufferSource getBufferSource() {
        return instance.getGraphics().m_280091_();
    }

    /**
     * Fixed to SCREEN for every WrapperScreen.
     */
    @Override
    public RenderDestination getDestination() {
        return RenderDestination.SCREEN;
    }

}
