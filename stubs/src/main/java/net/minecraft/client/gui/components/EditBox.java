// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.EditBox); not the real game class.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A one-line text field with the game's editing model: typed characters go through insertText
 * (filter, max length, selection replaced), a cursor and a highlight (selection) position, word and
 * character deletion, clipboard keys, a responder told of every change.
 */
public class EditBox extends AbstractWidget implements Renderable {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int frame;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private boolean shiftPressed;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 14737632;
    private int textColorUneditable = 7368816;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, @Nullable EditBox editBox, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (editBox != null) {
            this.m_94144_(editBox.m_94155_());
        }
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** tick */
    public void m_94120_() {
        ++this.frame;
    }

    /** setValue: refused by the filter, or cut to the max length; the cursor goes to the end */
    public void m_94144_(String text) {
        if (this.filter.test(text)) {
            if (text.length() > this.maxLength) {
                this.value = text.substring(0, this.maxLength);
            } else {
                this.value = text;
            }
            this.m_94201_();
            this.m_94208_(this.cursorPos);
            this.onValueChange(text);
        }
    }

    /** getValue */
    public String m_94155_() {
        return this.value;
    }

    /** getHighlighted */
    public String m_94173_() {
        int start = Math.min(this.cursorPos, this.highlightPos);
        int end = Math.max(this.cursorPos, this.highlightPos);
        return this.value.substring(start, end);
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** insertText: replaces the selection with the filtered text, as far as the max length allows */
    public void m_94164_(String textToWrite) {
        int start = Math.min(this.cursorPos, this.highlightPos);
        int end = Math.max(this.cursorPos, this.highlightPos);
        int room = this.maxLength - this.value.length() - (start - end);
        String text = SharedConstants.m_136190_(textToWrite);
        int length = text.length();
        if (room < length) {
            text = text.substring(0, room);
            length = room;
        }
        String newValue = new StringBuilder(this.value).replace(start, end, text).toString();
        if (this.filter.test(newValue)) {
            this.value = newValue;
            this.m_94196_(start + length);
            this.m_94208_(this.cursorPos);
            this.onValueChange(this.value);
        }
    }

    private void onValueChange(String newText) {
        if (this.responder != null) {
            this.responder.accept(newText);
        }
    }

    private void deleteText(int count) {
        if (Screen.m_96637_()) {
            this.m_94176_(count);
        } else {
            this.m_94180_(count);
        }
    }

    /** deleteWords */
    public void m_94176_(int num) {
        if (!this.value.isEmpty()) {
            if (this.highlightPos != this.cursorPos) {
                this.m_94164_("");
            } else {
                this.m_94180_(this.m_94184_(num) - this.cursorPos);
            }
        }
    }

    /** deleteChars */
    public void m_94180_(int num) {
        if (!this.value.isEmpty()) {
            if (this.highlightPos != this.cursorPos) {
                this.m_94164_("");
            } else {
                int target = this.getCursorPos(num);
                int start = Math.min(target, this.cursorPos);
                int end = Math.max(target, this.cursorPos);
                if (start != end) {
                    String newValue = new StringBuilder(this.value).delete(start, end).toString();
                    if (this.filter.test(newValue)) {
                        this.value = newValue;
                        this.m_94192_(start);
                    }
                }
            }
        }
    }

    /** getWordPosition */
    public int m_94184_(int numWords) {
        return this.getWordPosition(numWords, this.m_94207_());
    }

    private int getWordPosition(int numWords, int pos) {
        return this.getWordPosition(numWords, pos, true);
    }

    private int getWordPosition(int numWords, int pos, boolean skipWs) {
        int i = pos;
        boolean backwards = numWords < 0;
        int count = Math.abs(numWords);
        for (int k = 0; k < count; ++k) {
            if (!backwards) {
                int length = this.value.length();
                i = this.value.indexOf(32, i);
                if (i == -1) {
                    i = length;
                } else {
                    while (skipWs && i < length && this.value.charAt(i) == ' ') {
                        ++i;
                    }
                }
            } else {
                while (skipWs && i > 0 && this.value.charAt(i - 1) == ' ') {
                    --i;
                }
                while (i > 0 && this.value.charAt(i - 1) != ' ') {
                    --i;
                }
            }
        }
        return i;
    }

    /** moveCursor */
    public void m_94188_(int delta) {
        this.m_94192_(this.getCursorPos(delta));
    }

    private int getCursorPos(int delta) {
        int pos = this.cursorPos;
        if (delta > 0) {
            for (int i = 0; i < delta && pos < this.value.length(); i++) {
                pos = this.value.offsetByCodePoints(pos, 1);
            }
        } else {
            for (int i = 0; i > delta && pos > 0; i--) {
                pos = this.value.offsetByCodePoints(pos, -1);
            }
        }
        return pos;
    }

    /** moveCursorTo: the highlight follows unless shift is held; the responder is told */
    public void m_94192_(int pos) {
        this.m_94196_(pos);
        if (!this.shiftPressed) {
            this.m_94208_(this.cursorPos);
        }
        this.onValueChange(this.value);
    }

    /** setCursorPosition */
    public void m_94196_(int pos) {
        this.cursorPos = Mth.m_14045_(pos, 0, this.value.length());
    }

    /** moveCursorToStart */
    public void m_94198_() {
        this.m_94192_(0);
    }

    /** moveCursorToEnd */
    public void m_94201_() {
        this.m_94192_(this.value.length());
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!this.m_94204_()) {
            return false;
        }
        this.shiftPressed = Screen.m_96638_();
        if (Screen.m_96634_(keyCode)) {
            this.m_94201_();
            this.m_94208_(0);
            return true;
        } else if (Screen.m_96632_(keyCode)) {
            Minecraft.m_91087_().f_91068_.m_90911_(this.m_94173_());
            return true;
        } else if (Screen.m_96630_(keyCode)) {
            if (this.isEditable) {
                this.m_94164_(Minecraft.m_91087_().f_91068_.m_90876_());
            }
            return true;
        } else if (Screen.m_96628_(keyCode)) {
            Minecraft.m_91087_().f_91068_.m_90911_(this.m_94173_());
            if (this.isEditable) {
                this.m_94164_("");
            }
            return true;
        } else {
            switch (keyCode) {
                case 259:
                    if (this.isEditable) {
                        this.shiftPressed = false;
                        this.deleteText(-1);
                        this.shiftPressed = Screen.m_96638_();
                    }
                    return true;
                case 261:
                    if (this.isEditable) {
                        this.shiftPressed = false;
                        this.deleteText(1);
                        this.shiftPressed = Screen.m_96638_();
                    }
                    return true;
                case 262:
                    if (Screen.m_96637_()) {
                        this.m_94192_(this.m_94184_(1));
                    } else {
                        this.m_94188_(1);
                    }
                    return true;
                case 263:
                    if (Screen.m_96637_()) {
                        this.m_94192_(this.m_94184_(-1));
                    } else {
                        this.m_94188_(-1);
                    }
                    return true;
                case 268:
                    this.m_94198_();
                    return true;
                case 269:
                    this.m_94201_();
                    return true;
                default:
                    return false;
            }
        }
    }

