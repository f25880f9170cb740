/*
 * Multi-line text box built on EditBox: the value stays a single string in the superclass and is
 * shown as wrapped lines in textAsList, rebuilt by testAsListSupplier on every value change. Raw
 * positions in the value are mapped to line/column pairs and back, where columns count only
 * characters that survive SharedConstants.m_136190_. Those mappings drive cursor drawing,
 * arrow-key and click navigation, and highlight placement. Vertical scrolling is one fraction of
 * the hidden lines; moving the cursor scrolls to keep it visible, while wheel and drag input
 * change the fraction directly. Local copies of maxLength, the filter, editability and the
 * selection end are kept because insertion and drawing read them here.
 */
package com.synotor.cmf.client.screen.widget;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synotor.cmf.client.render.CMFRenderType;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public class CustomTextArea extends EditBox {
    /**
     * Coloured span between two raw positions in the value. The line/column pair for each end is
     * filled in on first draw and reused afterward.
     */
    private class Highlight {
        final int startIndex;
        final int endIndex;
        int[] lineColumnStart;
        int[] lineColumnEnd;
        boolean isBackground;
        /**
         * Set only on the selection highlight built during drawing, which makes it use a different
         * logic op.
         */
        boolean isInverted = false;
        Color4f color;

        private Highlight(int IndexStart, int IndexEnd, Color4f color, boolean isBackground) {
            this.startIndex = IndexStart;
            this.endIndex = IndexEnd;
            this.color = color;
            this.isBackground = isBackground;
        }
    }

    private WrapperTextArea wrapperTextArea;
    /**
     * Wrapped lines of the current value, rebuilt in onValueChanged. All line/column math and
     * drawing read this list, so it must match the value.
     */
    private List<String> textAsList = new ArrayList<>();
    private List<Highlight> highlights = new ArrayList<>();
    private Function<String, List<String>> testAsListSupplier;
    private Predicate<String> filter;

    /**
     * The other end of the selection, opposite the cursor. The m_94208_ override keeps it within
     * the value's length.
     */
    private int highlightPos;
    private int maxLength;

    private boolean isEditable = true;
    /**
     * Fraction of the hidden lines scrolled past. getStartLine multiplies it by the hidden line
     * count, so 0 puts the first line at the top.
     */
    private float scrollAmount = 0F;

    /**
     * The click position and the scroll fraction are captured on each click. dragTextArea uses
     * them as the fixed origin of a drag.
     */
    private double[] lastMouseClick = new double[2];
    private float initialScrollAmount;

    public CustomTextArea(int x, int y, int width, int height, WrapperTextArea wrapperTextArea) {
        super(Minecraft.m_91087_().f_91062_, x, y, width, height,  Component.m_237113_(""));
        this.wrapperTextArea = wrapperTextArea;
        wrapperTextArea.init(this);
        // The default splitter ignores its argument and wraps the current value to the inner width
        // from getMaxLineWidth.
        testAsListSupplier =  text -> FontSystem.splitStringKeepAllChars(m_94155_(), getMaxLineWidth());
        // These calls go through this class's overrides, so maxLength and filter are set before
        // any insertion.
        m_94199_(10000);
        m_94153_(text -> true);
        // Every value change rewraps the lines and forwards the text to the wrapper's responder.
        super.m_94151_(text -> onValueChanged(text));
    }

    public void doNormalRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!m_94213_()) return;
        int borderColor = this.m_93696_() ? -1 : -6250336;
        graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, borderColor);
        // The inner fill leaves the border showing and stops short of the scrollbar column on the
        // right.
        graphics.m_280509_(this.m_252754_() + getBorderWidth(), this.m_252907_() + getBorderWidth(), this.m_252754_() + this.f_93618_ - getBorderWidth() - getScrollbarWidth(), this.m_252907_() + this.f_93619_ - getBorderWidth(), -16777216);

        renderScrollbar(graphics);

        renderText(graphics);

        // Highlights come after the text because their render type is built from a
        // GlStateManager.LogicOp, which combines each quad with the pixels already drawn.
        renderHightlight(graphics, false);

        if (this.m_93696_() && isEditable) {
            renderCursor(graphics);
        }
    }

    private void renderScrollbar(GuiGraphics graphics) {
        graphics.m_280509_(m_252754_() + f_93618_ - getBorderWidth() - getScrollbarWidth(), m_252907_() + getBorderWidth(), m_252754_() + f_93618_ - getBorderWidth(), m_252907_() + f_93619_ - getBorderWidth(), -15461356);
        // The thumb is drawn only when some lines are hidden.
        if (getMaxLinesShown() < textAsList.size()) {
            float scrollBarHeight = getScrollbarHeight();
            // The thumb travels over the track height minus its own height. Example: a 100-pixel
            // box has a 98-pixel track, and a 49-pixel thumb leaves 49 pixels of travel. With
            // scrollAmount 0.5 the thumb's top sits 24.5 pixels below the track top.
            float scrollBarY = m_252907_() + getBorderWidth() + (f_93619_ - (getBorderWidth() * 2) - scrollBarHeight) * scrollAmount;
            graphics.m_280509_(m_252754_() + f_93618_ - getBorderWidth() - getScrollbarWidth(), (int) scrollBarY, m_252754_() + f_93618_ - getBorderWidth(), (int) (scrollBarY + scrollBarHeight), -6579300);
        }
    }

    private float getScrollbarHeight() {
        int linesHidden = textAsList.size() - getMaxLinesShown();
        // The thumb is the visible share of the track, (height - 2) * shown / total. For example,
        // 10 of 20 lines shown in a 100-pixel box gives 49 pixels.
        return (f_93619_ - ((float) getBorderWidth() * 2))  * (1 - ((float) linesHidden / textAsList.size()));
    }

    private void renderText(GuiGraphics graphics) {
        int beginIndex = getStartLine();
        // getEndLine returns 0 for an empty list, so the min with size - 1 (here -1) stops the
        // loop from running at all.
        int endIndex = Math.min(getEndLine(), textAsList.size() - 1);
        float curY = m_252907_() + getBorderWidth() + getInnerTextBuffer();
        for (int i = beginIndex; i <= endIndex; i++) {
            // The same transform is applied in xFromColumn and lineColumnFromPos, so measured
            // columns line up with the drawn string.
            graphics.drawString(Minecraft.m_91087_().f_91062_, SharedConstants.m_136190_(getLine(i)), m_252754_() + getBorderWidth() + getInnerTextBuffer(), curY, -1, false);
            curY += FontSystem.textHeight() + getLineGap();
        }
    }

    private void renderHightlight(GuiGraphics graphics, boolean isBackgroundPass) {
        if (textAsList.isEmpty()) return;

        int startLine = getStartLine();
        int endLine = getEndLine();

        List<Highlight> highlights = new ArrayList<>();
        // The selection is rebuilt on every call from the cursor and highlightPos, so it always
        // follows them. With no selection both ends are equal and each quad has zero width.
        Highlight dhl = new Highlight(m_94207_(), highlightPos, new Color4f(0.0F, 0.0F, 1.0F, 1.0F), true);
        dhl.isInverted = true;
        highlights.add(dhl);
        for (Highlight hl : this.highlights) highlights.add(hl);

        for (int h = 0; h < highlights.size(); h++) {
            Highlight highlight = highlights.get(h);
            Color4f highlightColor = highlight.color;

            // Line and column are resolved only once, and stored highlights keep these values for
            // later frames.
            if (highlight.lineColumnStart == null) {
                highlight.lineColumnStart = lineColumnFromPos(highlight.startIndex);
                highlight.lineColumnEnd = lineColumnFromPos(highlight.endIndex);
            }

            int[] highLightStart;
            int[] highLightEnd;

            // The ends are swapped so the earlier one comes first, since the cursor may sit before
            // or after the other end.
            if (highlight.lineColumnStart[0] > highlight.lineColumnEnd[0] || (highlight.lineColumnStart[0] == highlight.lineColumnEnd[0] && highlight.lineColumnStart[1] > highlight.lineColumnEnd[1])) {
                highLightStart = highlight.lineColumnEnd;
                highLightEnd = highlight.lineColumnStart;
            } else {
                highLightStart = highlight.lineColumnStart;
                highLightEnd = highlight.lineColumnEnd;
            }

            // Only lines that are both inside the highlight and inside the visible range get a
            // quad.
            for (int i = Math.max(startLine, highLightStart[0]); i <= Math.min(highLightEnd[0], endLine); i++) {
                String text = getLine(i);
                // Middle lines run from column 0 to the raw line length. xFromColumn bounds that
                // to the filtered line, so the quad still reaches the line end.
                int left = i == highLightStart[0] ? highLightStart[1] : 0;
                int right = i == highLightEnd[0] ? highLightEnd[1] : text.length();

                float yTop = yFromLine(i);
                float yBottom = yTop + FontSystem.textHeight();
                float xLeft = xFromColumn(i, left);
                float xRight = xFromColumn(i, right);

                MultiBufferSource.BufferSource bufferSource = graphics.m_280091_();
                // The selection (inverted) uses OR_REVERSE, background highlights use OR and all
                // others use AND.
                GlStateManager.LogicOp logic = GlStateManager.LogicOp.AND;
                if (highlight.isInverted) {
                    logic = GlStateManager.LogicOp.OR_REVERSE;
                } else if (highlight.isBackground) {
                    logic = GlStateManager.LogicOp.OR;
                }
                RenderType renderType = CMFRenderType.customTextAreaHighLightRenderType(logic);
                VertexConsumer builder = bufferSource.m_6299_(renderType);

                // The four vertices, in the order top-left, bottom-left, bottom-right, top-right,
                // form one quad per line.
                builder.m_5483_(xLeft, yTop, 0).m_85950_(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), highlightColor.getAlpha()).m_5752_();
                builder.m_5483_(xLeft, yBottom, 0).m_85950_(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), highlightColor.getAlpha()).m_5752_();
                builder.m_5483_(xRight, yBottom, 0).m_85950_(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), highlightColor.getAlpha()).m_5752_();
                builder.m_5483_(xRight, yTop, 0).m_85950_(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), highlightColor.getAlpha()).m_5752_();

                graphics.m_280262_();
            }
        }
    }

    private void renderCursor(GuiGraphics graphics) {
        int startLine = getStartLine();
        int endLine = getEndLine();
        int[] cursorPos = lineColumnFromPos(m_94207_());

        if (cursorPos[0] >= startLine && cursorPos[0] <= endLine) {
            // At the very end of the value an underscore is drawn. Elsewhere the cursor is a
            // one-pixel bar from one pixel above the line top to nine pixels below it.
            if (m_94207_() == m_94155_().length()) {
                graphics.drawString(Minecraft.m_91087_().f_91062_, "_", xFromColumn(cursorPos[0], cursorPos[1]), yFromLine(cursorPos[0]), -1, true);
            } else {
                int cursorX = (int) xFromColumn(cursorPos[0], cursorPos[1]);
                int cursorY = (int) yFromLine(cursorPos[0]);
                graphics.m_280509_(cursorX, cursorY - 1, cursorX + 1, cursorY + 1 + 8, -3092272);
            }
        }
    }

    private float yFromLine(int line) {
        // Lines above the start line get a y above the text area, so callers check visibility
        // first.
        return m_252907_() + getBorderWidth() + getInnerTextBuffer() + (line - getStartLine()) * (FontSystem.textHeight() + getLineGap());
    }

    private float xFromColumn(int line, int column) {
        // Lines outside the list fall back to the box's left edge.
        if (line < 0 || line >= textAsList.size()) {
            return m_252754_();
        } else {
            String text = SharedConstants.m_136190_(getLine(line));
            // x is the text start plus the drawn width of the filtered line's first column
            // characters.
            return m_252754_() + getBorderWidth() + getInnerTextBuffer() + Minecraft.m_91087_().f_91062_.m_92895_(text.substring(0, Mth.m_14045_(column, 0, text.length())));
        }
    }

    @Override
    public void m_94192_(int pCursorPos) {
        super.m_94192_(pCursorPos);
        // Every cursor move, including those from the key and click handling here, scrolls so the
        // cursor line is visible.
        showCursor();
    }
    private void showCursor() {
        int[] cursorPos = lineColumnFromPos(m_94207_());
        int maxLinesShown = getMaxLinesShown();
        if (cursorPos[0] < getStartLine()) {
            // scrollToLine puts the given line at the bottom, so asking for line + shown - 1
            // leaves the cursor line at the top.
            scrollToLine(cursorPos[0] + maxLinesShown - 1);
        } else if (cursorPos[0] > getEndLine()) {
            scrollToLine(cursorPos[0]);
        }
    }

    @Override
    public boolean m_5534_(char pCodePoint, int pModifiers) {
        if (super.m_5534_(pCodePoint, pModifiers)) return true;
        return false;
    }

    @Override
    public boolean m_7933_(int pKeyCode, int pScanCode, int pModifiers) {
        // The superclass sees each key first. Only keys it does not consume reach the multi-line
        // handling below.
        if (super.m_7933_(pKeyCode, pScanCode, pModifiers)) return true;

        if(pKeyCode == GLFW.GLFW_KEY_ENTER) {
            // Enter is consumed even when the box is not editable, so it never falls through.
            if (isEditable) m_94164_(Character.toString('\n'));
            return true;
        }

        if (pKeyCode == GLFW.GLFW_KEY_DOWN) {
            int[] cursorPos = lineColumnFromPos(m_94207_());
            if (cursorPos[0] + 1 < textAsList.size()) {
                // Moves to the next line at the last column whose x is at or left of the cursor's
                // current x, keeping the horizontal position. On the last line the key is still
                // consumed.
                m_94192_(cursorPosFromLineColumn(cursorPos[0] + 1, getColumnAt(cursorPos[0] + 1, xFromColumn(cursorPos[0], cursorPos[1]))));
            }
            return true;
        } else if (pKeyCode == GLFW.GLFW_KEY_UP) {
            int[] cursorPos = lineColumnFromPos(m_94207_());
            if (cursorPos[0] > 0) {
                m_94192_(cursorPosFromLineColumn(cursorPos[0] - 1, getColumnAt(cursorPos[0] - 1, xFromColumn(cursorPos[0], cursorPos[1]))));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        // Captured on every click, before the focus check, so dragTextArea always measures from
        // here.
        lastMouseClick = new double[]{pMouseX, pMouseY};
        initialScrollAmount = scrollAmount;

        m_93692_(this.m_5953_(pMouseX, pMouseY));
        if (m_94213_() && isEditable) {
            if (!m_93696_()) {
                return false;
            } else {
                int line = getLineAt(((float) pMouseY));
                int column = getColumnAt(line, (float) pMouseX);
                m_94192_(cursorPosFromLineColumn(line, column));

                // Unless Screen.m_96638_ holds, the m_94208_ override moves highlightPos onto the
                // cursor, which clears the selection. Otherwise the old end stays and the click
                // extends the selection.
                if (!Screen.m_96638_()) {
                    m_94208_(this.m_94207_());
                }
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean m_6050_(double pMouseX, double pMouseY, double pAmount) {
        // Each wheel unit moves half a line. With 30 lines and 10 shown one line is 1/20, so an
        // amount of 1 lowers scrollAmount by 0.025. Positive amounts scroll toward the top.
        float scrollPerLine = 1F / (textAsList.size() - getMaxLinesShown());
        setScrollAmount(scrollAmount + -(float) pAmount * scrollPerLine * 0.5F);
        return true;
    }

    public boolean dragTextArea(double pMouseY) {
        // Dragging only scrolls when the click that started it was inside the widget.
        if(!m_5953_(lastMouseClick[0], lastMouseClick[1])) return false;
        double yMove = pMouseY - lastMouseClick[1];
        int scrollableHeight = f_93619_ - (getBorderWidth() * 2);
        // Pixel movement is divided by the thumb's travel and added to the fraction saved at click
        // time, so repeated calls do not pile up. With 49 pixels of travel, a 49-pixel drag goes
        // from top to bottom.
        float perc = (float) yMove / (scrollableHeight - getScrollbarHeight());
        setScrollAmount(initialScrollAmount + perc);
        return true;
    }

    private void scrollToLine(int line) {
        int firstHiddenLine = getMaxLinesShown();
        line = Mth.m_14045_(line, 0, textAsList.size() - 1);
        // Lines within the first screenful need no scrolling.
        if (line < firstHiddenLine) {
            scrollAmount = 0;
        } else {
            setScrollAmount(((float) (line - firstHiddenLine + 1)) / ((float) (textAsList.size() - firstHiddenLine)));

        }
    }

    public void m_94164_(String pText) {
        int start = m_94207_() < highlightPos ? m_94207_() : highlightPos;
        int end = m_94207_() < highlightPos ? highlightPos : m_94207_();
        // start - end is minus the selected length, so the text being replaced frees room.
        // Example: limit 10000, text 9998 and 3 characters selected leaves 5.
        int remaining = maxLength - m_94155_().length() - (start - end);
        String sub = filterText(pText);
        int length = sub.length();
        if (remaining < length) {
            sub = sub.substring(0, remaining);
            length = remaining;
        }

        String s = (new StringBuilder(m_94155_())).replace(start, end, sub).toString();
        // If the filter rejects the result, nothing changes, including the cursor.
        if (filter.test(s)) {
            m_94144_(s);
            m_94196_(start + length);
            showCursor();
            // Collapses the selection onto the cursor after insertion.
            this.m_94208_(m_94207_());
        }
    }

    private String filterText(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Newline is kept explicitly alongside characters passing SharedConstants.m_136188_,
            // so Enter can insert line breaks.
            if (c == '\n' || SharedConstants.m_136188_(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private String getLine(int index) {
        return textAsList.get(index);
    }

    private void onValueChanged(String text) {
        textAsList = testAsListSupplier.apply(text);
        if (wrapperTextArea.getResponder() != null) {
            wrapperTextArea.getResponder().accept(text);
        }
    }

    private int getScrollbarWidth() {
        return 6;
    }

    private int getBorderWidth() {
        return 1;
    }

    private int getInnerTextBuffer() {
        return 1;
    }

    private int getLineGap() {
        return 1;
    }

    private int getMaxLinesShown() {
        // Integer division, so a last line that only partly fits is not counted.
        return getTextBoxHeight() / (FontSystem.textHeight() + getLineGap());
    }

    private int getTextBoxHeight() {
        return f_93619_ - (getBorderWidth() + getInnerTextBuffer()) * 2;
    }

    public int getMaxLineWidth() {
        // Width left for text: each side loses border and padding, and the right side also loses
        // the scrollbar, i.e. width - 10.
        return m_5711_() - (getInnerTextBuffer() + getBorderWidth()) * 2 - getScrollbarWidth();
    }

    private int getStartLine() {
        int linesHidden = textAsList.size() - getMaxLinesShown();
        // When all lines fit, linesHidden is zero or negative and the start line is 0.
        return Math.max(0, (int) (linesHidden * scrollAmount));
    }

    private int getEndLine() {
        if (textAsList.isEmpty()) return 0;
        return Math.min(textAsList.size() - 1, getStartLine() + getMaxLinesShown() - 1);
    }

    public void setTestAsListSupplier(Function<String, List<String>> testAsListSupplier) {
        this.testAsListSupplier = testAsListSupplier;
    }

    @Override
    public void m_94208_(int highlightPos) {
        // highlightPos is kept within the value's length, while super receives the unclamped
        // argument.
        this.highlightPos = Mth.m_14045_(highlightPos, 0, this.m_94155_().length());
        super.m_94208_(highlightPos);
    }

    @Override
    public void m_94199_(int maxLength) {
        // Copies are kept because m_94164_ reads maxLength and filter directly.
        this.maxLength = maxLength;
        super.m_94199_(maxLength);
    }

    @Override
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
        super.m_94153_(filter);
    }

    /**
     * Walks the lines summing raw lengths; the first line whose end reaches the position owns it.
     * A position on a boundary therefore maps to the end of the earlier line: with lines of length
     * 3 and 2, position 3 gives (0, 3) and position 4 gives (1, 1). Columns leave out characters
     * dropped by SharedConstants.m_136190_. Non-positive positions, and positions past the last
     * line, give (0, 0).
     */
    private int[] lineColumnFromPos(int cursorPos) {
        if (cursorPos <= 0) return new int[]{0, 0};
        int[] result = new int[2];
        int currentPos = 0;
        for (int i = 0; i < textAsList.size(); i++) {
            String line = getLine(i);
            int oldPos = currentPos;
            currentPos += line.length();
            if (currentPos >= cursorPos) {
                String lineUpToCursor = line.substring(0, cursorPos - oldPos);
                int illegalCharAmount = lineUpToCursor.length() - SharedConstants.m_136190_(lineUpToCursor).length();
                result[0] = i;
                result[1] = cursorPos - oldPos - illegalCharAmount;
                break;
            }
        }
        return result;
    }

    private int cursorPosFromLineColumn(int line, int column) {
        if (textAsList.isEmpty() || line < 0) return 0;
        if (line >= textAsList.size()) return textAsList.size();
        int cursorPos = 0;
        for (int i = 0; i < textAsList.size(); i++) {
            int lineLength = getLine(i).length();
            if (i == line) {
                int illegalCharsInColumn = 0;
                char[] lineAsChars = getLine(i).toCharArray();
                // Counts characters at indices 0 through column that fail
                // SharedConstants.m_136188_ and adds them back. This turns a drawn column into a
                // raw offset within the line, bounded to the line length.
                for (int j = 0; j <= column && j < lineAsChars.length; j++) {
                    if (!SharedConstants.m_136188_(lineAsChars[j])) {
                        illegalCharsInColumn++;
                    }
                }
                return cursorPos + MathUtil.clamp(column + illegalCharsInColumn, 0, lineLength);
            } else {
                cursorPos += lineLength;
            }
        }
        return cursorPos;
    }

    private int getColumnAt(int line, float xValue) {
        if (line < 0 || textAsList.isEmpty()) return 0;
        int textLength = SharedConstants.m_136190_(textAsList.get(line)).length();
        if (line >= textAsList.size()) return textLength;
        // Returns the column just before the first one whose x passes xValue, i.e. the last column
        // starting at or left of it. Past the line's end it returns the filtered length.
        for (int i = 0; i <= textLength; i++) {
            float x = xFromColumn(line, i);
            if (x > xValue) {
                return Math.max(0, i - 1);
            }
        }
        return textLength;
    }

    private int getLineAt(float yValue) {
        if (textAsList.isEmpty()) return 0;
        // The number of whole line pitches below the first text row, plus the start line, gives
        // the line index.
        return (int) Mth.m_14036_(getStartLine() + (yValue - (m_252907_() + getBorderWidth() + getInnerTextBuffer())) / ((float) (getLineGap() + FontSystem.textHeight())), 0.0F, textAsList.size() - 1);
    }

    public boolean m_94222_() {
        return isEditable;
    }

    @Override
    public void m_94186_(boolean editable) {
        // This local copy is what the click, Enter and cursor-drawing code reads.
        isEditable = editable;
        super.m_94186_(editable);
    }

    public float getScrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(float scrollAmount) {
        this.scrollAmount = Mth.m_14036_(scrollAmount, 0.0F, 1.0F);
    }

    /**
     * Adds a colored highlight between two text positions.
     * @param isBackground selects the background blend mode for the highlight
     */
     public void addColorHighLight(int beginIndex, int endIndex, Color4f color, boolean isBackground) {
        // Positions are raw offsets into the value, and either order of begin and end is accepted.
        // Line and column are resolved at first draw.
        highlights.add(new Highlight(beginIndex, endIndex, color, isBackground));
    }

    public void clearColorHighlights() {
        highlights.clear();
    }

    public void removeColorHighLight(int beginIndex, int endIndex) {
        // Iterates over a copy so removing from the list is allowed. Every highlight with exactly
        // this pair is removed, and the pair must be given in the order it was added.
        for (Highlight hl : new ArrayList<>(highlights)) {
            if (hl.startIndex == beginIndex && hl.endIndex == endIndex) {
                highlights.remove(hl);
            }
        }
    }

}
