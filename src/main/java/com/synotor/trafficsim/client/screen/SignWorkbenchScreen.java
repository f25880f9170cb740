/*
 * Client screen for designing sign pixel art and arranging text labels for one sign pole
 * attachment. Drawing edits go into a 64×64 byte buffer per sign name, cached in
 * pixelColorDataMap, and each edited sign's name is queued in unsyncedSignData. On close,
 * syncUnsyncedSignData copies each queued buffer back into its SignData, regenerates rectangles
 * and sends one update packet. onClose then sends the attachment with the chosen sign name and
 * labels. The sign list is paged from the server: tick asks for five more entries when the list
 * bottom is reached, and onNewSignDataReceived allows the next request.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.BlockPos;
import com.synotor.trafficsim.client.screen.lists.SignDataList;
import com.synotor.trafficsim.client.screen.lists.SignTextLabelList;
import com.synotor.trafficsim.client.screen.widget.PlaceHolderTextField;
import com.synotor.trafficsim.item.SignData;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketRequestSignData;
import com.synotor.trafficsim.network.packets.PacketSignWorkbench;
import com.synotor.trafficsim.network.packets.PacketUpdateSignData;
import com.synotor.trafficsim.tileentity.pole.SignPoleAttachment;
import com.synotor.trafficsim.util.math.Color4f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.ResourceLocation;

public class SignWorkbenchScreen extends WrapperScreen {

	private static final ResourceLocation WORKBENCH_SURFACE_LOCATION = new ResourceLocation("trafficsim", "textures/gui/sign_workbench.png");
	/**
	 * Screen pixels per sign pixel at scale 1, so 64 sign pixels fill the 128-pixel drawing area.
	 */
	private final int pixelWidth = 2;
	/**
	 * Set by updateWidgetStatus from the sign size, with sizes 3 and 4 both mapped to 4; getScale
	 * turns it into a zoom factor.
	 */
	private int signDrawingAreaSize = 4;//1 to 4

	private int drawingAreaX;
	private int drawingAreaY;
	/**
	 * Recorded on click and reused while dragging: 0 paints the selected color, any other button
	 * erases to -1.
	 */
	private int currentMouseButton = 0;

	/**
	 * Working buffers keyed by sign name, 64×64 with -1 as empty, created lazily by
	 * getPixelColorData and kept for the life of this screen, so unsynced drawing survives
	 * switching between signs.
	 */
	private HashMap<String, byte[] > pixelColorDataMap = new HashMap<>();

	private SignPoleAttachment signPoleAttachment;
	private BlockPos tileEntityPos;

	/**
	 * -1 means no list entry is selected, and getSignDataToEdit then falls back to the
	 * attachment's own sign name.
	 */
	private int selectedSignDataIndex = -1;
	private SignDataList signDataList;
	/**
	 * Cleared when a page request is sent and set again when data arrives, so only one request is
	 * in flight at a time.
	 */
	private boolean canRequestSignData = true;
	/**
	 * A set, so a sign edited many times is sent once per sync.
	 */
	private HashSet<String> unsyncedSignData = new HashSet<>();

	private WrapperButton addSignDataButton;
	private WrapperButton removeSignDataButton;
	private WrapperButton duplicateSignButton;

	/**
	 * Index into the attachment's text label list; -1 means none is selected.
	 */
	private int selectedTextLabelIndex = -1;
	private SignTextLabelList signTextLabelList;
	public WrapperButton editTextLabelTextButton;
	public WrapperButton editTextLabelColorButton;
	public WrapperTextField textLabelXTextfield;
	public WrapperTextField textLabelYTextfield;
	private WrapperButton addSignTextLabelButton;
	private WrapperButton removeSignTextLabelButton;

	private WrapperButton signSizeButton;
	private WrapperButton signScaleButton;
	private WrapperButton centerXButton;
	private WrapperButton centerYButton;

	/**
	 * Side length of a palette swatch; swatches are spaced colorSize + 2 apart.
	 */
	private int colorSize = 8;
	private int selectedColor = 0;

	/**
	 * The attachment's text label list is edited in place, and its sign name is the fallback sign
	 * to edit.
	 */
	public SignWorkbenchScreen(SignPoleAttachment signPoleAttachment, BlockPos tileEntityPos) {
		super("Sign Workbench");
		this.signPoleAttachment = signPoleAttachment;
		this.tileEntityPos = tileEntityPos;
	}

	@Override
	public void initialize() {

		// The 256×256 workbench texture is centered on screen, and the drawing area starts 12
		// pixels inside its top-left corner.
		this.drawingAreaX = this.getWidth() / 2 - 128 + 12;
		this.drawingAreaY = this.getHeight() / 2 - 128 + 12;

		// Cycles the size 1→2→3→4→1, e.g. size 4 becomes 1; a size outside 1..4 matches no option
		// and is left unchanged, though the label is still refreshed.
		this.signSizeButton = addButton(this.getWidth() / 2 - 128 + 6, this.getHeight() / 2 + 128 - 72, 75, 20, "", new WrapperButton(), () -> {
			SignData signData = getSignDataToEdit();
			if(signData == null)
				return;

			for(int sizeOption = 1; sizeOption <= 4; sizeOption++) {
				if(signData.getSize() == sizeOption) {
					signData.setSize((byte) (sizeOption == 4 ? 1 : signData.getSize() + 1));
					this.unsyncedSignData.add(signData.getName());
					break;
				}
			}

			updateWidgetStatus();
		});

		this.centerXButton = addButton(this.signSizeButton.getX(), this.signSizeButton.getY() + this.signSizeButton.getHeight() + 2, 75, 20, "", new WrapperButton(), () -> {
			SignData signData = getSignDataToEdit();
			if(signData == null)
				return;

			signData.setCenterX(!signData.isCenterX());
			this.unsyncedSignData.add(signData.getName());

			updateWidgetStatus();
		});

		this.centerYButton = addButton(this.centerXButton.getX(), this.centerXButton.getY() + this.centerXButton.getHeight() + 2, 75, 20, "", new WrapperButton(), () -> {
			SignData signData = getSignDataToEdit();
			if(signData == null)
				return;

			signData.setCenterY(!signData.isCenterY());
			this.unsyncedSignData.add(signData.getName());

			updateWidgetStatus();
		});

		this.signScaleButton = addButton(this.signSizeButton.getX() + this.signSizeButton.getWidth() + 2, this.signSizeButton.getY(), 75, 20, "", new WrapperButton(), () -> {
			SignData signData = getSignDataToEdit();
			if(signData == null)
				return;

			// Cycles the scale 0.25→0.5→0.75→1→0.25. Exact equality works because these quarters
			// are exact in binary floating point; any other scale is left unchanged.
			for(double scaleOption = 0.25; scaleOption <= 1; scaleOption = scaleOption + 0.25) {
				if(signData.getScale() == scaleOption) {
					signData.setScale((float) (scaleOption == 1.0 ? 0.25 : scaleOption + 0.25));
					this.unsyncedSignData.add(signData.getName());
					break;
				}
			}

			updateWidgetStatus();
		});

		// 128 / 10 = 12 swatches per palette row.
		int rowLength = 128 / (this.colorSize + 2);
		for(int i = 0; i < SignData.SIGN_COLORS.length; i++) {
			// Copied into a local so the click lambda can capture this swatch's own index.
			byte colorId = (byte) i;
			Color4f color = SignData.SIGN_COLORS[i];
			// Column is i mod rowLength and each row sits another 132 pixels lower, the first row
			// just under the drawing area; e.g. i = 13 gives column 1 at drawingAreaX + 10 and y =
			// drawingAreaY + 264.
			int x = this.drawingAreaX + (this.colorSize + 2) * (i - (i / rowLength * rowLength));
			int y = this.drawingAreaY + (128 + 4) * (i / rowLength + 1);

			ColorButton button = addButton(x, y, this.colorSize, this.colorSize, "", new ColorButton((byte) i), () -> {
				this.selectedColor = colorId;
			});
		}

		this.signDataList = _addList(74, 120, this.getHeight() / 2 - 128 + 16, this.getHeight() / 2 - 128 + 16 + 120, this.getWidth() / 2 - 128 + 166, this.getWidth() / 2 - 128 + 166 + 74, 30, new SignDataList(this));

		this.addSignDataButton = addButton(this.signDataList.getX0(), this.signDataList.getY1() + 7, 20, 20, "+", new WrapperButton(), () -> {
			// The name is checked by isValidSignName when the text screen returns; an invalid name
			// is dropped without any message.
			ClientHelper.setScreen(new EnterTextScreen("Sign Name", this, (signName) -> {
				if(isValidSignName(signName.text))
					addSignData(signName.text, new SignData());
			}));
		});

		this.removeSignDataButton = addButton(this.addSignDataButton.getX() + this.addSignDataButton.getWidth() + 5, this.addSignDataButton.getY(), this.addSignDataButton.getWidth(), this.addSignDataButton.getHeight(), "-", new WrapperButton(), () -> {
			removeSelectedSignData();
		});

		// Aligned to the right edge of the sign list, on the same row as the add button.
		this.duplicateSignButton = addButton(this.signDataList.getX1() - this.addSignDataButton.getWidth(), this.addSignDataButton.getY(), this.addSignDataButton.getWidth(), this.addSignDataButton.getHeight(), "D", new WrapperButton(), () -> {
			ClientHelper.setScreen(new EnterTextScreen("Duplicate Sign", this, (signName) -> {
				if(isValidSignName(signName.text))
					duplicateSelectedSignData(signName.text);
			}));
		});

		this.signTextLabelList = _addList(90, 120, this.signDataList.getY0(), this.signDataList.getY1(), 10, 100, 35, new SignTextLabelList(this));

		this.addSignTextLabelButton = addButton(this.signTextLabelList.getX0(), this.signTextLabelList.getY1() + 6, 20, 20, "+", new WrapperButton(), () -> {
			addTextLabel();
		});

		this.removeSignTextLabelButton = addButton(this.addSignTextLabelButton.getX() + this.addSignTextLabelButton.getWidth() + 5, this.addSignTextLabelButton.getY(), 20, 20, "-", new WrapperButton(), () -> {
			removeSelectedTextLabel();
		});

		// Created at the origin; updateWidgetStatus shows or hides it according to the text label
		// selection.
		this.editTextLabelTextButton = addButton(0, 0, 15, 15, "E", new WrapperButton(), () -> {
			SignData.TextLabel textLabel = getSelectedTextLabel();
			// The label is captured when the button is pressed. Text longer than 50 characters is
			// rejected, and the edited sign is queued for sync.
			ClientHelper.setScreen(new EnterTextScreen("Text", this, true, (text) -> {
				if(textLabel == null || text.text.length() > 50)
					return;
				textLabel.text = text.text;
				textLabel.scale = text.scale;
				textLabel.rotation = text.rotation;
				SignData signDataToEdit = getSignDataToEdit();
				if(signDataToEdit != null)
					this.unsyncedSignData.add(signDataToEdit.getName());
			}).withText(textLabel.text, textLabel.scale, textLabel.rotation));
		});

		this.editTextLabelColorButton = addButton(0, 0, 15, 15, "C", new WrapperButton(), () -> {
			SignData.TextLabel textLabel = getSelectedTextLabel();
			// Writes the picked color into the captured label and queues the current sign for
			// sync.
			ClientHelper.setScreen(new EnterColorScreen("Text Color", this, false, (newColor) -> {
				if(textLabel == null)
					return;
				textLabel.textColor = newColor;
				SignData signDataToEdit = getSignDataToEdit();
				if(signDataToEdit != null)
					this.unsyncedSignData.add(signDataToEdit.getName());
			}).withColor(textLabel.textColor));
		});

		this.textLabelXTextfield = this.addTextField(0, 0, 20, 15, "", new PlaceHolderTextField("X"));
		// Runs on each change: an empty field gives 0, while text that does not parse as a byte
		// (range -128..127, so "200" fails) gives -1 and leaves the label unchanged. Typing "-1"
		// is therefore ignored too.
		this.textLabelXTextfield.setResponder((text) -> {
			SignData.TextLabel textLabel = getSelectedTextLabel();
			if(textLabel == null)
				return;

			byte newX = getTextLabelChoordFromString(text);
			if(newX != -1)
				textLabel.x = newX;
		});
		this.textLabelYTextfield = this.addTextField(0, 0, 20, 15, "", new PlaceHolderTextField("Y"));
		this.textLabelYTextfield.setResponder((text) -> {
			SignData.TextLabel textLabel = getSelectedTextLabel();
			if(textLabel == null)
				return;

			byte newY = getTextLabelChoordFromString(text);
			if(newY != -1)
				textLabel.y = newY;
		});

		// Sets the initial button labels, active states and drawing area size for the sign the
		// screen opened with.
		this.updateWidgetStatus();
	}

	/**
	 * Call after any change of sign or label selection, or of sign properties, so buttons, labels
	 * and the drawing area size match the current state.
	 */
	public void updateWidgetStatus() {
		SignData signDataToEdit = getSignDataToEdit();
		// Fixed signs can be viewed and duplicated but not resized, recentred, rescaled or
		// removed.
		boolean areEditButtonsActive = signDataToEdit != null && !signDataToEdit.isFixed();

		this.signSizeButton.setActive(areEditButtonsActive);
		this.centerXButton.setActive(areEditButtonsActive);
		this.centerYButton.setActive(areEditButtonsActive);
		this.signScaleButton.setActive(areEditButtonsActive);

		this.signSizeButton.setMessage("Size: " + (signDataToEdit != null ? signDataToEdit.getSize() : "/"));
		this.centerXButton.setMessage("Center X: " + (signDataToEdit != null ? (signDataToEdit.isCenterX() ? "On" : "Off") : "/"));
		this.centerYButton.setMessage("Center Y: " + (signDataToEdit != null ? (signDataToEdit.isCenterY() ? "On" : "Off") : "/"));
		this.signScaleButton.setMessage("Scale: " + (signDataToEdit != null ? signDataToEdit.getScale() : "/"));

		this.removeSignDataButton.setActive(areEditButtonsActive);
		this.duplicateSignButton.setActive(signDataToEdit != null);
		this.removeSignTextLabelButton.setActive(getSelectedTextLabelIndex() != -1);

		this.editTextLabelTextButton.setVisible(getSelectedTextLabelIndex() != -1);
		this.editTextLabelColorButton.setVisible(getSelectedTextLabelIndex() != -1);
		this.textLabelXTextfield.setVisible(getSelectedTextLabelIndex() != -1);
		this.textLabelYTextfield.setVisible(getSelectedTextLabelIndex() != -1);

		// Refills the X and Y fields from the selected label so they show its stored coordinates.
		SignData.TextLabel textLabel = getSelectedTextLabel();
		if(textLabel != null) {
			this.textLabelXTextfield.setValue(textLabel.x + "");
			this.textLabelYTextfield.setValue(textLabel.y + "");
		}

		// With no sign, the previous drawing area size is kept.
		if(signDataToEdit == null)
			return;

		// Size 3 uses the full 64×64 grid at scale 1 like size 4; getClickedPositionInDrawingSpace
		// then keeps clicks inside the first 48 pixels.
		this.signDrawingAreaSize = signDataToEdit.getSize() > 2 ? 4 : signDataToEdit.getSize();
	}

	@Override
	public void tick() {
		// Pages in more signs once the user scrolls to the bottom, gated so a request is not
		// repeated every tick.
		if(this.canRequestSignData && this.signDataList.isBottomReached())
			requestMoreSignData();

		this.textLabelXTextfield.tick();
		this.textLabelYTextfield.tick();
	}

	/**
	 * A name must be non-empty, at most 20 characters, contain no colon and not already exist
	 * among the known sign names.
	 */
	private boolean isValidSignName(String string) {
		if(!string.isEmpty() && !string.contains(":") && string.length() <= 20 && !SignData.getAllSignNames().contains(string))
			return true;
		return false;
	}

	/**
	 * Registers the sign locally and queues it, so it reaches the server with the next sync; the
	 * selection is cleared because refreshList rebuilds the entries.
	 */
	public void addSignData(String signName, SignData newSignData) {
		newSignData.setName(signName);
		SignData.putSign(signName, newSignData, true);
		this.unsyncedSignData.add(signName);

		this.setSelectedSignDataIndex(-1);
		this.signDataList.refreshList();
	}

	/**
	 * Copies through an NBT round trip and forces fixed to false so the copy is editable. The copy
	 * holds the source's stored pixels, so unsynced drawing that exists only in pixelColorDataMap
	 * is not carried over.
	 */
	public void duplicateSelectedSignData(String signName) {
		SignData signDataToDuplicate = getSignDataToEdit();
		if(signDataToDuplicate == null)
			return;

		WrapperCompountNBT duplicateNBT = signDataToDuplicate.createNBT();
		duplicateNBT.putBoolean("fixed", false);
		SignData duplicate = SignData.of(duplicateNBT);
		this.addSignData(signName, duplicate);
	}

	/**
	 * Unlike other edits, a removal is sent to the server at once instead of waiting for
	 * syncUnsyncedSignData.
	 */
	public void removeSelectedSignData() {
		SignData signData = getSignDataToEdit();
		if(signData == null || signData.isFixed())
			return;

		SignData.removeSign(signData.getName(), true);
		TSNetwork.sendToServer(new PacketUpdateSignData(new ArrayList<>(Arrays.asList(signData)), true));


		setSelectedSignDataIndex(-1);
		this.signDataList.refreshList();
		updateWidgetStatus();
	}

	/**
	 * Does not call updateWidgetStatus; callers that need fresh widgets call it themselves.
	 */
	public void setSelectedSignDataIndex(int index) {
		this.selectedSignDataIndex = index;
		this.signDataList.setSelected(this.selectedSignDataIndex != -1 ? this.signDataList.getEntry(this.selectedSignDataIndex) : null);
	}

	public int getSelectedSignDataIndex() {
		return this.selectedSignDataIndex;
	}

	/**
	 * Asks the server for the next five signs.
	 */
	private void requestMoreSignData() {
		this.canRequestSignData = false;
		TSNetwork.sendToServer(new PacketRequestSignData(5));
	}

	/**
	 * Called when a page arrives; the selection is reset because the list entries are rebuilt.
	 */
	public void onNewSignDataReceived() {
		this.canRequestSignData = true;
		this.setSelectedSignDataIndex(-1);
		this.signDataList.refreshList();
	}

	/**
	 * The new label is appended straight to the attachment, which is sent with PacketSignWorkbench
	 * on close.
	 */
	public void addTextLabel() {
		SignData.TextLabel newTextLabel = new SignData.TextLabel();
		newTextLabel.text = "Text Label";

		this.signPoleAttachment.getTextLabels().add(newTextLabel);

		this.setSelectedTextLabelIndex(-1);
		this.signTextLabelList.refreshList();
		this.updateWidgetStatus();
	}

	public void removeSelectedTextLabel() {
		SignData.TextLabel textLabel = getSelectedTextLabel();
		if(textLabel == null)
			return;

		// Removes by object identity, then clears the selection, which also refreshes the widgets.
		this.signPoleAttachment.getTextLabels().remove(textLabel);

		this.setSelectedTextLabelIndex(-1);
		this.signTextLabelList.refreshList();
	}

	public void setSelectedTextLabelIndex(int index) {
		this.selectedTextLabelIndex = index;
		this.signTextLabelList.setSelected(this.selectedTextLabelIndex != -1 ? this.signTextLabelList.getEntry(this.selectedTextLabelIndex) : null);
		updateWidgetStatus();
	}

	public int getSelectedTextLabelIndex() {
		return this.selectedTextLabelIndex;
	}

	/**
	 * Assumes the index is still valid for the attachment's list; removals reset it to -1 for that
	 * reason.
	 */
	private SignData.TextLabel getSelectedTextLabel() {
		return this.selectedTextLabelIndex != -1 ? this.signPoleAttachment.getTextLabels().get(this.selectedTextLabelIndex) : null;
	}

	/**
	 * Builds a 64×64 row-major mask that is true where any rectangle contains the point, stopping
	 * at the first rectangle that does.
	 */
	private boolean[] pixelDataFromRectangles(List<SignData.TexturedRec> rectangles) {
		boolean[] data = new boolean[4096];
		for(int x = 0; x < 64; x++) {
			for(int y = 0; y < 64; y++) {
				for(SignData.TexturedRec rec : rectangles) {
					if(rec.contains(x, y)) {
						int index = x + y * 64;
						data[index] = true;
						break;
					}
				}
			}
		}

		return data;
	}

	/**
	 * Row-major index into a 64-wide buffer, e.g. (3, 2) gives 131; only callers' bounds checks
	 * keep x and y within 0..63.
	 */
	private int getDrawingIndex(int x, int y) {
		return x + y * 64;
	}

	@Override
	public void renderBackground() {
		super.renderBackground();
		RenderSystem.push(this);

		RenderSystem.bindTexture(WORKBENCH_SURFACE_LOCATION);
		// Background texture drawn at 256×256 around the screen center.
		blit(this.getWidth() / 2 - 128, this.getHeight() / 2 - 128, 0, 0, 256, 256);

		//Draw the drawing area scaled to the sign size
		int scale = getScale();
		RenderSystem.push(this);
		RenderSystem.scale(this, scale, scale, scale);
		// Positions are divided by the scale because the translation is applied in scaled space;
		// width / 2 - 116 equals drawingAreaX.
		RenderSystem.translate(this, ((this.getWidth() / 2 - 116) / Double.valueOf(scale)), (this.getHeight() / 2 - 116) / Double.valueOf(scale), 0);
		// Draws the 128 / scale square of the texture's drawing area magnified by scale, so
		// smaller signs show a coarser grid that still fills 128 pixels.
		blit(0, 0, 12, 12, 128 / scale, 128 / scale);
		RenderSystem.translate(this, -((this.getWidth() / 2 - 116) / Double.valueOf(scale)), -((this.getHeight() / 2 - 116) / Double.valueOf(scale)), 0);
		RenderSystem.scale(this, 1 / scale, 1 / scale, 1 / scale);
		RenderSystem.pop(this);

		//Draw the pixel map
		SignData signData = getSignDataToEdit();
		if(signData != null) {
			// Each sign pixel takes 2 × scale screen pixels, e.g. size 1 gives scale 4 and 16×16
			// cells of 8 pixels each, filling 128.
			int pixelWidth = this.pixelWidth * scale;
			byte[] pixelColorData = getPixelColorData(signData);
			for(int x = 0; x < 64 / scale; x++) {
				for(int y = 0; y < 64 / scale; y++) {
					int index = getDrawingIndex(x, y);
					// -1 marks an empty pixel and is not drawn.
					if(pixelColorData[index] != -1) {
						drawRec(this.drawingAreaX + x * pixelWidth, this.drawingAreaY + y * pixelWidth, pixelWidth, pixelWidth, SignData.SIGN_COLORS[pixelColorData[index]]);
					}
				}
			}
		}

		//Draw the text labels
		for(SignData.TextLabel textLabel : this.signPoleAttachment.getTextLabels()) {
			RenderSystem.push(this);

			// The position is then divided by the label scale so that, after scaling, the label's
			// top-left lands at drawingArea + (x, y) on screen.
			RenderSystem.scale(this, textLabel.scale, textLabel.scale, 1);

			float textLabelX = this.drawingAreaX + textLabel.x;
			textLabelX /= textLabel.scale;

			float textLabelY = this.drawingAreaY + textLabel.y;
			textLabelY /= textLabel.scale;

			float textWidthScaledBy2 = RenderSystem.textWidth(textLabel.text) / 2.0F;
			float textHeightScaledBy2 = RenderSystem.textHeight() / 2.0F;

			// Translate to the text center, rotate, then translate back, so the label rotates
			// about its own center.
			RenderSystem.translate(this, textLabelX + textWidthScaledBy2, textLabelY + textHeightScaledBy2, 0);
			RenderSystem.rotateDegreesZPositive(this, textLabel.rotation);
			RenderSystem.translate(this, -(textLabelX + textWidthScaledBy2), -(textLabelY + textHeightScaledBy2), 0);

			RenderSystem.drawString(this, textLabel.text, textLabelX, textLabelY, textLabel.textColor.getRGBInt());

			RenderSystem.pop(this);
		}

		RenderSystem.pop(this);
	}

	/**
	 * Maps area size to zoom so 64 / scale pixels fill 128: 1 → 4, 2 → 2, 4 → 1; an area size of 3
	 * would give 2.
	 */
	private int getScale() {
		if(this.signDrawingAreaSize == 2)
			return 2;
		return 5 - this.signDrawingAreaSize;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Widgets get the click first; only unhandled clicks reach the drawing area.
		if(super.mouseClicked(mouseX, mouseY, button))
			return true;
		this.currentMouseButton = button;

		// Control-click flood fills; a plain click paints a single pixel.
		if(isControlKeyPressed())
			return tryFillArea(mouseX, mouseY);

		return this.tryDrawPixel(mouseX, mouseY);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// Dragging only paints single pixels and never fills.
		if(super.mouseDragged(mouseX, mouseY, button, dragX, dragY))
			return true;

		//currentMouseButton is set in mouseClicked, not here
		return this.tryDrawPixel(mouseX, mouseY);
	}

	private boolean canDraw(SignData signData) {
		return !(signData == null || signData.isFixed());
	}

	/**
	 * The fill replaces the connected region of the clicked pixel's color with the selected color
	 * on button 0, or with -1 otherwise; both getPixelColorData calls return the same cached
	 * buffer.
	 */
	private boolean tryFillArea(double mouseX, double mouseY) {
		SignData signData = getSignDataToEdit();
		if(!canDraw(signData))
			return false;

		int[] clickedPos = getClickedPositionInDrawingSpace(mouseX, mouseY);
		if(clickedPos == null)
			return false;

		int index = getDrawingIndex(clickedPos[0], clickedPos[1]);
		if(index == -1)
			return false;

		byte[] colorData = getPixelColorData(signData);
		byte clickedColor = colorData[index];

		fillAreaWithColor(getPixelColorData(signData), index, clickedColor, this.currentMouseButton == 0 ? (byte) this.selectedColor : -1, new HashSet<>());
		this.unsyncedSignData.add(signData.getName());
		return true;
	}

	/**
	 * Recursive 4-connected flood fill over the whole buffer, width sqrt(4096) = 64. changedPixels
	 * stops revisits, which also ends recursion when the new color equals the clicked color. It
	 * can spread past the sign's size*16 square, but only that square is copied back.
	 */
	private void fillAreaWithColor(byte[] pixels, int startIndex, byte clickedColor, byte newColor, Set<Integer> changedPixels) {
		Set<Integer> possibleIndices = getAdjacentIndices(startIndex, (int) Math.sqrt(pixels.length));
		possibleIndices.add(startIndex);

		for(int i : possibleIndices) {
			if(changedPixels.contains(i) || pixels[i] != clickedColor)
				continue;

			pixels[i] = newColor;
			changedPixels.add(i);
			fillAreaWithColor(pixels, i, clickedColor, newColor, changedPixels);
		}
	}

	/**
	 * Edge checks keep neighbors in the same row and inside the grid, e.g. width 64 and index 63
	 * give only 127 and 62: no top, since 63 < 64, and no right, since 64 % 64 == 0.
	 */
	private Set<Integer> getAdjacentIndices(int index, int pictureWidth) {
		Set<Integer> adjacentIndices = new HashSet<>();

		//Top neighbor
		if(index >= pictureWidth)
			adjacentIndices.add(index - pictureWidth);

		//Bottom neighbor
		if(index + pictureWidth < pictureWidth * pictureWidth)
			adjacentIndices.add(index + pictureWidth);

		//Left neighbor
		if(index % pictureWidth != 0)
			adjacentIndices.add(index - 1);

		//Right neighbor
		if((index + 1) % pictureWidth != 0)
			adjacentIndices.add(index + 1);

		return adjacentIndices;
	}

	/**
	 * Paints the pixel under the cursor in the shared buffer and queues the sign for sync.
	 */
	private boolean tryDrawPixel(double mouseX, double mouseY) {
		SignData signData = getSignDataToEdit();
		if(!canDraw(signData))
			return false;

		int[] clickedPos = getClickedPositionInDrawingSpace(mouseX, mouseY);
		if(clickedPos == null)
			return false;

		int index = getDrawingIndex(clickedPos[0], clickedPos[1]);
		if(index == -1)
			return false;

		getPixelColorData(signData)[index] = this.currentMouseButton == 0 ? (byte) this.selectedColor : -1;
		this.unsyncedSignData.add(signData.getName());
		return true;
	}

	private int[] getClickedPositionInDrawingSpace(double mouseX, double mouseY) {
		SignData signData = getSignDataToEdit();
		if(signData == null)
			return null;
		int x = (int) mouseX;
		int y = (int) mouseY;

		// The right and bottom bounds are inclusive, but a click at +128 maps to pixel 64 / scale
		// and is rejected by the size check below.
		if(x < this.drawingAreaX || x > this.drawingAreaX + 128 || y < this.drawingAreaY || y > this.drawingAreaY + 128)
			return null;

		int scale = getScale();
		// Screen offset divided by the cell size, e.g. scale 4 and an offset of 37 gives 37 / 2 /
		// 4 = 4.
		int pixelX = (x - this.drawingAreaX) / this.pixelWidth / scale;
		int pixelY = (y - this.drawingAreaY) / this.pixelWidth / scale;

		// Keeps drawing inside the sign's own size*16 square, e.g. pixels 48..63 for a size 3
		// sign.
		if(pixelX >= signData.getSize() * 16 || pixelY >= signData.getSize() * 16)
			return null;

		return new int[] {pixelX, pixelY};
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		// Background first, then lists and fields, then the superclass draws its widgets on top.
		this.renderBackground();
		this.signDataList.render(mouseX, mouseY, partialTicks);
		this.signTextLabelList.render(mouseX, mouseY, partialTicks);

		this.textLabelXTextfield.render(this, mouseX, mouseY, partialTicks);
		this.textLabelYTextfield.render(this, mouseX, mouseY, partialTicks);

		super.render(mouseX, mouseY, partialTicks);
	}

	@Override
	public void onClose() {
		super.onClose();

		// Syncing first means the sign data packet is sent before the workbench packet that refers
		// to the sign by name.
		this.syncUnsyncedSignData();

		// Rebuilds the attachment with the chosen sign name, or an empty name when there is none,
		// keeping the current labels.
		this.signPoleAttachment = new SignPoleAttachment(getSignDataToEdit() != null ? getSignDataToEdit().getName() : "", this.signPoleAttachment.getTextLabels());
		TSNetwork.sendToServer(new PacketSignWorkbench(this.signPoleAttachment, this.tileEntityPos));
	}

	/**
	 * Names whose sign can no longer be found are skipped; the queue is cleared even if nothing
	 * ends up being sent.
	 */
	public void syncUnsyncedSignData() {
		if(this.unsyncedSignData.isEmpty())
			return;

		List<SignData> unsyncedSignData = new ArrayList<>();

		for(String unsyncedSign : this.unsyncedSignData) {
			SignData signData = SignData.getSign(unsyncedSign);
			if(signData == null)
				continue;

			applyChangesAndGenerateRectangles(signData);

			unsyncedSignData.add(signData);
		}
		this.unsyncedSignData.clear();

		if(!unsyncedSignData.isEmpty())
			TSNetwork.sendToServer(new PacketUpdateSignData(unsyncedSignData));
	}

	private void applyChangesAndGenerateRectangles(SignData signData) {
		byte[] pixelColorData = getPixelColorData(signData);

		//Regenerate rectangles
		signData.generateRectanglesFromPixels(pixelColorData);

		//Copy the changes applied to the pixel map into the actual sign data
		signData.setPixels(new byte[(int) Math.pow(signData.getSize() * 16, 2)]);
		for(int x = 0; x < signData.getSize() * 16; x++) {
			for(int y = 0; y < signData.getSize() * 16; y++) {
				int index = x + y * (signData.getSize() * 16);
				// Converts a compact row-major index of width w = size*16 to the 64-wide buffer,
				// giving x + y*64; e.g. w = 32 and (5, 3) gives 101 → 197.
				int indexInPixelColorData = index + y * (64 - signData.getSize() * 16);

				byte color = pixelColorData[indexInPixelColorData];

				signData.getPixels()[index] = color;
			}
		}
	}

	public SignData getSignDataToEdit() {
		// A list selection takes priority over the attachment's sign; the fallback lookup may
		// return null.
		if(this.selectedSignDataIndex != -1)
			return ((SignDataList.SignDataListEntry) this.signDataList.getEntry(this.selectedSignDataIndex)).getSignData();
		return SignData.getSign(this.signPoleAttachment.getSignName());
	}

	public SignPoleAttachment getSignPoleAttachment() {
		return this.signPoleAttachment;
	}

	private byte[] getPixelColorData(SignData signData) {
		byte[] data = this.pixelColorDataMap.get(signData.getName());
		// A new buffer starts empty (-1); signs without stored pixels stay empty, otherwise their
		// size*16 square is expanded into the top-left of the 64-wide buffer.
		if(data == null) {
			data = new byte[64 * 64];

			//Initialize empty
			for(int i = 0; i < data.length; i++)
				data[i] = -1;

			//Copy old data into pixel color data
			if(signData.getPixels().length > 0)
				for(int x = 0; x < signData.getSize() * 16; x++) {
					for(int y = 0; y < signData.getSize() * 16; y++) {
						int indexInSignData = x + y * signData.getSize() * 16;
						int indexInPixelColorData = indexInSignData + y * (64 - signData.getSize() * 16);

						data[indexInPixelColorData] = signData.getPixels()[indexInSignData];
					}
				}
			this.pixelColorDataMap.put(signData.getName(), data);
		}

		return data;
	}

	/**
	 * Returns 0 for empty input and -1 for any parse failure, which the X/Y responders treat as
	 * "ignore".
	 */
	private byte getTextLabelChoordFromString(String s) {
		if(s.isEmpty())
			return 0;
		try {
			return Byte.valueOf(s);
		} catch (Exception ignored) {
			return -1;
		}

	}

	/**
	 * Palette swatch that draws only a colored square, plus a one-pixel black border when its
	 * color is the screen's selectedColor.
	 */
	private class ColorButton extends WrapperButton {
		private Color4f black = new Color4f(0f, 0f, 0f, 1);
		private final byte color;

		private ColorButton(byte color) {
			this.color = color;
		}

		@Override
		public void render(int mouseX, int mouseY, float partialTicks) {
			if(selectedColor == this.color)
				SignWorkbenchScreen.this.drawRec(this.getX() - 1, this.getY() - 1, this.getWidth() + 2, this.getHeight() + 2, this.black);

			SignWorkbenchScreen.this.drawRec(this.getX(), this.getY(), this.getWidth(), this.getHeight(), SignData.SIGN_COLORS[this.color]);
		}
	}

}
