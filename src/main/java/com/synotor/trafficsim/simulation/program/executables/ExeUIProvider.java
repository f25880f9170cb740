/*
 * Supplies immediate-mode widgets for program blocks: each element holds absolute screen bounds,
 * draws itself on every render call and reports through its boolean return whether it consumed a
 * click, key press or typed character. Text fields keep their text together with a cursor and a
 * highlight end, ordered so that cursor <= highlight <= length. Every edit goes through a single
 * insertion routine that enforces the length cap, strips forbidden characters and applies the
 * filter before the responder is notified. The outer provider keeps the list of currently shown
 * elements and offers hooks for creating and updating elements for a program block, which do
 * nothing in this class. It also has a helper that stacks centered messages at the top of a block.
 */
package com.synotor.trafficsim.simulation.program.executables;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.StringUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ExeUIProvider {

    /**
     * Texture sampled by renderDefaultBackground for the inner background of every element.
     */
    public static final WrapperResourceLocation ICONS_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/gui/program_icons.png");

    /**
     * Color in which text fields and text areas draw their current value.
     */
    public static final TextColor VALUE_COLOR = TextColor.GREEN;

    public static final int DEFAULT_ELEMENT_HEIGHT = 12;
    /**
     * Gap that addTopMessages leaves above the first message.
     */
    public static final int DEFAULT_ELEMENT_GAP = 2;

    /**
     * Base of all widgets: render draws the element on every call, and each input handler returns
     * true only when the element consumed the input. The handlers return false by default here, so
     * plain elements ignore input.
     */
    public static abstract class UIElement {

        /**
         * Absolute screen bounds: render and isMouseOver read x, y, width and height. The local
         * fields below are set separately through setLocalBounds and are what addTopMessages
         * reads.
         */
        public float x;
        public float y;
        public float width;
        public float height;
        public float localX;
        public float localY;
        public float localWidth;
        public float localHeight;

        protected final float borderWidth = 1.0f;

        /**
         * TextField sets this when it is clicked; none of the element handlers clears it, so it
         * only changes back through setSelected.
         */
        private boolean selected = false;

        public abstract void render(final WrapperScreen screen, final double mouseX, final double mouseY);

        public boolean onMouseClicked(final WrapperScreen screen, final double mouseX, final double mouseY, final int button) {
            return false;
        }

        public boolean onKeyPressed(final WrapperScreen screen, final int keyCode) {
            return false;
        }

        public boolean onCharTyped(final WrapperScreen screen, final char character, final int keyCode) {
            return false;
        }

        /**
         * Returns this so that calls can be chained; the local bounds are left untouched.
         */
        public UIElement setBounds(final float x, final float y, final float width, final float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;

            return this;
        }

        public UIElement setLocalBounds(final float localX, final float localY, final float localWidth, final float localHeight) {
            this.localX = localX;
            this.localY = localY;
            this.localWidth = localWidth;
            this.localHeight = localHeight;

            return this;
        }

        /**
         * Draws the textured inner background inset by one pixel on each side, so a quad drawn
         * first over the full bounds stays visible as a one-pixel frame. Hovering tints the
         * background dark green; otherwise it is drawn in opaque white, which leaves the texture
         * untinted.
         */
        protected final void renderDefaultBackground(final WrapperScreen screen, final double mouseX, final double mouseY) {
            final float u = 0.234375f;
            final float v = 0.0f;

            RenderSystem.QUADS.begin(screen, RenderMode.TEXTURE);
            RenderSystem.QUADS.draw(screen, RenderMode.TEXTURE, RenderProperties.of(this.isMouseOver(mouseX, mouseY) ? TSColors.DARK_GREEN : new Color4f(1.0f, 1.0f, 1.0f, 1.0f), ICONS_TEXTURE),
                              new Vertex(this.x + 1.0f, this.y + 1.0f, 0.0f).uv(u, v),
                              new Vertex(this.x + 1.0f, this.y + this.height - 1.0f, 0.0f).uv(u, v + 0.078125f),
                              new Vertex(this.x + this.width - 1.0f, this.y + this.height - 1.0f, 0.0f).uv(u + 0.078125f, v + 0.078125f),
                              new Vertex(this.x + this.width - 1.0f, this.y + 1.0f, 0.0f).uv(u + 0.078125f, v)
            );
            RenderSystem.QUADS.end(screen, RenderMode.TEXTURE);
        }

        /**
         * Edges count as inside: with x 10 and width 20, a mouse x of 10 and a mouse x of 30 both
         * hit.
         */
        public boolean isMouseOver(final double mouseX, final double mouseY) {
            return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setSelected(final boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * Plain text label with no input handling; it derives a text scale from the element width and
     * centers the text vertically.
     */
    public static class Message extends UIElement {

        public String text;
        public boolean centered;

        public Message(final String text, final boolean centered) {
            this.text = text;
            this.centered = centered;
        }

        @Override
        public void render(final WrapperScreen screen, final double mouseX, final double mouseY) {
            final float scale = TextProperties.scaleFrom(this.text, this.width);

            // When centered, x is the element's midpoint and the string is centered on that point;
            // otherwise the string starts at the left edge. Subtracting the scaled text height
            // from the element height and halving the rest centers the text vertically.
            FontSystem.drawString(screen,
                                  TextBuilder.of(this.text),
                                  TextProperties.of().centered(this.centered).scale(scale),
                                  this.centered ? this.x + this.width / 2 : this.x,
                                  this.y + (this.height - FontSystem.textHeight() * scale) / 2
            );
        }

    }

    /**
     * Clickable label that runs its action on a click anywhere inside its bounds.
     */
    public static class Button extends UIElement {

        public String text = "";
        public Runnable pressable;

        @Override
        public void render(final WrapperScreen screen, final double mouseX, final double mouseY) {
            RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
            // This white quad covers the full bounds and is partly covered by the inset
            // background, which leaves a one-pixel white frame.
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(TSColors.WHITE), new Vertex(this.x, this.y, 0.0f), new Vertex(this.x, this.y + this.height, 0.0f), new Vertex(this.x + this.width, this.y + this.height, 0.0f), new Vertex(this.x + this.width, this.y, 0.0f));
            RenderSystem.QUADS.end(screen, RenderMode.COLOR);

            this.renderDefaultBackground(screen, mouseX, mouseY);

            // Taking two pixels off the width keeps the text inside the frame.
            final float textScale = TextProperties.scaleFrom(this.text, this.width - 2.0f);

            FontSystem.drawString(screen, TextBuilder.of(this.text), TextProperties.of().centered(true).scale(textScale),
                                  this.x + this.width / 2,
                                  this.y + (this.height - FontSystem.textHeight() * textScale) / 2
            );
        }

        @Override
        public boolean onMouseClicked(final WrapperScreen screen, final double mouseX, final double mouseY, final int button) {
            // Without an action, the click returns false, just as a click that missed.
            if (this.isMouseOver(mouseX, mouseY) && this.pressable != null) {
                this.pressable.run();
                return true;
            }

            return false;
        }

        public Button setPressable(final Runnable pressable) {
            this.pressable = pressable;
            return this;
        }

    }

    /**
     * Steps through indices 0 to maxIndex. Clicks on the left or right edge zone page down or up,
     * and clicks in between hand the current index to pressable, or to onRemove when shift is held
     * and the button is not 0.
     */
    public static class ListButton extends UIElement {

        public String text = "";
        private int maxIndex; // minIndex is always 0
        public int index;

        /**
         * Both callbacks default to no-ops, so the click handler never needs a null check.
         */
        public Consumer<Integer> pressable = i -> {};
        public Consumer<Integer> onRemove = i -> {};

        /**
         * Width of each edge zone. Render sets it and isOverPageButton reads it, so hit tests
         * follow the size from the last rendered frame, and both zones are zero wide before the
         * first render.
         */
        private float pageIconsWidth;

        @Override
        public void render(final WrapperScreen screen, final double mouseX, final double mouseY) {
            RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(TSColors.WHITE), new Vertex(this.x, this.y, 0.0f), new Vertex(this.x, this.y + this.height, 0.0f), new Vertex(this.x + this.width, this.y + this.height, 0.0f), new Vertex(this.x + this.width, this.y, 0.0f));
            RenderSystem.QUADS.end(screen, RenderMode.COLOR);

            this.renderDefaultBackground(screen, mouseX, mouseY);

            // A quarter of the width is kept for the two page zones, an eighth on each side. With
            // width 80, each zone is 10 wide and the label may use 80 - 2 - 20 = 58.
            final float pageButtonSpace = this.width / 4;
            final int maxWidth = (int) (this.width - 2 - pageButtonSpace); // Leave space for the page buttons and the border

            final float textScale = TextProperties.scaleFrom(this.text, maxWidth);
            final float textY = this.y + (this.height - FontSystem.textHeight() * textScale) / 2;

            FontSystem.drawString(screen, TextBuilder.of(this.text), TextProperties.of().centered(true).scale(textScale),
                                  this.x + this.width / 2,
                                  textY
            );

            final float scalePageIcons = TextProperties.scaleFrom(">", (int) this.pageIconsWidth);
            final float textYPageIcons = this.y + (this.height - FontSystem.textHeight() * scalePageIcons) / 2;

            this.pageIconsWidth = pageButtonSpace / 2;

            // An arrow is drawn only when paging in its direction is possible, but the zones still
            // take clicks at the limits.
            if (this.index > 0) {
                FontSystem.drawString(screen, TextBuilder.of("<"), TextProperties.of().centered(true).scale(scalePageIcons).color(this.getPageButtonColor(true, mouseX, mouseY)),
                                      this.x + this.pageIconsWidth / 2,
                                      textYPageIcons
                );
            }
            if (this.index < this.maxIndex) {
                FontSystem.drawString(screen, TextBuilder.of(">"), TextProperties.of().centered(true).scale(scalePageIcons).color(this.getPageButtonColor(false, mouseX, mouseY)),
                                      this.x + this.width - this.pageIconsWidth / 2,
                                      textYPageIcons
                );
            }
        }

        private int getPageButtonColor(final boolean left, final double mouseX, final double mouseY) {
            return this.isOverPageButton(left, mouseX, mouseY) ? TSColors.EMERALD_GREEN.getRGBInt() : -1;
        }

        /**
         * The left zone runs from x to x + pageIconsWidth and the right zone from x + width -
         * pageIconsWidth to the right edge; both count only inside the element bounds.
         */
        private boolean isOverPageButton(final boolean left, final double mouseX, final double mouseY) {
            if (!this.isMouseOver(mouseX, mouseY)) {
                return false;
            }

            return left ? mouseX <= this.x + this.pageIconsWidth : mouseX >= this.x + this.width - pageIconsWidth;
        }

        @Override
        public boolean onMouseClicked(final WrapperScreen screen, final double mouseX, final double mouseY, final int button) {
            // Any click inside the bounds is consumed, including a page click that cannot move
            // below 0 or past maxIndex.
            if (!this.isMouseOver(mouseX, mouseY)) {
                return false;
            }

            if (this.isOverPageButton(true, mouseX, mouseY)) {
                if (this.index > 0) {
                    this.index--;
                }
            } else if (this.isOverPageButton(false, mouseX, mouseY)) {
                if (this.index < this.maxIndex) {
                    this.index++;
                }
            } else {
                // Shift together with a button other than 0 passes the current index to onRemove;
                // any other click passes it to pressable.
                if (screen.isShiftKeyPressed() && button != 0) {
                    this.onRemove.accept(this.index);
                } else {
                    this.pressable.accept(this.index);
                }
            }

            return true;
        }

        public ListButton setPressable(final Consumer<Integer> pressable) {
            this.pressable = pressable;
            return this;
        }

        public ListButton setOnRemove(final Consumer<Integer> onRemove) {
            this.onRemove = onRemove;
            return this;
        }

        /**
         * Pulls index down when it now exceeds maxIndex: with index 5 and maxIndex 3, the index
         * becomes 3.
         */
        public ListButton setMaxIndex(final int maxIndex) {
            this.maxIndex = maxIndex;

            if (this.index > maxIndex) {
                this.index = maxIndex;
            }

            return this;
        }

    }

    /**
     * Single-line editable field. The range from cursorPos to highlightPos is kept so that 0 <=
     * cursorPos <= highlightPos <= text length. Every edit goes through insertText, which enforces
     * the length limit, strips forbidden characters and applies the filter before calling the
     * responder.
     */
    public static class TextField extends UIElement {

        /**
         * Accepts any text that contains no semicolon; this is also the default filter.
         */
        public static final Predicate<String> LENIENT_STRING_FILTER = text -> !text.contains(";");

        /**
         * Parses the text when MathUtil.isInteger accepts it and otherwise keeps currentValue:
         * "42" with current value 7 gives 42, while "4x" gives 7.
         */
        public static int intFromText(final String text, final int currentValue) {
            if (MathUtil.isInteger(text)) { return Integer.parseInt(text); }

            return currentValue;
        }

        /**
         * Same fallback for decimals, using MathUtil.isDouble.
         */
        public static double doubleFromText(final String text, final double currentValue) {
            if (MathUtil.isDouble(text)) { return Double.parseDouble(text); }

            return currentValue;
        }

        private Predicate<String> filter = LENIENT_STRING_FILTER;
        private Consumer<String> responder;
        private String title = "";
        private String placeHolder = "";
        private String text = "";

        /**
         * Default cap on text length, enforced by insertText.
         */
        private int maxTextLength = 200;
        /**
         * Start of the highlighted range and the place where typing inserts text.
         */
        protected int cursorPos;
        /**
         * End of the highlighted range; it equals cursorPos when nothing is highlighted.
         */
        protected int highlightPos;
        /**
         * Shift state recorded by onKeyPressed; moveCursorTo reads it to decide whether to keep
         * the highlight.
         */
        private boolean shiftPressed;

        /** The field's box, green while selected, and the element's default background. */
        protected void renderBox(final WrapperScreen screen, final double mouseX, final double mouseY) {
            RenderSystem.QUADS.begin(screen, RenderMode.COLOR);
            RenderSystem.QUADS.draw(screen, RenderMode.COLOR, RenderProperties.of(this.isSelected() ? TSColors.DARK_GREEN : TSColors.WHITE),
                                    new Vertex(this.x, this.y, 0.0f),
                                    new Vertex(this.x, this.y + this.height, 0.0f),
                                    new Vertex(this.x + this.width, this.y + this.height, 0.0f),
                                    new Vertex(this.x + this.width, this.y, 0.0f)
            );
            RenderSystem.QUADS.end(screen, RenderMode.COLOR);

            this.renderDefaultBackground(screen, mouseX, mouseY);
        }

        @Override
        public void render(final WrapperScreen screen, final double mouseX, final double mouseY) {
            this.renderBox(screen, mouseX, mouseY);

            // Empty text shows the italic placeholder only while the field is not selected.
            // Non-empty text shows the value in VALUE_COLOR, followed by the title in white
            // italic.
            String textToRender = "";

            if (this.text.isEmpty()) {
                if (!this.isSelected() && !this.placeHolder.isEmpty()) { textToRender = TextBuilder.of(TextColor.ITALIC).text(this.placeHolder).toMCString(); }
            } else {
                textToRender = TextBuilder.of(VALUE_COLOR).text(this.text + " ").color(TextColor.WHITE).color(TextColor.ITALIC).text(this.title).toMCString();
            }

            // The scale is derived from the whole string, value and title together, and from the
            // width minus two pixels.
            final float textScale = TextProperties.scaleFrom(textToRender, (int) (this.width - 2.0f));
            final float textX = this.x + 1.0f;
            final float textY = this.y + (this.height - FontSystem.textHeight() * textScale) / 2;

            FontSystem.drawString(screen, TextBuilder.of(textToRender), TextProperties.of().scale(textScale), textX, textY);

            // Draw highlighting rectangle
            if (this.isSelected()) {
                // The highlight starts after the scaled width of the text before the cursor and is
                // as wide as the highlighted text. With nothing highlighted, the rectangle has
                // zero width and only marks where the cursor sits.
                final float selStartX = textX + FontSystem.textWidth(this.text.substring(0, this.cursorPos)) * textScale;
                final float selStartY = textY;
                final float selWidth = FontSystem.textWidth(this.getHighlightedText()) * textScale;
                final float selHeight = FontSystem.textHeight() * textScale;

                RenderSystem.QUADS.begin(screen, RenderMode.TRANSPARENT_COLOR);
                RenderSystem.QUADS.draw(screen, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(TSColors.WHITE.withAlpha(0.5f)),
                                        new Vertex(selStartX, selStartY, 0.0f),
                                        new Vertex(selStartX, selStartY + selHeight, 0.0f),
                                        new Vertex(selStartX + selWidth, selStartY + selHeight, 0.0f),
                                        new Vertex(selStartX + selWidth, selStartY, 0.0f)
                );
                RenderSystem.QUADS.end(screen, RenderMode.TRANSPARENT_COLOR);

                // Draw the cursor
                if (OnClientTick.isInInterval(10)) {
                    // An underscore marks a cursor at the end of the text; a bar marks a cursor
                    // inside it.
                    final char cursorChar = this.cursorPos == this.text.length() ? '_' : '|';

                    FontSystem.drawString(screen, TextBuilder.of("" + cursorChar), TextProperties.of().scale(textScale).color(0xFFC54245), selStartX, selStartY);
                }
            }
        }

        @Override
        public boolean onMouseClicked(final WrapperScreen screen, final double mouseX, final double mouseY, final int button) {
            if (!this.isMouseOver(mouseX, mouseY)) {
                return false;
            }

            // Clicking an unselected field puts the cursor at the end, because Integer.MAX_VALUE
            // is clamped to the text length. A click on a field that is already selected leaves
            // the cursor where it is.
            if (!this.isSelected()) {
                this.moveCursorTo(Integer.MAX_VALUE);
            }

            this.setSelected(true);

            return true;
        }

        @Override
        public boolean onKeyPressed(final WrapperScreen screen, final int keyCode) {
            if (!this.isSelected()) {
                return false;
            }

            // Shift is recorded before the key is handled, so the arrow moves below can extend the
            // highlight.
            this.shiftPressed = screen.isShiftKeyPressed();

            // Select all
            if (screen.isSelectAll(keyCode)) {
                // The cursor goes to 0 and the highlight is clamped to the length, so the whole
                // text becomes highlighted.
                this.setCursorPosition(0);
                this.setHighlightPos(Integer.MAX_VALUE);
            }
            // Copy
            else if (screen.isCopy(keyCode)) {
                screen.setClipboard(this.getHighlightedText());
            }
            // Paste
            else if (screen.isPaste(keyCode)) {
                // Pasted text replaces the highlight and is cut to the remaining space inside
                // insertText.
                this.insertText(screen.getClipboard());
            }
            // Cut
            else if (screen.isCut(keyCode)) {
                screen.setClipboard(this.getHighlightedText());
                // Inserting nothing deletes the highlighted range, which the clipboard now holds.
                this.insertText("");
            }
            // Backspace
            else if (keyCode == 259) {
                this.removeText();
            }
            // Right arrow
            else if (keyCode == 262) {
                this.moveCursorTo(this.cursorPos + 1);
            }
            // Left arrow
            else if (keyCode == 263) {
                this.moveCursorTo(this.cursorPos - 1);
            }

            // While the field is selected, every key is consumed, including keys not handled
            // above.
            return true;
        }

        @Override
        public boolean onCharTyped(final WrapperScreen screen, final char character, final int keyCode) {
            if (!this.isSelected()) {
                return false;
            }

            // Each typed character goes through insertText, so a character that would make the
            // text fail the filter is dropped.
            this.insertText(String.valueOf(character));

            return true;
        }

        private String getHighlightedText() {
            // Relies on cursorPos <= highlightPos; the result is empty when the two are equal.
            return this.text.substring(this.cursorPos, this.highlightPos);
        }

        /**
         * Without shift, the highlight collapses onto the new cursor. With shift, highlightPos is
         * kept, but never left of the cursor.
         */
        private void moveCursorTo(final int index) {
            this.setCursorPosition(index);

            // Example with shift: text "abcdef", cursor 2 and highlight 4; the left arrow moves
            // the cursor to 1 and keeps 4, which highlights "bcd". Moving the cursor right past
            // the highlight end pulls highlightPos up to the cursor.
            if (!this.shiftPressed) {
                this.setHighlightPos(this.cursorPos); // Remove highlighting
            } else {
                this.setHighlightPos(this.highlightPos);
            }
        }

        private void setHighlightPos(final int highlightPos) {
            // The lower bound is the cursor, so whenever both positions change, the cursor must be
            // set first.
            this.highlightPos = MathUtil.clamp(highlightPos, this.cursorPos, this.text.length());
        }

        private void setCursorPosition(final int cursorPos) {
            this.cursorPos = MathUtil.clamp(cursorPos, 0, this.text.length());
        }

        private void removeText() {
            if (!this.text.isEmpty()) {
                // With nothing highlighted, backspace first widens the range by one character to
                // the left. For text "abc" with cursor and highlight at 3, this gives cursor 2 and
                // highlight 3, and insertText then removes "c".
                if (this.cursorPos == this.highlightPos) {
                    if (this.cursorPos == 0) {
                        // Did not remove any text.
                        return;
                    }

                    this.setCursorPosition(this.cursorPos - 1);
                }

                // The deletion is an empty insertion; if the filter rejects the result, the text
                // stays as it was and the cursor moves back.
                if (!this.insertText("")) {
                    // Re-set cursor position if no text was inserted.
                    this.setCursorPosition(this.cursorPos + 1);
                }
            }
        }

        private boolean insertText(String text) {
            final StringBuilder builder = new StringBuilder(this.text);
            final int currentLength = this.text.length();
            // Highlighted characters count as free space because they get replaced. With limit
            // 200, text length 198 and 3 characters highlighted, up to 5 characters fit, and
            // anything longer is cut.
            final int spaceLeft = Math.max(0, this.maxTextLength - currentLength + Math.abs(this.cursorPos - this.highlightPos));

            String toAdd = text.length() > spaceLeft ? text.substring(0, spaceLeft) : text;
            // Forbidden characters are removed after trimming, so the inserted text can end up
            // shorter than the space left.
            toAdd = WrapperScreen.removeForbiddenCharacters(toAdd);

            // A cursor at the end means nothing is highlighted, because highlightPos cannot exceed
            // the length.
            if (this.cursorPos == currentLength) {
                // Append new text at end.
                builder.append(toAdd);
            } else {
                // Replace any highlighted text with new text inserted at cursor pos.
                builder.replace(this.cursorPos, this.highlightPos, toAdd);
            }

            final String newText = builder.toString();

            // A rejected result leaves the text, cursor and highlight unchanged and skips the
            // responder; a null filter accepts everything.
            if (this.filter != null && !this.filter.test(newText)) {
                return false;
            }

            this.text = newText;

            // Adjust cursor - new cursor pos = current cursor pos + newly added text length
            this.setCursorPosition(this.cursorPos + toAdd.length());
            this.setHighlightPos(this.cursorPos); // Remove highlighting

            // The responder gets the full new text after every accepted edit, deletions included.
            if (this.responder != null) {
                this.responder.accept(this.text);
            }

            return true;
        }

        public TextField setText(final String text) {
            this.text = text;

            // Re-clamps the cursor and then the highlight to the new text, so both stay valid when
            // the text gets shorter. The responder is not called.
            this.setCursorPosition(this.cursorPos);
            this.setHighlightPos(this.highlightPos);

            return this;
        }

        public String getText() {
            return this.text;
        }

        public TextField setPlaceHolder(final String placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public TextField setTitle(final String title) {
            this.title = title;
            return this;
        }

        public TextField setFilter(final Predicate<String> filter) {
            this.filter = filter;
            return this;
        }

        public TextField setResponder(final Consumer<String> responder) {
            this.responder = responder;
            return this;
        }

        /**
         * Only later insertions are limited; text that is already longer, or that is set through
         * setText, is not cut.
         */
        public TextField setMaxTextLength(final int maxTextLength) {
            this.maxTextLength = maxTextLength;
            return this;
        }

    }

    /**
     * A text field whose text wraps at the element's width over as many rows as fit its height.
     * Editing works as in TextField.
     */
    public static class TextArea extends TextField {

        @Override
        public void render(final WrapperScreen screen, final double mouseX, final double mouseY) {
            // Shares the box with TextField but draws its value at scale 1, without title,
            // placeholder or highlight. There is one row per line height, starting one pixel below
            // the top.
            this.renderBox(screen, mouseX, mouseY);

            final float textX = this.x + 1.0f;
            final int rowHeight = FontSystem.textHeight();
            // Every character lands in one row, so the row lengths add up to the text length and
            // the cursor can be found by counting through them.
            final List<String> rows = StringUtil.splitStringKeepAllCharsKeepWords(this.getText(), FontSystem::textWidth, this.width - 2.0f);
            // Empty text still yields one row, so the cursor can still be drawn.
            if (rows.isEmpty()) {
                rows.add("");
            }

            int rowStart = 0;
            for (int i = 0; i < rows.size(); i++) {
                final float rowY = this.y + 1.0f + i * rowHeight;
                // Rows that would reach past the bottom edge are not drawn.
                if (rowY + rowHeight > this.y + this.height) {
                    break;
                }

                final String row = rows.get(i);
                FontSystem.drawString(screen, TextBuilder.of(VALUE_COLOR).text(row), TextProperties.of().scale(1.0f), textX, rowY);

                // The cursor belongs to the row it falls in; at a row boundary it stays at the end
                // of the earlier row only when that row is the last one.
                final boolean cursorInRow = this.cursorPos >= rowStart && (this.cursorPos < rowStart + row.length() || i == rows.size() - 1);
                if (this.isSelected() && cursorInRow && OnClientTick.isInInterval(10)) {
                    final char cursorChar = this.cursorPos == this.getText().length() ? '_' : '|';
                    // Example: with rows "ab" and "cd", cursor 2 is drawn at the start of "cd",
                    // and cursor 4 is drawn after "cd" because that is the last row.
                    final float cursorX = textX + FontSystem.textWidth(row.substring(0, this.cursorPos - rowStart));

                    FontSystem.drawString(screen, TextBuilder.of("" + cursorChar), TextProperties.of().scale(1.0f).color(0xFFC54245), cursorX, rowY);
                }

                // Rows cut off by the height leave the loop before this point, so a cursor inside
                // them is not drawn.
                rowStart += row.length();
            }
        }

    }

    /**
     * What a UI element made of an input: whether it used the input, and whether the block's data
     * changed through it.
     */
    public static class UIInteractionResult {

        private final boolean success;
        private final boolean changesMade;

        public UIInteractionResult(final boolean success, final boolean changesMade) {
            this.success = success;
            this.changesMade = changesMade;
        }

        public boolean isSuccess() {
            return this.success;
        }

        public boolean isChangesMade() {
            return this.changesMade;
        }

    }

    /**
     * Elements currently shown, as last handed in through setCurrentUIElements; the getters index
     * into this list.
     */
    protected List<UIElement> currentUIElements = new ArrayList<>();

    /**
     * Both hooks do nothing in this class.
     */
    public void updateUI(final ProgramBlock programBlock, final List<UIElement> uiElements) {}

    public void createUIElements(final ProgramBlock programBlock, final List<UIElement> uiElements) {}

    /**
     * Throws ClassCastException when the element at that index is not a ListButton, and
     * IndexOutOfBoundsException when the index lies outside the list.
     */
    public int getListButtonIndex(final int elementIndex) {
        return ((ListButton) this.currentUIElements.get(elementIndex)).index;
    }

    public UIElement getCurrentUIElement(final int index) {
        return this.currentUIElements.get(index);
    }

    /**
     * Keeps the given list itself, so later changes to that list are seen by the getters.
     */
    public void setCurrentUIElements(final List<UIElement> currentUIElements) {
        this.currentUIElements = currentUIElements;
    }

    /**
     * Stacks one centered message per string at full block width and height 8, starting at y 2,
     * and returns the next free y plus 4 extra pixels. Two messages sit at 2 and 10, and the
     * result is 22. Only local bounds are set.
     */
    protected final int addTopMessages(final List<String> messages, final ProgramBlock programBlock, final List<UIElement> uiElements) {
        int curY = DEFAULT_ELEMENT_GAP;

        for (final String infoMessage : messages) {
            final UIElement message = new ExeUIProvider.Message(infoMessage, true).setLocalBounds(0, curY, programBlock.getWidth(), 8);
            uiElements.add(message);

            curY += message.localHeight;
        }
        curY += 4;

        return curY;
    }

}
