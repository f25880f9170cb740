/*
 * Shows one row per text label of the edit screen's sign pole attachment, inside a self-drawn
 * black-bordered blue frame. refreshList builds the entries from the attachment's labels. Clicking
 * a row stores that row's index as the screen's selection. While rendering, the selected row moves
 * the screen's edit buttons and X/Y text fields onto itself, and render draws an outline around
 * each row that fit on its last render, green for the selection.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.trafficsim.client.screen.EditSignScreen;
import com.synotor.trafficsim.item.SignData;
import com.synotor.trafficsim.util.math.Color4f;

public class SignTextLabelList extends WrapperScreenList {

    /**
     * Owning edit screen: it supplies the labels and the selected index, and its widgets are moved
     * by entries.
     */
    private final EditSignScreen screen;

    public SignTextLabelList(EditSignScreen screen) {
        super(screen);
        this.screen = screen;
    }

    @Override
    public void construct() {
        // Turns off the base list's own background, edge bands and selection highlight, because
        // render draws its own frame and outlines.
        this.setRenderBackground(false);
        this.setRenderTopAndBottom(false);
        this.setRenderSelection(false);
    }

    @Override
    public void refreshList() {
        // Rebuilds every entry from the screen's current labels, storing each label's list index
        // so entries can be matched against the screen's selected index; needs calling again after
        // labels are added or removed.
        this.clearEntries();
        for(int i = 0; i < screen.getSignPoleAttachment().getTextLabels().size(); i++) {
            this.addEntry(new SignTextLabelListEntry(screen.getSignPoleAttachment().getTextLabels().get(i), i));
        }
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Texture is off so both frame quads draw as flat colour; the black quad is 4 px larger on
        // every side, so once the blue fill is drawn over it only a 4 px black border remains.
        RenderSystem.disableTexture();
        int borderWidth = 4;
        RenderSystem.renderQuad(this.screen,new Color4f(0.0F, 0.0F, 0.0F, 1.0F),new Vertex[]{
                new Vertex(this.getX0() - borderWidth,this.getY0() - borderWidth, 0),
                new Vertex(this.getX0() - borderWidth,this.getY1() + borderWidth, 0),
                new Vertex(this.getX1() + borderWidth,this.getY1() + borderWidth, 0),
                new Vertex(this.getX1() + borderWidth,this.getY0() - borderWidth, 0)
        });

        RenderSystem.renderQuad(this.screen,new Color4f(0.0F, 0.15F, 1.0F, 1.0F),new Vertex[]{
                new Vertex(this.getX0(),this.getY0(), 0),
                new Vertex(this.getX0(),this.getY1(), 0),
                new Vertex(this.getX1(),this.getY1(), 0),
                new Vertex(this.getX1(),this.getY0(), 0)
        });
        RenderSystem.enableTexture();
        // Each canRender flag read here holds the value left by that entry's most recent render
        // call, so only rows that fitted then get an outline.
        for(int i = 0; i < this.getSize(); ++i) {
            if (((SignTextLabelListEntry)this.getEntry(i)).canRender) {
                float r = 0.0F;
                float g = 0.0F;
                float b = 0.0F;

                if (this.isSelectedItem(i)) {
                    r = 0.0F;
                    g = 0.4F;
                    b = 0.0F;
                }

                this.renderSimpleSelectionOutline(i, 2, r, g, b);
            }
        }

        super.render(mouseX,mouseY,partialTicks);
    }

    @Override
    protected int getScrollbarPosition() {
        // Places the scrollbar 5 px inside the right edge.
        return this.getX1() - 5;
    }

    @Override
    public int getRowWidth() {
        // Rows span the full list width; entry text is fitted to this width minus 4.
        return this.getWidth();
    }

    /**
     * One row per text label; index is the label's position in the attachment's list when
     * refreshList ran.
     */
    public final class SignTextLabelListEntry extends WrapperScreenListEntry {
        private final SignData.TextLabel textLabel;
        private final int index;
        /**
         * Whether this row fitted inside the list area on its last render.
         */
        private boolean canRender;

        public SignTextLabelListEntry(SignData.TextLabel textLabel, int index) {
            this.textLabel = textLabel;
            this.index = index;
        }
        @Override
        public void render(int y, int x) {
            // Draws only rows lying wholly inside the list: with y0 20, height 100 and item height
            // 30, a row at y 90 ends at 120 and is shown, while one at y 95 ends at 125 and is
            // hidden.
            if(!(SignTextLabelList.this.getY0() + SignTextLabelList.this.getHeight() < y + SignTextLabelList.this.getItemHeight()) && !(y < SignTextLabelList.this.getY0())) {
                canRender = true;
                RenderSystem.drawScaledString(SignTextLabelList.this.screen, "Text: " + textLabel.text, x + 2, y + 2,SignTextLabelList.this.getRowWidth() - 4,false,textLabel.textColor.getRGBInt());

                // For the selected row, lays out the edit text button, colour button, X field and
                // Y field from left to right, 15 px below the row top, each starting 2 px after
                // the previous one's right edge.
                if(SignTextLabelList.this.screen.getSelectedTextLabelIndex() == this.index) {
                    int buttonGap = 2;
                    SignTextLabelList.this.screen.editTextLabelTextButton.setX(x + 2);
                    SignTextLabelList.this.screen.editTextLabelTextButton.setY(y + 15);
                    SignTextLabelList.this.screen.editTextLabelColorButton.setX(SignTextLabelList.this.screen.editTextLabelTextButton.getX() + SignTextLabelList.this.screen.editTextLabelTextButton.getWidth() + buttonGap);
                    SignTextLabelList.this.screen.editTextLabelColorButton.setY(SignTextLabelList.this.screen.editTextLabelTextButton.getY());
                    SignTextLabelList.this.screen.textLabelXTextfield.setX(SignTextLabelList.this.screen.editTextLabelColorButton.getX() + SignTextLabelList.this.screen.editTextLabelColorButton.getWidth() + buttonGap);
                    SignTextLabelList.this.screen.textLabelXTextfield.setY(SignTextLabelList.this.screen.editTextLabelColorButton.getY());
                    SignTextLabelList.this.screen.textLabelYTextfield.setX(SignTextLabelList.this.screen.textLabelXTextfield.getX() + SignTextLabelList.this.screen.textLabelXTextfield.getWidth() + buttonGap);
                    SignTextLabelList.this.screen.textLabelYTextfield.setY(SignTextLabelList.this.screen.textLabelXTextfield.getY());
                }
            } else {
                canRender = false;
            }
        }

        @Override
        public boolean mouseClicked() {
            // A click on the row that is already selected is reported as not handled; any other
            // row becomes the selection and the click counts as handled.
            if(SignTextLabelList.this.screen.getSelectedTextLabelIndex() == this.index) {
                return false;
            }
            SignTextLabelList.this.screen.setSelectedTextLabelIndex(this.index);
            return true;
        }
    }
}
