/*
 * Shows a scrollable picker of bulb types for an EditTrafficLightScreen, inside a white frame with
 * a black interior and a "Bulbs" caption above it. refreshList puts a "None" entry first and then
 * the bulb types of every pack. Each pack's types are sorted by BulbType's natural order, and the
 * packs keep the order PackLoader returns. Each entry draws a 30 pixel swatch with name and
 * reaction text and highlights the bulb the screen reports as selected. When clicked, an entry
 * passes its type to screen.selectBulb, or null for "None".
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.text.TextColor;
import com.synotor.trafficsim.client.screen.EditTrafficLightScreen;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.trafficlights.BulbType;
import com.synotor.trafficsim.util.math.Color4f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.ResourceLocation;

public class BulbSelectionList extends WrapperScreenList {

    /**
     * The frame colours are created once and reused every frame.
     */
    private final Color4f black = new Color4f(0.0F, 0.0F, 0.0F, 1.0F);
    private final Color4f white = new Color4f(1.0F, 1.0F, 1.0F, 1.0F);

    private final EditTrafficLightScreen screen;

    public BulbSelectionList(EditTrafficLightScreen screen)
    {
        super(screen);

        this.screen = screen;
    }

    @Override
    public void construct()
    {
        setRenderBackground(false);
        setRenderTopAndBottom(false);
        setRenderSelection(false);
    }

    @Override
    public void refreshList()
    {
        clearEntries();

        // The entry with a null type stands for choosing no bulb.
        addEntry(new BulbSelectionListEntry(screen, null));

        ArrayList<BulbType> allBulbTypesSortedById = new ArrayList<>();

        for (Pack pack : PackLoader.getAllPacks()) {
            List<BulbType> bulbTypesSortedById = new ArrayList<>(pack.getBulbTypes());
            // Sorting each pack separately keeps a pack's bulbs together rather than mixing packs.
            Collections.sort(bulbTypesSortedById);

            allBulbTypesSortedById.addAll(bulbTypesSortedById);
        }

        for (BulbType bulbType : allBulbTypesSortedById) {
            addEntry(new BulbSelectionListEntry(screen, bulbType));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        // Texturing is off for the solid frame quads and is turned back on before the entries
        // draw.
        RenderSystem.disableTexture();
        RenderSystem.renderQuad(screen, white, new Vertex(getX0(), getY0(), 0.0F), new Vertex(getX0(), getY1(), 0.0F), new Vertex(getX1(), getY1(), 0.0F), new Vertex(getX1(), getY0(), 0.0F));

        int borderWidth = 3;
        // The inner quad is inset 3 pixels, which leaves a white border.
        RenderSystem.renderQuad(screen, black, new Vertex(getX0() + borderWidth, getY0() + borderWidth, 0.0F), new Vertex(getX0() + borderWidth, getY1() - borderWidth, 0.0F), new Vertex(getX1() - borderWidth, getY1() - borderWidth, 0.0F), new Vertex(getX1() - borderWidth, getY0() + borderWidth, 0.0F));
        RenderSystem.enableTexture();

        super.render(mouseX, mouseY, partialTicks);

        // The caption is drawn after the entries, 10 pixels above the list top.
        RenderSystem.drawCenteredStringShadow(screen, "Bulbs", getX0() + getWidth() / 2, getY0() - 10, -1);
    }

    @Override
    protected int getScrollbarPosition()
    {
        return getX1() - 6;
    }

    @Override
    public int getRowWidth()
    {
        // Rows are 15 pixels narrower than the list, leaving space for the scrollbar 6 pixels
        // inside the right edge.
        return getWidth() - 15;
    }

    @Override
    public void onSelected(@Nullable WrapperScreenListEntry entry) {}

    public EditTrafficLightScreen getScreen()
    {
        return screen;
    }

    public final class BulbSelectionListEntry extends WrapperScreenListEntry {

        private final EditTrafficLightScreen screen;
        private final BulbType bulbType;
        private long lastClickTime;

        public BulbSelectionListEntry(EditTrafficLightScreen screen, BulbType bulbType)
        {
            this.screen = screen;

            this.bulbType = bulbType;
        }

        @Override
        public void render(int y, int x)
        {
            // Draws only rows that fit inside the list: the top at or below getY0(), and the
            // bottom no more than one pixel past getY0() + getHeight().
            if (!((getY0() + getHeight() + 1 < y + getItemHeight()) || (y < getY0()))) {
                String bulbName = "None"; int bulbSize = 30;
                if (bulbType != null) {
                    bulbName = bulbType.name;
                    // Render texture.
                    RenderSystem.enableTexture();
                    try {
                        // Render bulb texture.
                        ResourceLocation resourceLocation = new ResourceLocation(bulbType.pack, "textures/trafficlight/" + bulbType.textureLocation);
                        RenderSystem.bindTexture(resourceLocation);
                        RenderSystem.renderTexturedQuad(screen, new Vertex(x, y, 0.0F).uv(0.0F, 0.0F), new Vertex(x, y + bulbSize, 0.0F).uv(0.0F, 1.0F), new Vertex(x + bulbSize, y + bulbSize, 0.0F).uv(1.0F, 1.0F), new Vertex(x + bulbSize, y, 0.0F).uv(1.0F, 0.0F));
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    // Countdown bulbs get an extra overlay from BulbType.renderCountdownInGui.
                    if (bulbType.isCountdown) {
                        BulbType.renderCountdownInGui(screen, x, y, bulbSize, bulbType);
                    }
                    RenderSystem.enableTexture();
                } else {
                    RenderSystem.disableTexture();
                    // The "None" entry shows a plain grey square in place of a bulb.
                    RenderSystem.renderQuad(screen, new Color4f(0.35F, 0.35F, 0.35F, 1.0F), new Vertex(x, y, 0.0F), new Vertex(x, y + bulbSize, 0.0F), new Vertex(x + bulbSize, y + bulbSize, 0.0F), new Vertex(x + bulbSize, y, 0.0F));
                    RenderSystem.enableTexture();
                }

                // Text
                TextColor textColor = screen.getSelectedBulbType() == bulbType ? TextColor.GREEN : TextColor.WHITE;
                // Because the check compares by identity, the None row turns green when the
                // screen's selected type is null. The name starts 3 pixels right of the swatch and
                // is limited to the row width minus the swatch and 6 pixels.
                RenderSystem.drawScaledStringShadow(screen, (new ColoredString(textColor)).text(bulbName), x + bulbSize + 3, y + 5, getRowWidth() - bulbSize - 6, false);
                if (bulbType != null) {
                    // The reaction shows the response's toString in lowercase, with underscores
                    // turned into spaces.
                    RenderSystem.drawScaledStringShadow(screen, (new ColoredString(textColor)).text("Reaction: " + bulbType.response.toString().toLowerCase().replace("_", " ")), x + bulbSize + 3, y + 14, getRowWidth() - bulbSize - 6, false);
                }
            }
        }

        @Override
        public boolean mouseClicked()
        {
            // The "None" entry passes null here.
            screen.selectBulb(bulbType);

            return true;
        }
    }
}
