/*
 * Pixel editor screen for a TSCustomImage, with a fixed 186-pixel square canvas on the right and
 * text fields for title, width, height and scale on the left. initialize builds the tool row, the
 * brush-size cycler, the selected-colour swatch, the preset-colour row and the text fields, and
 * each button's callback writes into the shared fields currentTool, brushSize, selectedColor and
 * selectedColorButtonIndex. Mouse clicks and drags map screen coordinates to image pixels through
 * getClickedPositionInDrawingSpace, then paint, erase, pick or flood-fill the image data directly.
 * A click on the canvas first snapshots the image into a short undo history, and the undo key
 * restores the latest snapshot. Closing sends the image to the server only if changesMade was set
 * by some edit, then returns to the parent screen.
 */
package com.synotor.trafficsim.client.screen.canvas;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.EditTSImageContextScreen;
import com.synotor.trafficsim.client.screen.EnterColorScreen;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketGlobalData;
import com.synotor.trafficsim.simulation.canvas.TSCustomImage;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.util.math.MathUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditCustomImageScreen extends WrapperScreen {

    /**
     * Texture drawn behind the pixels; renderDrawingArea crops it in proportion to the image size.
     */
    private static final WrapperResourceLocation drawingAreaLocation = new WrapperResourceLocation("trafficsim", "textures/gui/drawing_area.png");
    /**
     * Tool icon sheet; each ToolType's iconU and iconV select a 16x16 cell, divided by 256 to get
     * texture coordinates.
     */
    private static final WrapperResourceLocation drawingIconsLocation = new WrapperResourceLocation("trafficsim", "textures/gui/drawing_icons.png");

    /**
     * Static, so it is shared by every instance of this screen and filled only once; pipette edits
     * to a preset therefore remain for later screens.
     */
    private static Color4f[] presetColors = new Color4f[0];

    private WrapperScreen parent;

    private TSCustomImage customImage;

    /**
     * Declaration order sets button order: the tool button at index i is placed at x offset 4 +
     * i*20.
     */
    private enum ToolType {
        PENCIL(0,0),
        ERASER(16,0),
        PIPETTE(32,0),
        BUCKET(48,0);

        public final int iconU, iconV;

        ToolType(int iconU, int iconV) {
            this.iconU = iconU;
            this.iconV = iconV;
        }
    }

    private final int canvasWidth = 186, canvasHeight = 186;
    /**
     * Margin between the screen's right and top edges and the canvas, and around the title field.
     */
    private int canvasBorder = 15;

    private int canvasOriginX, canvasOriginY;

    /**
     * Button of the last click on this screen; tryFillArea reads it to choose between the selected
     * colour (button 0) and blankColor.
     */
    private int currentMouseButton = 0;

    private ToolType currentTool = ToolType.PENCIL;

    private WrapperButton selectedColorButton;
    /**
     * Packed RGB int used for painting; -1 has all 32 bits set.
     */
    private int selectedColor = -1;
    /**
     * Index into presetColors of the highlighted preset, or -1 when none is highlighted; while
     * set, the pipette overwrites that preset.
     */
    private int selectedColorButtonIndex = -1;

    /**
     * Side length in image pixels of the square painted per click or drag step, cycled from 1 to 8
     * by brushSizeButton.
     */
    private int brushSize = 1;
    private List<WrapperButton> toolButtons = new ArrayList<>(), colorButtons = new ArrayList<>();
    private WrapperButton brushSizeButton;
    private final int toolButtonSize = 16;

    private WrapperTextField titleTextField, widthTextField, heightTextField, scaleTextField;
    private WrapperButton editContextButton, saveAndExitButton;

    /**
     * Snapshots older than the newest five are dropped in saveStateToHistory.
     */
    private final int maxHistoryLength = 5;
    private final List<BufferedImage> history = new LinkedList<>();
    /**
     * Set by any edit through the text fields, painting, filling, picking or opening the context
     * screen; onClose sends data only when it is true.
     */
    private boolean changesMade = false;

    public EditCustomImageScreen(WrapperScreen parent, TSCustomImage customImage) {
        super("Edit Custom Image");
        this.parent = parent;
        this.customImage = customImage;

        // Only the first construction copies the defaults, element by element into a new array, so
        // later assignments to presetColors slots do not touch TSImage.DEFAULT_COLORS.
        if (presetColors.length == 0) {
            presetColors = new Color4f[TSImage.DEFAULT_COLORS.length];

            for (int i = 0; i < presetColors.length; i++)
                presetColors[i] = TSImage.DEFAULT_COLORS[i];
        }
    }

    @Override
    public void initialize() {
        // Right-aligns the canvas: it ends canvasBorder pixels from the screen's right edge.
        canvasOriginX = getWidth() - canvasWidth - canvasBorder;
        canvasOriginY = canvasBorder;

        // initialize can run more than once, so the lists are cleared before new buttons are added
        // to them.
        toolButtons.clear();

        for (int i = 0; i < ToolType.values().length; i++) {
            ToolType toolType = ToolType.values()[i];
            toolButtons.add(addButton(canvasOriginX + 4 + i*20, canvasOriginY + canvasHeight + 4, toolButtonSize, toolButtonSize, "", new WrapperButton() {
                @Override
                public void render(int mouseX, int mouseY, float partialTicks) {
                    // The active tool gets a green background, and the others a grey one.
                    Color4f backgroundColor = currentTool == toolType ? new Color4f(0, 0.5f, 0, 1) : new Color4f(0.59f, 0.59f, 0.59f, 1);

                    RenderSystem.QUADS.begin(EditCustomImageScreen.this, RenderMode.COLOR);
                    RenderSystem.QUADS.draw(EditCustomImageScreen.this, RenderMode.COLOR, RenderProperties.of(backgroundColor), new Vertex(getX() + 16, getY() + 16, 0), new Vertex(getX() + 16, getY(), 0), new Vertex(getX(), getY(), 0), new Vertex(getX(), getY() + 16, 0));
                    RenderSystem.QUADS.end(EditCustomImageScreen.this, RenderMode.COLOR);

                    RenderSystem.QUADS.begin(EditCustomImageScreen.this, RenderMode.TEXTURE);

                    Color4f cc = new Color4f(1f, 1f, 1f, 1f);

                    // Icons other than the eraser are tinted with the selected colour, so the tool
                    // row also previews it.
                    if (toolType != ToolType.ERASER)
                        cc = Color4f.fromRGB(selectedColor, true);

                    RenderSystem.QUADS.draw(EditCustomImageScreen.this, RenderMode.TEXTURE, RenderProperties.of(cc, drawingIconsLocation),
                            RenderUtil.quadVertices(getX(), getY(), 16, 16, toolType.iconU/256f, toolType.iconV/256f, (toolType.iconU + 16)/256f, (toolType.iconV + 16)/256f));
                    RenderSystem.QUADS.end(EditCustomImageScreen.this, RenderMode.TEXTURE);
                }
            }, () -> {
                currentTool = toolType;
            }));
        }

        // Placed 4 pixels right of the last tool button. The click finds the current size in 1..8
        // and advances it, wrapping 8 back to 1, so clicks go 1, 2, ... 8, 1.
        brushSizeButton = addButton(toolButtons.get(toolButtons.size() - 1).getX() + toolButtons.get(toolButtons.size() - 1).getWidth() + 4, toolButtons.get(0).getY(), toolButtonSize, toolButtonSize, brushSize+"", new WrapperButton(), () -> {
           for (int i = 1; i <= 8; i++) {
               if (brushSize == i) {
                   brushSize = i == 8 ? 1 : i+1;
                   brushSizeButton.setMessage(brushSize + "");
                   break;
               }
           }
        });

        // Makes the swatch fill the rest of the row: with four tools the brush button ends at
        // canvasOriginX + 100, so the width is 186 - 100 - 12 = 74, the left edge sits 8 pixels
        // past the brush button, and the right edge sits 4 pixels inside the canvas edge.
        int selectedColorButtonWidth = canvasOriginX + canvasWidth - (brushSizeButton.getX() + brushSizeButton.getWidth()) - 12;

        selectedColorButton = addButton(canvasOriginX + canvasWidth - selectedColorButtonWidth - 4, toolButtons.get(0).getY(), selectedColorButtonWidth, 16, "", new WrapperButton() {
            @Override
            public void render(int mouseX, int mouseY, float partialTicks) {
                int borderWidth = 2;

                RenderUtil.renderOutline(EditCustomImageScreen.this, getX(), getY(), selectedColorButtonWidth, 16, borderWidth, new Color4f(0.59f, 0.59f, 0.59f, 1));

                RenderSystem.QUADS.begin(EditCustomImageScreen.this, RenderMode.COLOR);
                // Fills the area inside the 2-pixel outline with the selected colour.
                RenderSystem.QUADS.draw(EditCustomImageScreen.this, RenderMode.COLOR, RenderProperties.of(Color4f.fromRGB(selectedColor, true)), new Vertex(getX() + selectedColorButtonWidth - borderWidth, getY() + 16 - borderWidth, 0), new Vertex(getX() + selectedColorButtonWidth - borderWidth, getY() + borderWidth, 0), new Vertex(getX() + borderWidth, getY() + borderWidth, 0), new Vertex(getX() + borderWidth, getY() + 16 - borderWidth, 0));
                RenderSystem.QUADS.end(EditCustomImageScreen.this, RenderMode.COLOR);
            }
        }, () -> {
            // Opens the colour entry screen with this screen as parent, prefilled with the current
            // colour; its callback replaces selectedColor.
            ClientHelper.setScreen(new EnterColorScreen("Color", this, false, color -> {
                selectedColor = color.getRGBInt();
            }).withColor(Color4f.fromRGB(selectedColor, true)));
        });

        colorButtons.clear();

        // Presets are 8-pixel squares with a 12-pixel stride, in one row below the brush-size
        // button.
        int colorButtonSize = 8;
        for (int i = 0; i < presetColors.length; i++) {
            int index = i;

            colorButtons.add(addButton(canvasOriginX + 4 + i*(colorButtonSize + 4), brushSizeButton.getY() + brushSizeButton.getHeight() + 4, colorButtonSize, colorButtonSize, "", new WrapperButton() {
                @Override
                public void render(int mouseX, int mouseY, float partialTicks) {
                    RenderSystem.QUADS.begin(EditCustomImageScreen.this, RenderMode.COLOR);
                    RenderSystem.QUADS.draw(EditCustomImageScreen.this, RenderMode.COLOR, RenderProperties.of(presetColors[index]), new Vertex(getX() + colorButtonSize, getY() + colorButtonSize, 0), new Vertex(getX() + colorButtonSize, getY(), 0), new Vertex(getX(), getY(), 0), new Vertex(getX(), getY() + colorButtonSize, 0));
                    RenderSystem.QUADS.end(EditCustomImageScreen.this, RenderMode.COLOR);

                    if (selectedColorButtonIndex == index)
                        RenderUtil.renderOutline(EditCustomImageScreen.this, getX(), getY(), getWidth(), getHeight(), 1, new Color4f(0.59f, 0.59f, 0.59f, 1));
                }
            }, () -> {
                // Clicking a preset selects it and loads its colour; clicking it again only clears
                // the highlight and keeps selectedColor as it was.
                if (selectedColorButtonIndex != index) {
                    selectedColorButtonIndex = index;
                    selectedColor = presetColors[index].getRGBInt();
                }
                else {
                    selectedColorButtonIndex = -1;
                }
            }));
        }

        titleTextField = addTextField(canvasBorder, canvasBorder, canvasOriginX - canvasBorder*2, 20, "", new WrapperTextField());

        titleTextField.setResponder(text -> {
            // Changes are recorded only when the text differs from the stored title and passes the
            // validator, so an unchanged value does not mark the image as changed.
            if (!customImage.getTitle().equals(text) && TSImage.TITLE_VALIDATOR.test(text)) {
                changesMade = true;
                customImage.setTitle(text);
            }
        });

        titleTextField.setFilter(TSImage.TITLE_VALIDATOR);
        titleTextField.setMaxTextLength(200);
        titleTextField.setValue(customImage.getTitle());

        int textFieldGap = 4;

        // Splits the title field's width into three fields with two 4-pixel gaps; scaleTextField
        // takes whatever is left so that the row's right edge lines up with the title field.
        int textFieldWidth = (titleTextField.getWidth() - 2*textFieldGap)/3;
        widthTextField = addTextField(titleTextField.getX(), titleTextField.getY2() + 15, textFieldWidth, 20, "", new WrapperTextField().setTitle("Width"));

        widthTextField.setResponder(text -> {
            // Text that is not an integer counts as 0 and is then clamped, so the width never
            // drops below getHighestDrawnWidth or exceeds 128: "abc" with a highest drawn width of
            // 10 gives 10, and "500" gives 128.
            int newWidth = getIntFromText(text, customImage.getHighestDrawnWidth(), 128);

            // Returning early when the size is unchanged avoids a resize and a false change flag.
            if (newWidth == customImage.getImageWidth())
                return;

            changesMade = true;
            customImage.resize(newWidth, customImage.getImageHeight());
            // Refreshes the save button state and the context label after the resize.
            updateWidgetStatus();
        });

        widthTextField.setValue(customImage.getImageWidth() + "");

        heightTextField = addTextField(widthTextField.getX2() + textFieldGap, widthTextField.getY(), textFieldWidth, 20, "", new WrapperTextField().setTitle("Height"));

        heightTextField.setResponder(text -> {
            // Same clamping as the width field, using getHighestDrawnHeight as the lower bound.
            int newHeight = getIntFromText(text, customImage.getHighestDrawnHeight(), 128);

            if (newHeight == customImage.getImageHeight())
                return;

            changesMade = true;
            customImage.resize(customImage.getImageWidth(), newHeight);
            updateWidgetStatus();
        });

        heightTextField.setValue(customImage.getImageHeight() + "");

        scaleTextField = addTextField(heightTextField.getX2() + textFieldGap, widthTextField.getY(), titleTextField.getX2() - (heightTextField.getX2() + textFieldGap), 20, "", new WrapperTextField().setTitle("Scale"));

        scaleTextField.setResponder(text -> {
            float scale;

            // An empty field sets scale 0; other text that MathUtil.isFloat rejects is ignored,
            // and accepted values are clamped to 0..100 and passed to MathUtil.round with 4.
            if (text.isEmpty()) {
                scale = 0;
            }
            else {
                if (!MathUtil.isFloat(text))
                    return;

                scale = (float) MathUtil.round(MathUtil.clamp(Float.parseFloat(text), 0, 100), 4);
            }

            changesMade = true;
            customImage.setScale(scale);
        });

        scaleTextField.setValue(customImage.getScale() + "");

        editContextButton = addButton(widthTextField.getX() - 1, widthTextField.getY2() + 6, widthTextField.getWidth() + 2, 20, "", new WrapperButton(), () -> {
            // The context is edited on another screen and this screen is not told the result, so
            // opening it is counted as a change up front.
            changesMade = true;
            ClientHelper.setScreen(new EditTSImageContextScreen(this, customImage.getOrCreateContext()));
        });

        // Save & Exit is the button that calls onClose, since shouldCloseOnEsc returns false.
        saveAndExitButton = addButton(titleTextField.getX() - 1, editContextButton.getY2() + 10, titleTextField.getWidth() + 2, 20, "Save & Exit", new WrapperButton(), this::onClose);

        updateWidgetStatus();
    }

    @Override
    public void tick() {
        titleTextField.tick();
        widthTextField.tick();
        heightTextField.tick();
        scaleTextField.tick();
    }

    private void updateWidgetStatus() {
        // Saving is disabled while the title fails the validator; the label reads "Add Context"
        // when the context is null or empty.
        saveAndExitButton.setActive(TSImage.TITLE_VALIDATOR.test(customImage.getTitle()));
        editContextButton.setMessage(customImage.getContext() == null || customImage.getContext().isEmpty() ? "Add Context" : "Edit Context");
    }

    private int getIntFromText(String text, int min, int max) {
        return MathUtil.clamp(MathUtil.isInteger(text) ? Integer.parseInt(text) : 0, min, max);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so clicks on buttons or fields never paint.
        if (super.mouseClicked(mouseX, mouseY, button))
            return true;

        currentMouseButton = button;

        // The snapshot is taken before any change, so undo restores the image as it was before
        // this click, including pipette clicks.
        if (getClickedPositionInDrawingSpace(mouseX, mouseY) != null)
            saveStateToHistory();

        if (currentTool == ToolType.BUCKET)
            return tryFillArea(mouseX, mouseY);

        return tryDrawPixel(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY))
            return true;

        // Drags repeat the brush or pipette at every pointer position, so a stroke is made of many
        // single brush stamps.
        return tryDrawPixel(mouseX, mouseY, button);
    }

    private boolean tryFillArea(double mouseX, double mouseY) {
        int[] clickedPos = getClickedPositionInDrawingSpace(mouseX, mouseY);

        if (clickedPos == null)
            return false;

        changesMade = true;

        int clickedColor = customImage.getRGBColorAt(clickedPos[0], clickedPos[1]);
        // A left click (button 0) fills with the selected colour, and any other button fills with
        // blankColor.
        int newColor = currentMouseButton == 0 ? selectedColor : blankColor();

        fillArea(clickedPos, clickedColor, newColor);
        return true;
    }

    private void fillArea(int[] position, int clickedColor, int newColor) {
        // filling with the same color would never stop matching
        if (clickedColor == newColor)
            return;

        // Neighbours are queued without a check and tested when they are dequeued. A pixel is
        // recoloured only while it still has clickedColor, so it is never processed twice. For
        // example, a 3x3 block of one colour gets nine setRGB calls, and the queue drains once the
        // border pixels' outside neighbours fail the test.
        List<int[]> queue = new LinkedList<>();

        queue.add(position);

        // breadth first search
        while (!queue.isEmpty()) {
            int[] curPos = queue.remove(0);
            int curX = curPos[0];
            int curY = curPos[1];

            if (isInsideCanvas(curX, curY) && customImage.getRGBColorAt(curX, curY) == clickedColor) {
                customImage.getImageData().setRGB(curX, curY, newColor);

                queue.add(new int[] { curX + 1, curY });
                queue.add(new int[] { curX - 1, curY });
                queue.add(new int[] { curX, curY + 1 });
                queue.add(new int[] { curX, curY - 1 });
            }
        }
    }

    private boolean isInsideCanvas(int x, int y) {
        // Tests bounds against the image size, not the 186-pixel canvas.
        return x >= 0 && x < customImage.getImageWidth() && y >= 0 && y < customImage.getImageHeight();
    }

    private boolean tryDrawPixel(double mouseX, double mouseY, int mouseButton) {
        int[] clickedPos = getClickedPositionInDrawingSpace(mouseX, mouseY);

        if (clickedPos == null)
            return false;

        changesMade = true;

        if (currentTool == ToolType.PIPETTE) {
            // Picking a colour also overwrites the highlighted preset, then returns false because
            // the image was not drawn on.
            selectedColor = customImage.getRGBColorAt(clickedPos[0], clickedPos[1]);

            if (selectedColorButtonIndex != -1)
                presetColors[selectedColorButtonIndex] = Color4f.fromRGB(selectedColor, true);

            return false;
        }

        // The eraser tool or a right-click drag or click (button 1) paints blankColor instead of
        // the selected colour.
        int newColor = currentTool == ToolType.ERASER || mouseButton == 1  ? blankColor() : selectedColor;

        // Covers brushSize pixels on each axis: size 3 at x = 10 spans 9..11, and size 4 spans
        // 9..12, so even sizes extend one pixel further right and down than left and up.
        for (int x = clickedPos[0] - (brushSize - 1)/2; x <= clickedPos[0] + (brushSize/2); x++) {
            for (int y = clickedPos[1] - (brushSize - 1)/2; y <= clickedPos[1] + (brushSize/2); y++) {
                // Brush pixels that fall outside the image are skipped, so brushes near an edge
                // are clipped.
                if (x >= 0 && x < customImage.getImageWidth() && y >= 0 && y < customImage.getImageHeight()) {
                    customImage.getImageData().setRGB(x, y, newColor);
                }
            }
        }

        return true;
    }

    private int blankColor() {
        // Fully transparent black; renderBackground skips pixels with alpha 0, so erased pixels
        // show the drawing-area texture.
        return 0;
    }

    private int[] getClickedPositionInDrawingSpace(double mouseX, double mouseY) {
        int x = (int) mouseX, y = (int) mouseY;

        if (x >= canvasOriginX && x < canvasOriginX + canvasWidth && y >= canvasOriginY && y < canvasOriginY + canvasHeight) {
            // One image pixel covers 186 / longest edge screen pixels: a 64x32 image gives about
            // 2.906, so a click 100 pixels right of the origin maps to x = 34. Because the scale
            // uses the longest edge, the lower or right part of the canvas maps past the image
            // when the image is not square, and callers check bounds.
            double pixelSize = (float) canvasWidth / customImage.getLongestImageEdge();

            int pixelX = (int) (Double.valueOf(x - canvasOriginX)/pixelSize);
            int pixelY = (int) (Double.valueOf(y - canvasOriginY)/pixelSize);

            return new int[] { pixelX, pixelY };
        }

        return null;
    }

    private void undo() {
        if (history.isEmpty())
            return;

        // Removes the newest snapshot; repeated undos walk back through at most five states and
        // then stop.
        BufferedImage image = history.remove(history.size() - 1);
        customImage.setImageData(image);
        updateWidgetStatus();
    }

    private void saveStateToHistory() {
        // The copy is made pixel by pixel into a new ARGB image, so later painting does not change
        // the stored state.
        BufferedImage copy = new BufferedImage(customImage.getImageWidth(), customImage.getImageHeight(), BufferedImage.TYPE_INT_ARGB);

        for (int x = 0; x < customImage.getImageWidth(); x++) {
            for (int y = 0; y < customImage.getImageHeight(); y++)
                copy.setRGB(x, y, customImage.getRGBColorAt(x, y));
        }

        history.add(copy);

        if (history.size() > maxHistoryLength)
            history.remove(0);
    }

    @Override
    public boolean onKeyPressed(int keyCode, int mouseX, int mouseY) {
        if (super.onKeyPressed(keyCode, mouseX, mouseY))
            return true;

        // isUndo decides which key triggers undo; the key is consumed whether or not any history
        // remains.
        if (isUndo(keyCode)) {
            undo();
            return true;
        }

        return false;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The canvas is drawn first, then the text fields, then super.render, which draws the
        // remaining widgets on top.
        renderBackground();
        titleTextField.render(this, mouseX, mouseY, partialTicks);
        widthTextField.render(this, mouseX, mouseY, partialTicks);
        heightTextField.render(this, mouseX, mouseY, partialTicks);
        scaleTextField.render(this, mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    @Override
    public void renderBackground() {
        super.renderBackground();

        RenderSystem.push(this);

        renderDrawingArea();

        // Uses the same pixel scale as getClickedPositionInDrawingSpace, so drawn pixels line up
        // with click mapping.
        double pixelSize = (float) canvasWidth/customImage.getLongestImageEdge();

        RenderSystem.QUADS.begin(this, RenderMode.COLOR);

        for (int x = 0; x < customImage.getImageWidth(); x++) {
            for (int y = 0; y < customImage.getImageHeight(); y++) {
                Color4f color = Color4f.fromRGB(customImage.getRGBColorAt(x, y), true);

                // Transparent pixels are not drawn, so the drawing-area texture shows through
                // them.
                if (color.getAlpha() <= 0)
                    continue;

                double pixelX = canvasOriginX + x*pixelSize;
                double pixelY = canvasOriginY + y*pixelSize;

                RenderSystem.QUADS.draw(this, RenderMode.COLOR, RenderProperties.of(color), new Vertex(pixelX + pixelSize, pixelY + pixelSize, 0), new Vertex(pixelX + pixelSize, pixelY, 0), new Vertex(pixelX, pixelY, 0), new Vertex(pixelX, pixelY + pixelSize, 0));
            }
        }

        RenderSystem.QUADS.end(this, RenderMode.COLOR);

        RenderSystem.pop(this);
    }

    private void renderDrawingArea() {
        float u = drawingAreaXScale();
        float v = drawingAreaYScale();

        // The texture is tinted red when the longest edge exceeds 128.
        Color4f color = customImage.getLongestImageEdge() <= 128 ? new Color4f(1, 1, 1, 1) : new Color4f(1, 0, 0, 1);

        // The quad keeps the image's aspect ratio inside the canvas: for 64x32, ratioX clamps 2 to
        // 1 and ratioY is 0.5, giving a 186x93 quad.
        float canvasWidthScaled = canvasWidth*getDrawingAreaRatioX();
        float canvasHeightScaled = canvasHeight*getDrawingAreaRatioY();

        RenderSystem.QUADS.begin(this, RenderMode.TEXTURE);
        RenderSystem.QUADS.draw(this, RenderMode.TEXTURE, RenderProperties.of(color, drawingAreaLocation), new Vertex(canvasOriginX + canvasWidthScaled, canvasOriginY + canvasHeightScaled, 0).uv(u, v), new Vertex(canvasOriginX + canvasWidthScaled, canvasOriginY, 0).uv(u, 0), new Vertex(canvasOriginX, canvasOriginY, 0).uv(0, 0), new Vertex(canvasOriginX, canvasOriginY + canvasHeightScaled, 0).uv(0, v));
        RenderSystem.QUADS.end(this, RenderMode.TEXTURE);
    }

    private float getDrawingAreaRatioX() {
        return MathUtil.clamp((float) customImage.getImageWidth()/customImage.getImageHeight(), 0, 1);
    }

    private float getDrawingAreaRatioY() {
        return MathUtil.clamp((float) customImage.getImageHeight()/customImage.getImageWidth(), 0, 1);
    }

    /**
     * Samples only part of the texture for small images: width 64 gives u = 0.5, and any width of
     * 128 or more gives 1.
     */
    private float drawingAreaXScale() {
        return Math.min(1, customImage.getImageWidth()/128f);
    }

    private float drawingAreaYScale() {
        return Math.min(1, customImage.getImageHeight()/128f);
    }

    @Override
    public void onClose() {
        if (changesMade) {
            // An empty context is replaced with null before sending; a missing context stays
            // missing.
            if (customImage.getContext() != null && customImage.getContext().isEmpty())
                customImage.setContext(null);

            customImage.setImageData(customImage.getImageData());
            // Sends the image to the server in a PacketGlobalData.Send, passing -1 as the second
            // argument.
            TSNetwork.sendToServer(new PacketGlobalData.Send(customImage, -1));
        }

        // The parent screen comes back whether or not anything was sent.
        ClientHelper.setScreen(parent);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does not close this screen.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
