/*
 * Lists textures for SelectTextureScreen, filtered by the screen's search text, with an optional
 * last entry for no texture, shown as "Random". Selection comes from the supplied predicate and is
 * drawn by each entry, since the list's own selection and background drawing are turned off.
 * Clicking an entry passes its texture, possibly null, to the screen's selectTexture. The mouse
 * position from the last render is kept so getHoveredTexture can report the entry under the
 * cursor.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.SelectTextureScreen;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class TextureList extends FilterableList<TSTexture>
{
    private final Supplier<Collection<TSTexture>> textureSupplier;
    private final Predicate<TSTexture> textureSelected;
    private final boolean allowNullTexture;

    private double mouseX;
    private double mouseY;

    public TextureList(SelectTextureScreen parent, Supplier<Collection<TSTexture>> textureSupplier, Predicate<TSTexture> textureSelected, boolean allowNullTexture)
    {
        super(parent);
        this.textureSupplier = textureSupplier;
        this.textureSelected = textureSelected;
        this.allowNullTexture = allowNullTexture;
    }

    @Override
    public void construct()
    {
        this.setRenderBackground(false);
        this.setRenderTopAndBottom(false);
        this.setRenderSelection(false);
    }

    @Override
    public void refreshList()
    {
        this.clearEntries();

        // The supplied collection is copied into a new list before filtering.
        for (TSTexture texture : this.filterList(((SelectTextureScreen) this.parent).searchText, new ArrayList<>(this.textureSupplier.get()), null))
            this.addEntry(new TextureListEntry(texture));

        // Added after filtering, so the null entry stays visible whatever the search text.
        if (this.allowNullTexture)
            this.addEntry(new TextureListEntry(null));
    }

    @Override
    public boolean doPrefixesApply(Map<String, String> prefixMap, Object obj)
    {
        TSTexture texture = (TSTexture) obj;

        // A "text" prefix keeps only textures whose unified string contains its value, ignoring
        // case; remaining checks are left to the superclass.
        if (prefixMap.containsKey("text") && !texture.getUnifiedString().toLowerCase().contains(prefixMap.get("text").toLowerCase()))
            return false;

        return super.doPrefixesApply(prefixMap, texture);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        this.mouseX = mouseX;
        this.mouseY = mouseY;

        this.renderDefaultBackground();
        super.render(mouseX, mouseY, partialTicks);
    }

    public TSTexture getHoveredTexture()
    {
        // Uses the position stored by the last render; returns null both when no entry is under it
        // and when the hovered entry is the "Random" one.
        WrapperScreenListEntry entry = this.getEntryAt(this.mouseX, this.mouseY);
        return entry != null ? ((TextureListEntry) entry).texture : null;
    }

    @Override
    protected int getScrollbarPosition()
    {
        // Scrollbar position and row width both keep the rightmost 5 pixels for the scrollbar.
        return this.getX1() - 5;
    }

    @Override
    public int getRowWidth()
    {
        return this.getWidth() - 5;
    }

    public final class TextureListEntry extends WrapperScreenListEntry
    {
        private final TSTexture texture;

        public TextureListEntry(TSTexture texture)
        {
            this.texture = texture;
        }

        @Override
        public void render(int y, int x)
        {
            if (TextureList.this.getY0() + TextureList.this.getHeight() < y + TextureList.this.getItemHeight() || y < TextureList.this.getY0())
                return;

            // Translucent green box behind the selected entry, from one pixel left of and above
            // the row to the row width, stopping 3 short of the item height.
            if (TextureList.this.textureSelected.test(this.texture))
            {
                RenderSystem.QUADS.begin(TextureList.this.parent, RenderMode.TRANSPARENT_COLOR);
                RenderSystem.QUADS.draw(TextureList.this.parent, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(TSColors.EMERALD_GREEN.withAlpha(0.3f)), new Vertex(x + TextureList.this.getRowWidth(), y + TextureList.this.getItemHeight() - 3, 0f), new Vertex(x + TextureList.this.getRowWidth(), y - 1, 0f), new Vertex(x - 1, y - 1, 0f), new Vertex(x - 1, y + TextureList.this.getItemHeight() - 3, 0f));
                RenderSystem.QUADS.end(TextureList.this.parent, RenderMode.TRANSPARENT_COLOR);
            }

            FontSystem.drawString(TextureList.this.parent, TextBuilder.of(this.texture == null ? "Random" : this.texture.getUnifiedString()), TextProperties.of().maxWidth(TextureList.this.getRowWidth() - 8), x + 1, y + 1);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button)
        {
            ((SelectTextureScreen) TextureList.this.parent).selectTexture(this.texture);
            return true;
        }

        public TSTexture getTexture()
        {
            return this.texture;
        }
    }
}
