/*
 * Shows the picker's image ids as a scrollable list of rows, each drawing the image's title, size,
 * type details and a thumbnail. The list takes ids from the owning screen's supplier, keeps those
 * that pass the search prefixes and the screen's filter context, sorts them by title, and makes
 * one entry per id. Each entry looks up its image through the screen every time it draws and
 * records whether it was drawn inside the list bounds. Entries pass clicks back to the screen,
 * which owns the selection that the highlight reads.
 */
package com.synotor.trafficsim.client.screen.canvas;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.screen.lists.FilterableList;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.List;
import java.util.Map;

public class ImagePickerList extends FilterableList<String> {

    private TSImagePickerScreen parent;

    public ImagePickerList(TSImagePickerScreen parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void refreshList() {
        clearEntries();
        // Sorts by title, with ids that resolve to no image placed after resolved ones: a missing
        // id1 against a found id2 returns 1, so id1 moves later, and two missing ids compare
        // equal.
        List<String> filteredList = filterList(parent.getSearchText(), parent.getImageListSupplier().get(), (id1, id2) -> {
            TSImage i1 = parent.findImage(id1);
            TSImage i2 = parent.findImage(id2);
            if (i1 != null && i2 != null) return i1.getTitle().compareTo(i2.getTitle());
            if (i1 == null) return i2 == null ? 0 : 1;
            return -1;
        });
        for (String i : filteredList) {
            addEntry(new ImagePickerListEntry(i));
        }
    }

    @Override
    public boolean doPrefixesApply(Map<String, String> prefixMap, Object imageId) {
        // An id with no image is kept (returns true), so its row shows the red not-found text
        // instead of disappearing.
        TSImage image = parent.findImage(imageId.toString());
        if (image == null) return true;

        if (!parent.getFilterContext().applies(image)) return false;

        if (prefixMap.containsKey("text")) {
            if (!image.getTitle().toLowerCase().contains(prefixMap.get("text").toLowerCase())) {
                return false;
            }
        }
        // The "custom" prefix keeps only custom images and, like "text", matches its value against
        // the title while ignoring case.
        if (prefixMap.containsKey("custom")) {
            if (!(image instanceof TSCustomImage)) return false;
            if (!image.getTitle().toLowerCase().contains(prefixMap.get("custom").toLowerCase())) {
                return false;
            }
        }

        // The resolved image, not the id string, is passed on to the base checks.
        return super.doPrefixesApply(prefixMap, image);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        renderDefaultBackground();
        // canRender holds the value from the entry's last render call, so a selected row outside
        // the visible area is not highlighted.
        renderSelection((e, c) -> {
            ImagePickerListEntry entry = (ImagePickerListEntry) e;
            return entry.canRender && entry.imageId.equals(parent.getSelectedImage());
        });
        super.render(mouseX, mouseY, partialTicks);
    }

    /**
     * Fits the image, keeping its aspect ratio, into a square of itemHeight minus 8 at the row's
     * right edge, and centres the shorter side. With itemHeight 45 and a 200x100 image, the square
     * is 37, the width is 37 (ratio 2 clamped to 1) and the height is 37 * 0.5 = 18.5, so minY = y
     * + 4 + 9.25. The quad maps the whole texture, and begin, draw and end must run in that order.
     */
    public static void renderImageInList(WrapperScreen parent, TSImage image, int x, int y, int rowWidth, int itemHeight) {
        float padding = 4F;
        float maxImageSize = itemHeight - (padding * 2F);
        float imgWidthScaled = maxImageSize * MathUtil.clamp((float) image.getImageWidth() / (float) image.getImageHeight(), 0F, 1F);
        float imgHeightScaled = maxImageSize * MathUtil.clamp((float) image.getImageHeight() / (float) image.getImageWidth(), 0F, 1F);
        float minX = x + rowWidth - padding - maxImageSize + ((maxImageSize - imgWidthScaled) / 2f) - 3;
        float minY = y + padding + ((maxImageSize - imgHeightScaled) / 2f);
        RenderSystem.QUADS.begin(parent, RenderMode.TEXTURE);
        RenderSystem.QUADS.draw(parent, RenderMode.TEXTURE, RenderProperties.of()
                        .texture(image.getImageLocation()),
                new Vertex(minX, minY, 0).uv(0, 0),
                new Vertex(minX, minY + imgHeightScaled, 0).uv(0, 1),
                new Vertex(minX + imgWidthScaled, minY + imgHeightScaled, 0).uv(1, 1),
                new Vertex(minX + imgWidthScaled, minY, 0).uv(1, 0));
        RenderSystem.QUADS.end(parent, RenderMode.TEXTURE);
    }

    public final class ImagePickerListEntry extends WrapperScreenListEntry {

        private final String imageId;
        private boolean canRender;

        public ImagePickerListEntry(String imageId) {
            this.imageId = imageId;
        }

        @Override
        public void render(int y, int x) {
            // A row is skipped whole if its bottom would pass the list's bottom edge or its top
            // sits above the list's top edge, so partly visible rows are not drawn.
            if (ImagePickerList.this.getY0() + ImagePickerList.this.getHeight() < y + ImagePickerList.this.getItemHeight()
                    || y < ImagePickerList.this.getY0()) {
                canRender = false;
                return;
            }
            canRender = true;
            TSImage image = parent.findImage(imageId);

            if (image == null) {
                FontSystem.drawString(parent, TextBuilder.of(TextColor.RED).text("IMAGE NOT FOUND"),
                        TextProperties.of(), x + 2, y + 4);
                return;
            }

            String renderText = TextBuilder.of(image.getTitle()).color(TextColor.ITALIC)
                    .text(" (" + image.getImageWidth() + " x " + image.getImageHeight() + ")")
                    .toMCString();
            // Shrinks the title line to fit the row width minus 15.
            float textScale = TextProperties.scaleFrom(renderText, ImagePickerList.this.getRowWidth() - 15);
            FontSystem.drawString(parent, TextBuilder.of(renderText), TextProperties.of().scale(textScale),
                    x + 2, y + 4);

            // Custom and fixed images get different detail lines at fixed offsets. Any other
            // TSImage type shows only the title line.
            if (image instanceof TSCustomImage customImage) {
                FontSystem.drawString(parent, TextBuilder.of("Id: " + customImage.getId()), TextProperties.of(),
                        x + 2, y + 13);
                FontSystem.drawString(parent, TextBuilder.of("Scale: " + customImage.getScale()), TextProperties.of(),
                        x + 2, y + 22);
                FontSystem.drawString(parent, TextBuilder.of(TextColor.ITALIC).text("Custom Image"),
                        TextProperties.of().color(16773780),
                        x + 2, y + 35);
            } else if (image instanceof TSFixedImage fixedImage) {
                FontSystem.drawString(parent, TextBuilder.of("Scale: " + fixedImage.getScale()), TextProperties.of(),
                        x + 2, y + 13);
                FontSystem.drawString(parent, TextBuilder.of("Id: " + fixedImage.getIdentifier()), TextProperties.of(),
                        x + 2, y + 22);
                FontSystem.drawString(parent, TextBuilder.of("Pack: " + fixedImage.getPack()), TextProperties.of(),
                        x + 2, y + 31);
            }

            // The thumbnail is drawn only when tryGeneratingImage returns true.
            if (image.tryGeneratingImage()) {
                renderImageInList(parent, image, x, y, ImagePickerList.this.getRowWidth(),
                        ImagePickerList.this.getItemHeight());
            }
        }

        public boolean isCanRender() {
            return canRender;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Always consumes the click. The screen toggles the selection for this id.
            parent.clickImage(imageId);
            return true;
        }
    }
}