    /** canConsumeInput: visible, focused and editable */
    public boolean m_94204_() {
        return this.m_94213_() && this.m_93696_() && this.isEditable;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!this.m_94204_()) {
            return false;
        } else if (SharedConstants.m_136188_(codePoint)) {
            if (this.isEditable) {
                this.m_94164_(Character.toString(codePoint));
            }
            return true;
        } else {
            return false;
        }
    }

    /** onClick: the cursor goes to the clicked character */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        int x = Mth.m_14107_(mouseX) - this.m_252754_();
        if (this.bordered) {
            x -= 4;
        }
        String shown = this.font.m_92834_(this.value.substring(this.displayPos), this.m_94210_());
        this.m_94192_(this.font.m_92834_(shown, x).length() + this.displayPos);
    }

    /** renderWidget: the shown part of the value, and the cursor at the end as "_" */
    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A bordered box in the game first gets a filled frame (white when focused, grey
        // otherwise) and a black background behind the text; this stub draws neither, only the
        // text.
        if (!this.m_94213_()) {
            return;
        }
        int color = this.isEditable ? this.textColor : this.textColorUneditable;
        // The game also paints a highlight over the selected range between cursorPos and
        // highlightPos; nothing here draws it, so a selection shows only through getHighlighted
        // and the edits that replace it.
        int cursorOffset = this.cursorPos - this.displayPos;
        String shown = this.font.m_92834_(this.value.substring(this.displayPos), this.m_94210_());
        boolean cursorInView = cursorOffset >= 0 && cursorOffset <= shown.length();
        boolean cursorVisible = this.m_93696_() && this.frame / 6 % 2 == 0 && cursorInView;
        int textX = this.bordered ? this.m_252754_() + 4 : this.m_252754_();
        int textY = this.bordered ? this.m_252907_() + (this.f_93619_ - 8) / 2 : this.m_252907_();
        int endX = textX;
        if (!shown.isEmpty()) {
            String beforeCursor = cursorInView ? shown.substring(0, cursorOffset) : shown;
            endX = guiGraphics.drawString(this.font, beforeCursor, (float) textX, (float) textY, color, true);
        }
        boolean cursorInsideText = this.cursorPos < this.value.length() || this.value.length() >= this.maxLength;
        int cursorX = endX;
        if (!cursorInView) {
            cursorX = cursorOffset > 0 ? textX + this.f_93618_ : textX;
        } else if (cursorInsideText) {
            cursorX = endX - 1;
            --endX;
        }
        if (!shown.isEmpty() && cursorInView && cursorOffset < shown.length()) {
            guiGraphics.drawString(this.font, shown.substring(cursorOffset), (float) endX, (float) textY, color, true);
        }
        // When the cursor sits inside the text or the value is at its max length, the game draws a
        // thin vertical bar at cursorX while it blinks; this stub draws no cursor at all in that
        // case.
        if (cursorVisible && !cursorInsideText) {
            guiGraphics.drawString(this.font, "_", (float) cursorX, (float) textY, color, true);
        }
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        this.maxLength = length;
        if (this.value.length() > length) {
            this.value = this.value.substring(0, length);
            this.onValueChange(this.value);
        }
    }

    /** getCursorPosition */
    public int m_94207_() {
        return this.cursorPos;
    }

    @Override
    public void m_93692_(boolean focused) {
        if (this.canLoseFocus || focused) {
            super.m_93692_(focused);
            if (focused) {
                this.frame = 0;
            }
        }
    }

    /** getInnerWidth */
    public int m_94210_() {
        return this.bordered ? this.f_93618_ - 8 : this.f_93618_;
    }

    /** setHighlightPos: also scrolls the shown part so the highlight end stays in view */
    public void m_94208_(int pos) {
        int length = this.value.length();
        this.highlightPos = Mth.m_14045_(pos, 0, length);
        if (this.font != null) {
            if (this.displayPos > length) {
                this.displayPos = length;
            }
            int innerWidth = this.m_94210_();
            String shown = this.font.m_92834_(this.value.substring(this.displayPos), innerWidth);
            int shownEnd = shown.length() + this.displayPos;
            if (this.highlightPos == this.displayPos) {
                this.displayPos -= this.font.m_92837_(this.value, innerWidth, true).length();
            }
            if (this.highlightPos > shownEnd) {
                this.displayPos += this.highlightPos - shownEnd;
            } else if (this.highlightPos <= this.displayPos) {
                this.displayPos -= this.displayPos - this.highlightPos;
            }
            this.displayPos = Mth.m_14045_(this.displayPos, 0, length);
        }
    }

    /** setEditable */
    public void m_94186_(boolean enabled) {
        this.isEditable = enabled;
    }

    /** isVisible */
    public boolean m_94213_() {
        return this.f_93624_;
    }
}
