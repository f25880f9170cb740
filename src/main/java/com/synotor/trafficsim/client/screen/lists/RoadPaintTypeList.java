/*
 * Lists road paint choices for the road painter screen in two levels. With no design type selected
 * it shows one folder row per design type; once one is selected it shows the loaded paint types of
 * that design, filtered by search text and sorted by name. tick cycles each paint row through its
 * textures once every 20 player ticks. Each paint row renders its name, pack and design with a
 * preview of the current texture, tinted by the painter's colour. Clicks go back to the screen to
 * select either a design type or a paint type.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.TextColor;
import com.synotor.trafficsim.client.screen.RoadPainterScreen;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.roads.paint.ImageDesign;
import com.synotor.trafficsim.simulation.roads.paint.PaintDesign;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaintType;
import com.synotor.trafficsim.simulation.roads.paint.RoadPainterInfo;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class RoadPaintTypeList extends FilterableList<RoadPaintType> {

    /**
     * Queried on every refreshList, so filtering always uses the screen's current search text.
     */
    private Supplier<String> searchTextSupplier;
    private int mouseX, mouseY;

    public RoadPaintTypeList(RoadPainterScreen parent, Supplier<String> searchTextSupplier) {
        super(parent);

        this.searchTextSupplier = searchTextSupplier;
    }

    @Override
    public void refreshList() {
        clearEntries();

        // selectedDesignType is static on RoadPainterScreen, so which level is shown depends on
        // that shared field rather than on this list.
        if(RoadPainterScreen.selectedDesignType == null) {
            for(PaintDesign.Type type : PaintDesign.Type.values()) {
                addEntry(new RoadPaintTypeListEntry(null, type));
            }
        }
        else {
            // filterList applies the search text and sorts by name. Rows whose design type differs
            // from the selected one are then skipped.
            List<RoadPaintType> allPaintTypes = filterList(searchTextSupplier.get(), PackLoader.getAllRoadPaintTypes(), (o1, o2) -> o1.name.compareTo(o2.name));
            for(RoadPaintType paintType : allPaintTypes) {
                if(paintType.design.getType() != RoadPainterScreen.selectedDesignType)
                    continue;

                addEntry(new RoadPaintTypeListEntry(paintType, null));
            }
        }

    }

    /**
     * Advances only on player ticks divisible by 20 and does nothing while there is no player.
     * Only paint rows (designType null) advance; for an entry with 3 textures the index goes 0, 1,
     * 2, 0.
     */
    public void tick() {
        if(ClientHelper.getPlayer() != null) {
            if(ClientHelper.getPlayer().getTickCount() % 20 != 0)
                return;

            for(int i = 0; i < getSize(); i++) {
                RoadPaintTypeListEntry entry = (RoadPaintTypeListEntry) getEntry(i);
                if(entry.designType == null) {
                    // When the next index would run past the array it wraps to 0. An entry with an
                    // empty texture array also stays at 0.
                    if(entry.textureIndex + 1 >= entry.paintType.textures.length)
                        entry.textureIndex = 0;
                    else
                        entry.textureIndex++;
                }
            }
        }
    }

    /**
     * After the inherited prefixes pass, a "design" prefix (in any case) rejects paint types whose
     * design type name differs from the prefix value, ignoring case. Other prefixes are left to
     * the inherited check.
     */
    @Override
    public boolean doPrefixesApply(Map<String, String> prefixMap, Object value) {
        //default cmd prefixes
        if (!super.doPrefixesApply(prefixMap, value)) {
            return false;
        }
        for (String prefix : prefixMap.keySet()) {
            //prefix:[design]
            if (prefix.equalsIgnoreCase("design") && !((RoadPaintType) value).design.getType().name.equalsIgnoreCase(prefixMap.get(prefix))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        this.renderDefaultBackground();

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    protected int getScrollbarPosition() {
        return getX1() - 6;
    }

    @Override
    public int getRowWidth() {
        // Rows are 15 pixels narrower than the list.
        return getWidth() - 15;
    }

    public final class RoadPaintTypeListEntry extends WrapperScreenListEntry {

        private final RoadPaintType paintType;
        private int textureIndex = 0;
        /**
         * Non-null only for folder rows, which carry no paint type. Paint rows have a paint type
         * and a null designType.
         */
        private PaintDesign.Type designType;

        public RoadPaintTypeListEntry(RoadPaintType paintType, PaintDesign.Type designType) {
            this.paintType = paintType;

            this.designType = designType;
        }

        @Override
        public void render(int y, int x) {
            // Draws only fully visible rows; the bottom limit is the list top plus its height plus
            // one pixel.
            if(getY0() + getHeight() + 1 >= y + getItemHeight()) {
                if (y >= getY0()) {

                    if(designType != null) {
                        // Folder rows reuse DistrictEditorList's folder drawing with the design
                        // name followed by a slash, and draw nothing else.
                        DistrictEditorList.renderFolderEntry(designType.name + "/", parent, RoadPaintTypeList.this, mouseX, mouseY, x, y);
                        return;
                    }

                    RoadPainterInfo roadPainterInfo = ((RoadPainterScreen) parent).getRoadPainterInfo();

                    TextColor textColor = TextColor.WHITE;
                    // The row turns green when the painter's current paint type has the same pack
                    // and identifier as this row.
                    if(roadPainterInfo.roadPaint.getPaintType() != null && roadPainterInfo.roadPaint.getPaintType().pack.equals(paintType.pack) &&
                            roadPainterInfo.roadPaint.getPaintType().identifier.equals(paintType.identifier)) {
                        textColor = TextColor.GREEN;
                    }

                    // Three text lines are drawn 8 pixels apart: name, pack and design.
                    FontSystem.drawString(parent,
                            TextBuilder.of(textColor).text("Name: " + paintType.name),
                            TextProperties.of().maxWidth(getRowWidth() - 15),
                            getX0() + 5, y);

                    FontSystem.drawString(parent,
                            TextBuilder.of(textColor).text("Pack: " + paintType.pack),
                            TextProperties.of().maxWidth(getRowWidth() - 15),
                            getX0() + 5, y + 8);

                    FontSystem.drawString(parent,
                            TextBuilder.of(textColor).text("Design: " + paintType.design.getType().name),
                            TextProperties.of().maxWidth(getRowWidth() - 15),
                            getX0() + 5, y + 8 + 8);

                    // The preview is skipped when the index is outside the array or the texture
                    // slot is null.
                    if(textureIndex >= paintType.textures.length)
                        return;

                    TSTexture curTexture = paintType.textures[textureIndex];

                    if(curTexture == null)
                        return;

                    // The preview is right-aligned: v1 and v2 sit 2 pixels in from the row's right
                    // end, and v3 and v4 are shifted left by the icon width.
                    int iconHeight = getItemHeight() - 2;
                    int iconWidth = iconHeight;

                    Vertex v1 = new Vertex(x + getRowWidth() - 2, y + getItemHeight() - 2, 0f).uv(1, 1);
                    Vertex v2 = new Vertex(x + getRowWidth() - 2, y + 2, 0f).uv(1, 0);

                    if(paintType.design instanceof ImageDesign) {
                        ImageDesign imageDesign = (ImageDesign) paintType.design;

                        // Image designs scale the preview width by width over height. For an item
                        // height of 30 the icon is 28 high, and a 64 by 32 image gives a width of
                        // 56.
                        iconWidth = (int) (iconHeight * (imageDesign.width / imageDesign.height));
                    }

                    Vertex v3 = v2.add(-iconWidth, 0, 0).uv(0, 0);
                    Vertex v4 = v1.add(-iconWidth, 0, 0).uv(0, 1);

                    RenderSystem.QUADS.begin(parent, RenderMode.TEXTURE);
                    // The preview texture is tinted with the painter's current colour.
                    RenderSystem.QUADS.draw(parent, RenderMode.TEXTURE, RenderProperties.of(roadPainterInfo.roadPaint.getColor(), curTexture.toPackResourceLocation("roadpaint")),
                            v1,
                            v2,
                            v3,
                            v4);
                    RenderSystem.QUADS.end(parent, RenderMode.TEXTURE);
                }
            }
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Folder rows select a design type on the screen, and paint rows select their paint
            // type. Either way the click counts as handled.
            if(designType != null) {
                ((RoadPainterScreen) parent).selectDesignType(designType);
            }
            else {
                ((RoadPainterScreen) parent).selectRoadPaintType(paintType);
            }

            return true;
        }

    }
}
