/*
 * Lists either the text labels or the symbols of the sign pole attachment being edited, chosen by
 * the screen's current page, inside a black-framed blue panel with a title above it. Each row
 * draws its asset's text or symbol name. Each row also records whether its last render fell inside
 * the list bounds, and the list's render uses that flag to decide which rows get an outline. The
 * row whose index equals the screen's selected asset index moves the screen's edit buttons and
 * offset text fields beside itself. Clicking a row writes its index back to the screen.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.EditSignScreen;
import com.synotor.trafficsim.simulation.signs.SignAsset;
import com.synotor.trafficsim.simulation.signs.SignData;
import com.synotor.trafficsim.simulation.signs.Symbol;
import com.synotor.trafficsim.util.math.Color4f;

public class SignAssetList extends WrapperScreenList {

    /**
     * Supplies the page number, the attachment's assets, the selected asset index and the edit
     * widgets that rows reposition.
     */
    private final EditSignScreen screen;

    public SignAssetList(EditSignScreen screen) {
        super(screen);
        this.screen = screen;
    }

    @Override
    public void construct() {
        // The default background, top/bottom and selection drawing are turned off because render
        // draws its own border, panel and outlines.
        setRenderBackground(false);
        setRenderTopAndBottom(false);
        setRenderSelection(false);
    }

    @Override
    public void refreshList() {
        // Clearing first keeps repeated refreshes from stacking duplicates; a page other than 1 or
        // 2 leaves the list empty.
        clearEntries();
        // Page 1 lists the text labels, page 2 the symbols
        if(screen.getCurrentPage() == 1) {
            for(int i = 0; i < screen.getSignPoleAttachment().getTextLabels().size(); i++) {
                // The entry index is the asset's position in the attachment's list, which is what
                // the screen's selected asset index is compared against.
                addEntry(new SignAssetListEntry(screen.getSignPoleAttachment().getTextLabels().get(i), i));
            }
        } else if(screen.getCurrentPage() == 2) {
            for(int i = 0; i < screen.getSignPoleAttachment().getSymbols().size(); i++) {
                addEntry(new SignAssetListEntry(screen.getSignPoleAttachment().getSymbols().get(i), i));
            }
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {

        // Background
        RenderSystem.disableTexture();

        // The black quad reaches 4 px past every edge, and the blue quad drawn over it covers only
        // the list bounds, leaving a 4 px black frame; with getX0() at 10 the frame starts at x 6.
        int borderWidth = 4;
        RenderSystem.renderQuad(screen, new Color4f(0, 0, 0, 1), new Vertex[] {
                new Vertex(getX0() - borderWidth, getY0() - borderWidth, 0),
                new Vertex(getX0() - borderWidth, getY1() + borderWidth, 0),
                new Vertex(getX1() + borderWidth, getY1() + borderWidth, 0),
                new Vertex(getX1() + borderWidth, getY0() - borderWidth, 0)
        });

        RenderSystem.renderQuad(screen, new Color4f(0, 0.15f, 1, 1), new Vertex[] {
                new Vertex(getX0(), getY0(), 0),
                new Vertex(getX0(), getY1(), 0),
                new Vertex(getX1(), getY1(), 0),
                new Vertex(getX1(), getY0(), 0)
        });

        // Texturing is switched back on before the outlines, the title text and the rows are
        // drawn.
        RenderSystem.enableTexture();

        // Selection
        for(int i = 0; i < getSize(); i++) {

            // Only rows whose most recent render passed the bounds check get an outline, so rows
            // scrolled out of view stay unmarked.
            if(((SignAssetListEntry) getEntry(i)).canRender) {

                float r = 0;
                float g = 0;
                float b = 0;

                // The selected row gets a dark green outline; every other visible row gets a black
                // one.
                if(isSelectedItem(i)) {
                    r = 0;
                    g = 0.4f;
                    b = 0;
                }

                renderSimpleSelectionOutline(i, 2, r, g, b);
            }
        }

        // Any page other than 1 is titled Symbols, even a page for which refreshList added no
        // rows.
        String title = (screen.getCurrentPage() == 1 ? "Text Labels" : "Symbols");
        // The title is centred on the list's width and sits 13 px above the top edge, clear of the
        // 4 px frame.
        RenderSystem.drawCenteredStringShadow(screen, title, getX0() + (getWidth() / 2), getY0() - 13, -1);

        // Called last so the rows are drawn over the panel and the outlines.
        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    protected int getScrollbarPosition() {
        // Places the scrollbar 5 px inside the list's right edge.
        return getX1() - 5;
    }

    @Override
    public int getRowWidth() {
        return getWidth();
    }

    public final class SignAssetListEntry extends WrapperScreenListEntry {

        private final SignAsset asset;
        private final int index;
        private boolean canRender;

        public SignAssetListEntry(SignAsset asset, int index) {
            this.asset = asset;
            this.index = index;
        }

        @Override
        public void render(int y, int x) {
            // The row is drawn only when it lies wholly within the list; with getY0() 20, height
            // 100 and item height 20, y 100 passes (120 >= 120) but y 101 fails.
            if((getY0() + getHeight() >= y + getItemHeight()) && y >= getY0()) {

                canRender = true;

                if(asset instanceof SignData.TextLabel) {
                    SignData.TextLabel label = (SignData.TextLabel) asset;
                    // The width limit is the row width minus 4, matching the 2 px inset on each
                    // side.
                    RenderSystem.drawScaledString(screen, "Text: " + label.text, x + 2, y + 2, getRowWidth() - 4, false, label.textColor.getRGBInt());
                } else if(asset instanceof Symbol) {
                    Symbol symbol = (Symbol) asset;
                    RenderSystem.drawScaledString(screen, "" + symbol.getSymbolType().getName(), x + 2, y + 2, getRowWidth() - 4, false, -1);
                }

                // The widgets follow the selected row only while that row is visible; otherwise
                // they keep their last position.
                if(screen.getSelectedAssetIndex() == index) {

                    // b is the 2 px gap; each widget's x is the previous widget's x plus its width
                    // plus b, so they form a single row.
                    int b = 2;

                    // Edit Asset Button
                    screen.editAssetButton.setX(x + 2);
                    // 15 px below the row's top edge, under the asset's text.
                    screen.editAssetButton.setY(y + 15);

                    // Edit Asset Color button
                    screen.editAssetColorButton.setX(screen.editAssetButton.getX() + screen.editAssetButton.getWidth() + b);
                    screen.editAssetColorButton.setY(screen.editAssetButton.getY());

                    // Offset-X text field
                    screen.assetXTextfield.setX(screen.editAssetColorButton.getX() + screen.editAssetColorButton.getWidth() + b);
                    screen.assetXTextfield.setY(screen.editAssetColorButton.getY());

                    // Offset-Y Text Field
                    screen.assetYTextfield.setX(screen.assetXTextfield.getX() + screen.assetXTextfield.getWidth() + b);
                    screen.assetYTextfield.setY(screen.assetXTextfield.getY());
                }

            } else {
                canRender = false;
            }
        }

        @Override
        public boolean mouseClicked() {
            // Clicking the row that is already selected returns false and leaves the selection as
            // it is; any other row becomes selected and the click reports true.
            if(screen.getSelectedAssetIndex() == index) {
                return false;
            } else {
                screen.setSelectedAssetIndex(index);
            }
            return true;
        }
    }
}
