/*
 * Shows the edit canvas screen's elements as rows, filtered by the parent's element list state,
 * with an image preview or styled text plus the element's tag. refreshList rebuilds the rows from
 * the canvas. render draws the background, then a highlight for the row whose element is the
 * parent's selected element, then the rows. Each entry records during its own render whether it
 * was on screen. Because the highlight is drawn before the rows, it reads that flag as left by the
 * previous draw.
 */
package com.synotor.trafficsim.client.screen.canvas;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.lists.TSScreenList;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.canvas.TSImageCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TextCanvasElement;

public class CanvasElementList extends TSScreenList {
    private EditCanvasScreen parent;

    public CanvasElementList(EditCanvasScreen screen) {
        super(screen);
        this.parent = screen;
    }

    @Override
    public void refreshList() {
        // Clearing first means repeated refreshes replace the rows instead of appending
        // duplicates.
        clearEntries();

        for (TSCanvasElement element : parent.getCanvas().getElements()) {
            // State 0 shows only images, state 1 only text, any other state everything
            if (parent.getElementListState() == 0) {
                if (!(element instanceof TSImageCanvasElement)) {
                    continue;
                }
            } else if (parent.getElementListState() == 1 && !(element instanceof TextCanvasElement)) {
                continue;
            }
            addEntry(new CanvasElementListEntry(element));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderDefaultTransparentBackground(15, 15);
        // The predicate reads canRender before super.render updates it, so a row that was off
        // screen in the last frame is not highlighted even when selected.
        renderSelection(((entryIn, index) -> {
            CanvasElementListEntry entry = (CanvasElementListEntry) entryIn;
            return entry.canRender && entry.element == parent.getSelectedElement();
        }));
        super.render(mouseX, mouseY, partialTicks);
    }

    public final class CanvasElementListEntry extends WrapperScreenListEntry {
        private TSCanvasElement element;
        private boolean canRender;

        public CanvasElementListEntry(TSCanvasElement element) {
            this.element = element;
        }

        @Override
        public void render(int y, int x) {
            // Only render things currently on the screen
            if (!(CanvasElementList.this.getY0() + CanvasElementList.this.getHeight() >= y + CanvasElementList.this.getItemHeight() && y >= CanvasElementList.this.getY0())) {
                // A row is drawn only if it lies fully inside the list's vertical span. For
                // example, with y0 20, height 100 and item height 25, a row at y 95 fits because
                // 95 + 25 = 120, while a row at y 96 is skipped.
                canRender = false;
                return;
            }
            canRender = true;

            String renderText;
            // Image and unknown rows keep this default color and shadow. Only text rows replace
            // them with the element's own style.
            int textColor = -1;
            boolean shadow = true;

            if (element instanceof TSImageCanvasElement) {
                TSImageCanvasElement imageElement = (TSImageCanvasElement) element;
                TSImage image = imageElement.findTSImage(true);

                // A missing image, or one that fails to generate, shows placeholder text and no
                // preview.
                if (image == null || !image.tryGeneratingImage()) {
                    renderText = "IMAGE NOT FOUND";
                }
                else {
                    renderText = image.getTitle();
                    ImagePickerList.renderImageInList(CanvasElementList.this.parent, image, x, y, CanvasElementList.this.getRowWidth(), CanvasElementList.this.getItemHeight());
                }
            }
            else if (element instanceof TextCanvasElement) {
                TextCanvasElement textElement = (TextCanvasElement) element;
                renderText = textElement.getRawText();
                textColor = textElement.getTextColor().getRGBInt();
                shadow = textElement.hasShadow();
            }
            else {
                renderText = "NULL";
            }

            // The text is scaled to fit the row width minus one item height, for example 200 - 30
            // = 170. The same scale is reused for the tag line so both lines match.
            float textScale = TextProperties.scaleFrom(renderText, CanvasElementList.this.getRowWidth() - CanvasElementList.this.getItemHeight());
            FontSystem.drawString(CanvasElementList.this.parent, TextBuilder.of(renderText), TextProperties.of().shadow(shadow).scale(textScale).color(textColor), x + 2, y + 4);

            // The tag line sits 9 pixels below the title and is also capped to the same width.
            FontSystem.drawString(CanvasElementList.this.parent, TextBuilder.of("Tag: " + element.getTag()), TextProperties.of().maxWidth(CanvasElementList.this.getRowWidth() - CanvasElementList.this.getItemHeight()).scale(textScale).color(textColor), x + 2, y + 13);
        }

        public boolean isCanRender() {
            return canRender;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Any mouse button on a row hands its element to the parent and consumes the click.
            CanvasElementList.this.parent.clickCanvasElement(element);
            return true;
        }
    }
}
