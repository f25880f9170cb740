/*
 * Lets the player edit the road paint settings in a RoadPainterInfo: colour, grid precision, paint
 * or remove mode, and width and length scale. A searchable list of paint types, grouped by design
 * type, sits beside these controls. The search text, the chosen design type and the scale-link
 * toggle are static, so they carry over between instances of the screen. Each control writes into
 * the info and calls updateWidgetStatus, which keeps the paint controls disabled until
 * selectRoadPaintType sets a paint type. Closing sends the info to the server only once a paint
 * type is set.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.client.screen.lists.RoadPaintTypeList;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketRoadPainter;
import com.synotor.trafficsim.simulation.roads.paint.PaintDesign;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaint;
import com.synotor.trafficsim.simulation.roads.paint.RoadPaintType;
import com.synotor.trafficsim.simulation.roads.paint.RoadPainterInfo;
import com.synotor.trafficsim.util.text.TSColors;

import javax.annotation.Nullable;

public class RoadPainterScreen extends TSScreen {

    /**
     * Read lazily by the list's supplier and restored into the searchbar on initialize.
     */
    public static String searchText = "";
    /**
     * null means the top level of the list, with no design type chosen.
     */
    public static PaintDesign.Type selectedDesignType = null;
    /**
     * When true, editing either scale field copies the text into the other.
     */
    private static boolean maintainCombinedScale = true;

    private RoadPainterInfo roadPainterInfo;

    private WrapperButton colorButton;
    private WrapperButton gridPrecisionButton;
    private ScaledTextButton removeRadiusButton;

    private WrapperTextField scaleWidthTextField;
    private WrapperTextField scaleLengthTextField;
    private ScaledTextButton combineScaleButton;

    private WrapperButton homePageButton;
    private WrapperTextField searchbar;
    private RoadPaintTypeList paintTypeList;

    /**
     * If roadPainterInfo is null, a new info with an empty road paint is used.
     */
    public RoadPainterScreen(@Nullable RoadPainterInfo roadPainterInfo) {
        super("Road Painter Screen");
        this.roadPainterInfo = roadPainterInfo;
        if(roadPainterInfo == null) this.roadPainterInfo = new RoadPainterInfo(new RoadPaint(null));
    }

    @Override
    public void initialize() {
        // Tooltips are cleared before being added again below, so each initialize registers one
        // tooltip per button.
        this.getToolTipHandler().reset();

        final int padding = 10;
        final int buttonWidth = 110;
        final int buttonYGap = 5;

        int curX = this.getWidth() - buttonWidth - padding;
        int curY = 50;

        this.colorButton = this.addButton(curX, curY, buttonWidth, 20, "Color", new ColoredBackgroundButton(), () -> {
            // Shift-click steps to the next preset colour. A plain click opens a colour entry
            // screen filled with the current colour, whose callback writes back the colour the
            // player picks.
            if(this.isShiftKeyPressed()) {
                Color4f nextDefaultColor = this.nextDefaultColor(this.roadPainterInfo.roadPaint.getColor());
                this.roadPainterInfo.roadPaint.setColor(nextDefaultColor);
            } else {
                ClientHelper.setScreen(new EnterColorScreen("Paint Color", this, true, (color) -> {
                    this.roadPainterInfo.roadPaint.setColor(color);
                }).withColor(this.roadPainterInfo.roadPaint.getColor()));
            }
        });
        this.getToolTipHandler().addToolTip(this.colorButton).setMessage("Shift + Left", "to cycle color", "through presets.");
        curY += this.colorButton.getHeight() + buttonYGap;

        this.gridPrecisionButton = this.addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> {
            this.roadPainterInfo.nextGridPrecision();
            this.updateWidgetStatus();
        });
        this.getToolTipHandler().addToolTip(this.gridPrecisionButton).setMessage("Grid to align to.");
        curY += this.gridPrecisionButton.getHeight() + buttonYGap;

        this.removeRadiusButton = this.addButton(curX, curY, buttonWidth, 20, "", new ScaledTextButton(""), () -> {
            if(this.isShiftKeyPressed()) {
                // A radius of 0 is what updateWidgetStatus shows as "Painting".
                this.roadPainterInfo.removeRadius = 0D;
            } else {
                this.roadPainterInfo.nextRemoveRadius();
            }
            this.updateWidgetStatus();
        });
        this.getToolTipHandler().addToolTip(this.removeRadiusButton).setMessage("Cycle between", "painting and", "removing.", "", "Shift + Left", "to jump to", "painting.");
        curY += this.removeRadiusButton.getHeight() + buttonYGap;

        // Width is parsed with the current width as the fallback and bounds of 0.01 to 10. When
        // the scales are linked, the equality check skips the copy if the length field already
        // holds the same text, so the two responders cannot keep setting each other.
        this.scaleWidthTextField = this.initTextField(this.addTextField(curX, curY + 10, buttonWidth, 20, "", new WrapperTextField().setTitle("Scale (width)", 4)), this.roadPainterInfo.roadPaint.getScaleWidth(), 5, (text) -> {
            this.roadPainterInfo.roadPaint.setScaleWidth(floatFromText(text, this.roadPainterInfo.roadPaint.getScaleWidth(), 0.01F, 10F));
            if(maintainCombinedScale && !text.equals(this.scaleLengthTextField.getValue())) {
                this.scaleLengthTextField.setValue(text);
            }
        });
        curY += this.scaleWidthTextField.getHeight() + buttonYGap;

        this.scaleLengthTextField = this.initTextField(this.addTextField(curX, curY + 10, buttonWidth, 20, "", new WrapperTextField().setTitle("Scale (length)", 4)), this.roadPainterInfo.roadPaint.getScaleLength(), 5, (text) -> {
            this.roadPainterInfo.roadPaint.setScaleLength(floatFromText(text, this.roadPainterInfo.roadPaint.getScaleLength(), 0.01F, 10F));
            if(maintainCombinedScale && !text.equals(this.scaleWidthTextField.getValue())) {
                this.scaleWidthTextField.setValue(text);
            }
        });
        curY += this.scaleLengthTextField.getHeight() + buttonYGap;

        // Sits 9 pixels left of the fields, centred vertically between the top of the width field
        // and the bottom of the length field. The -4 is half its 8-pixel height. For example, a
        // top of 140 and a bottom of 195 give 140 + 27 - 4 = 163.
        this.combineScaleButton = this.addButton(this.scaleLengthTextField.getX() - 9, this.scaleWidthTextField.getY() + (this.scaleLengthTextField.getY2() - this.scaleWidthTextField.getY()) / 2 - 4, 8, 8, "", new ScaledTextButton(""), () -> {
            maintainCombinedScale = !maintainCombinedScale;
            this.updateWidgetStatus();
        });
        curY += this.combineScaleButton.getHeight() + buttonYGap;

        // Centred in the space left of the right-hand column. With a screen width of 480, (480 -
        // 200 - 20 - 110) / 2 gives an x of 75.
        this.searchbar = this.addTextField((this.getWidth() - 200 - padding * 2 - buttonWidth) / 2, padding, 200, 20, "", new WrapperTextField().setPlaceHolder("Search Paint Type..."));
        this.searchbar.setResponder((text) -> {
            searchText = text;
            this.paintTypeList.refreshList();
        });
        this.homePageButton = this.addButton(this.searchbar.getX() - 23, this.searchbar.getY(), 20, 20, "<", new WrapperButton(), () -> {
            this.selectDesignType(null);
        });

        // The supplier reads the static search text each time it is called, so refreshList picks
        // up the current query.
        this.paintTypeList = this.addList(this.searchbar.getY2() + padding, this.getHeight() - padding, padding, this.colorButton.getX() - padding, 30, new RoadPaintTypeList(this, () -> {
            return searchText;
        }));
        this.paintTypeList.refreshList();

        this.updateWidgetStatus();
        // Restoring the saved query comes last, after paintTypeList exists, because the
        // searchbar's responder refreshes that list.
        this.searchbar.setValue(searchText);
    }

    private void updateWidgetStatus() {
        this.gridPrecisionButton.setMessage("Grid: " + this.roadPainterInfo.gridPrecision);
        // A radius above 0 shows "Removing" with the radius name, and 0 shows "Painting".
        this.removeRadiusButton.setScaledText("Mode: " + (this.roadPainterInfo.removeRadius > 0D ? "Removing (" + RoadPainterInfo.getRemoveRadiusName(this.roadPainterInfo.removeRadius) + ")" : "Painting"));
        // No paint control can be used until a paint type is chosen. The back button is enabled
        // only while inside a design type.
        boolean roadPaintSelected = this.roadPainterInfo.roadPaint.getPaintType() != null;
        this.colorButton.setActive(roadPaintSelected);
        this.gridPrecisionButton.setActive(roadPaintSelected);
        this.removeRadiusButton.setActive(roadPaintSelected);
        this.combineScaleButton.setActive(roadPaintSelected);
        this.combineScaleButton.setScaledText(TextBuilder.of(maintainCombinedScale ? TextColor.GREEN : TextColor.RED).text(maintainCombinedScale ? "|" : "-").toMCString());
        this.scaleWidthTextField.setEditable(roadPaintSelected);
        this.scaleLengthTextField.setEditable(roadPaintSelected);
        this.homePageButton.setActive(selectedDesignType != null);
    }

    public void selectRoadPaintType(RoadPaintType paintType) {
        this.roadPainterInfo.roadPaint.setPaintType(paintType);
        this.updateWidgetStatus();
    }

    /**
     * null returns to the top level. The scroll is reset because the list contents change.
     */
    public void selectDesignType(PaintDesign.Type type) {
        selectedDesignType = type;
        this.paintTypeList.refreshList();
        this.paintTypeList.setScrollAmount(0D);
        this.updateWidgetStatus();
    }

    @Override
    public void tick() {
        this.searchbar.tick();
        this.scaleWidthTextField.tick();
        this.scaleLengthTextField.tick();
        this.paintTypeList.tick();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        this.renderBackground();

        this.renderCombinedScale();

        this.paintTypeList.render(mouseX, mouseY, partialTicks);
        this.searchbar.render(this, mouseX, mouseY, partialTicks);
        this.scaleWidthTextField.render(this, mouseX, mouseY, partialTicks);
        this.scaleLengthTextField.render(this, mouseX, mouseY, partialTicks);
        super.render(mouseX, mouseY, partialTicks);

        // Tooltips are drawn 10 units further forward so they cover the widgets, and then the
        // shift is undone.
        RenderSystem.translate(this, 0, 0, 10);
        this.getToolTipHandler().render(this, mouseX, mouseY);
        RenderSystem.translate(this, 0, 0, -10);
    }

    /**
     * Draws a bracket linking the two scale fields. A short horizontal line runs left from each
     * field to the toggle's centre x, and when linked, vertical lines join those ends to the
     * toggle's top and bottom. The colour is green when linked and red when not. stickOut example:
     * field x 310 and toggle x 301 with width 8 give 310 - 305 = 5.
     */
    private void renderCombinedScale() {
        Color4f color = maintainCombinedScale ? TSColors.EMERALD_GREEN : TSColors.CHRISTMAS_RED;

        float stickOut = this.scaleWidthTextField.getX() - (this.combineScaleButton.getX() + this.combineScaleButton.getWidth() / 2F);
        Vector3d vt0 = new Vector3d(this.scaleWidthTextField.getX(), this.scaleWidthTextField.getY() + this.scaleWidthTextField.getHeight() / 2, 0);
        Vector3d vt1 = new Vector3d(this.scaleWidthTextField.getX() - stickOut, this.scaleWidthTextField.getY() + this.scaleWidthTextField.getHeight() / 2, 0);
        Vector3d vb0 = new Vector3d(this.scaleLengthTextField.getX(), this.scaleLengthTextField.getY() + this.scaleLengthTextField.getHeight() / 2, 0);
        Vector3d vb1 = new Vector3d(this.scaleLengthTextField.getX() - stickOut, this.scaleLengthTextField.getY() + this.scaleLengthTextField.getHeight() / 2, 0);
        RenderSystem.LINES.begin(this, RenderMode.COLOR);
        RenderSystem.LINES.draw(this, RenderMode.COLOR, vt0, vt1, RenderProperties.of(color));
        RenderSystem.LINES.draw(this, RenderMode.COLOR, vb0, vb1, RenderProperties.of(color));
        if(maintainCombinedScale) {
            // The offsets are chosen so the top line ends exactly at the toggle's top edge and the
            // bottom line at its bottom edge.
            RenderSystem.LINES.draw(this, RenderMode.COLOR, vt1, vt1.add(0, this.combineScaleButton.getY() - vt1.y, 0), RenderProperties.of(color));
            RenderSystem.LINES.draw(this, RenderMode.COLOR, vb1, vb1.add(0, -(vb1.y - this.combineScaleButton.getY2()), 0), RenderProperties.of(color));
        }
        RenderSystem.LINES.end(this, RenderMode.COLOR);
    }

    @Override
    public void onClose() {
        // Without a paint type nothing is sent, so closing in that state drops the changes.
        if(this.roadPainterInfo.roadPaint.getPaintType() != null) TSNetwork.sendToServer(new PacketRoadPainter(this.roadPainterInfo));
        super.onClose();
    }

    private Color4f nextDefaultColor(Color4f currentColor) {
        // Stays at -1 when the current colour is not a preset, so cycling then starts at preset 0.
        // The last preset wraps to 0 as well.
        int currentIndex = -1;
        for(int i = 0; i < RoadPaint.DEFAULT_COLORS.length; i++) {
            if(RoadPaint.DEFAULT_COLORS[i].equals(currentColor)) {
                currentIndex = i;
                break;
            }
        }

        int nextIndex = currentIndex + 1 >= RoadPaint.DEFAULT_COLORS.length ? 0 : currentIndex + 1;
        return RoadPaint.DEFAULT_COLORS[nextIndex];
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public RoadPainterInfo getRoadPainterInfo() {
        return this.roadPainterInfo;
    }

    /**
     * Fills the button with the paint colour at alpha 1, or 0.8 while hovered, or 0.5 when
     * inactive, which overrides hover. The label is drawn centred in the colour's complement, with
     * the y offset assuming text 8 pixels tall.
     */
    private class ColoredBackgroundButton extends WrapperButton {
        @Override
        public void render(int mouseX, int mouseY, float partialTicks) {
            if(!this.isVisible()) return;

            RenderSystem.QUADS.begin(RoadPainterScreen.this, RenderMode.TRANSPARENT_COLOR);
            boolean isMouseOver = WrapperScreen.isMouseOver(this, mouseX, mouseY);
            float alpha = isMouseOver ? 0.8F : 1F;
            if(!this.isActive()) alpha = 0.5F;
            RenderSystem.QUADS.draw(RoadPainterScreen.this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(RoadPainterScreen.this.roadPainterInfo.roadPaint.getColor().withAlpha(alpha)),
                    new Vertex(this.getX(), this.getY(), 0),
                    new Vertex(this.getX(), this.getY() + this.getHeight(), 0),
                    new Vertex(this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0),
                    new Vertex(this.getX() + this.getWidth(), this.getY(), 0));
            RenderSystem.QUADS.end(RoadPainterScreen.this, RenderMode.TRANSPARENT_COLOR);

            FontSystem.drawString(RoadPainterScreen.this, TextBuilder.of(this.getMessage()), TextProperties.of().centered(true).color(RoadPainterScreen.this.roadPainterInfo.roadPaint.getColor().compliment().getRGBInt()), this.getX() + this.getWidth() / 2, this.getY() + (this.getHeight() - 8) / 2);
        }
    }
}
