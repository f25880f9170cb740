/*
 * Client screen for editing one traffic light, with two modes switched by isSelectingTrafficLight.
 * In selection mode a searchable list picks a TrafficLightType. In edit mode a flat 2D layout of
 * the type's displays is drawn, and clicking a display selects it so its canvas can be edited. The
 * right-hand column holds the controllable id field and the type, offset and texture buttons.
 * updateWidgetStatus sets the layout for the current mode and refills bulbRenderPositions, which
 * rendering and hit-testing both index in step with the type's display list. Offset changes reach
 * the tile entity every tick, and the whole traffic light goes to the server when the screen
 * closes.
 */
package com.synotor.trafficsim.client.screen.trafficlights;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector2f;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.render.TrafficLightTileEntityRenderer;
import com.synotor.trafficsim.client.screen.EditTransformScreen;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;
import com.synotor.trafficsim.client.screen.SelectTextureScreen;
import com.synotor.trafficsim.client.screen.canvas.EditCanvasScreen;
import com.synotor.trafficsim.client.screen.lists.TrafficLightList;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateTrafficLight;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.base.Textured;
import com.synotor.trafficsim.simulation.canvas.CanvasRenderProperties;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSFixedImage;
import com.synotor.trafficsim.simulation.canvas.TSImageCanvasElement;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightDisplay;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightType;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.ControllerState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperController;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.tileentity.controller.ControllerSwitchState;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.text.TSColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.annotation.Nullable;

public class EditTrafficLightScreen extends WrapperScreen {
	
	/**
	 * Fill colour of the backboard drawn behind every display in the flat traffic light renders of
	 * this class.
	 */
	public static final Color4f BACKBOARD_COLOR = new Color4f(0.07f, 0.07f, 0.07f, 1);
	/**
	 * Used when a bulb is fully bright and has no canvas, chosen by display index modulo 3; for
	 * example, display index 4 gets the yellow entry (4 % 3 = 1).
	 */
	public static final Color4f[] FALLBACK_BULB_COLORS = { TSColors.CHRISTMAS_RED, TSColors.BRIGHT_YELLOW,TSColors.EMERALD_GREEN };
	
	private TrafficLightList trafficLightList;
	/**
	 * The list's horizontal bounds are kept here so the list can be restored after edit mode
	 * collapses it to zero width.
	 */
	private int trafficLightListX0;
	private int trafficLightListX1;
	
	private TrafficLight trafficLight;
	private TrafficLightTileEntity trafficLightTileEntity;
	
	private WrapperTextField controllableIdTextField;
	private WrapperButton changeTypeButton;
	private WrapperButton offsetButton;
	private WrapperButton textureButton;
	private WrapperButton editDisplayButton;
	private WrapperTextField searchbar;
	
	/**
	 * One {x, y, width, height} array per display of the current type, in the same order as
	 * type.getDisplays(); stale when the type changes until updateWidgetStatus runs again.
	 */
	private List<float[]> bulbRenderPositions = new ArrayList<>();
	
	/**
	 * Identifier of the display whose canvas the "Edit Bulb" button opens; an empty string means
	 * nothing is selected and keeps that button inactive.
	 */
	private String selectedDisplay = "";
	private boolean isSelectingTrafficLight;
	
	public EditTrafficLightScreen(TrafficLight trafficLight, TrafficLightTileEntity trafficLightTileEntity) {
		super("Edit Traffic Light");
		this.trafficLight = trafficLight;
		this.trafficLightTileEntity = trafficLightTileEntity;
		// A traffic light without a type opens straight into type selection.
		this.isSelectingTrafficLight = trafficLight.getType() == null;
	}

	@Override
	public void initialize() {
		searchbar = this.addTextField(0, 0, 0, 0, "", new WrapperTextField());
		searchbar.setResponder(text -> {
			if(isSelectingTrafficLight) {
				trafficLightList.refreshList();
			}
		});
		
		changeTypeButton = this.addButton(0, 0, 100, 20, "", new WrapperButton(), () -> {
			// Toggles the mode, but stays in selection mode while no type is set, so the user
			// cannot leave selection without picking a type.
			isSelectingTrafficLight = !isSelectingTrafficLight || trafficLight.getType() == null;
			this.updateWidgetStatus();
		});
		editDisplayButton = this.addButton(0, 0, 70, 20, "Edit Bulb", new WrapperButton(), () -> {
			TSCanvas canvas = trafficLight.getCanvasMap().get(selectedDisplay);
			// A missing canvas, for example when nothing is selected, makes the button do nothing.
			if(canvas != null) new EditCanvasScreen(this, canvas).openBackgroundImageSelection();
		});
		// The transform screen's change listener pushes each offset edit to the tile entity right
		// away, in addition to the per-tick push.
		offsetButton = this.addButton(0, 0, 70, 20, "Offset", new WrapperButton(), () -> 
			ClientHelper.setScreen(new EditTransformScreen(this, trafficLight.getOffset()).addHalfPixelPrecision().setAllowScaling().setAllowMirroring()
					.setTickAndChangeListener(offset -> updateTileEntityOffsetLive())));
		textureButton = this.addButton(0, 0, 70, 20, "Change texture", new WrapperButton(), () -> this.changeTexture());
		
		controllableIdTextField = this.addTextField(0, 0, 100, 20, "", new WrapperTextField().setTitle("Controllable ID"));
		controllableIdTextField.setValue(trafficLight.getControllableId());
		controllableIdTextField.setResponder(text -> {
			// Empty input is ignored, so clearing the field keeps the previous id instead of
			// storing an empty one.
			if(!text.isEmpty()) trafficLight.setControllableId(text);
		});
		
		trafficLightListX0 = 40;
		trafficLightListX1 = this.getWidth() - 40;
		// Widgets are created with placeholder bounds; the updateWidgetStatus call below gives
		// them their real positions for the starting mode.
		trafficLightList = this.addList(35, this.getHeight() - 40, trafficLightListX0, trafficLightListX1, 34, new TrafficLightList(this));
		
		this.updateWidgetStatus();
	}
	
	private void changeTexture() {
		// Without a type there are no texture locations to choose from.
		if(trafficLight.getType() == null) return;
		ClientHelper.setScreen(new SelectTextureScreen(this, trafficLight.getType().textureLocations, texture -> {
			if(texture != null) trafficLight.setTexture(texture);
		}, t -> t != null && t.equals(trafficLight.getTexture())).setPreviewRenderer((texture, pos) -> {
			RenderSystem.push(this);
			RenderSystem.translate(this, pos[0], pos[1], 1);
			RenderSystem.scale(this, 100, -100, 100);
			RenderSystem.rotateDegreesY(this, -40);
			TSTexture oldTexture = trafficLight.getTexture();
			trafficLight.setTexture(texture);
			TrafficLightTileEntityRenderer.renderTrafficLight(this, trafficLight, bulbIndex -> trafficLight.getType().getDisplayBrightness(bulbIndex, true), 0xF00000, false);
			trafficLight.setTexture(oldTexture);
			RenderSystem.pop(this);
		}).setAllowNullTexture(false));
	}
	
	private void updateTileEntityOffsetLive() {
		// A tile entity without a data object gets no live offset update.
		if(trafficLightTileEntity.getTrafficLightDataObject() == null) return;
		trafficLightTileEntity.getTrafficLightDataObject().createTrafficLightIfAbsent().setOffset(trafficLight.getOffset());
	}
	
	/**
	 * Hidden widgets are parked at x = -1000 rather than removed, so switching modes only needs
	 * new bounds and visibility.
	 */
	public void updateWidgetStatus() {
		if(isSelectingTrafficLight) {
			changeTypeButton.setBounds(getWidth() / 2-50, this.getHeight() - 30, 100, 20);
			changeTypeButton.setMessage("Select Type");
			editDisplayButton.setX(-1000);
			controllableIdTextField.setX(-1000);
			searchbar.setBounds((getWidth() - 200) / 2, 10, 200, 20);
			searchbar.setPlaceHolder("Search traffic light...");
		} else {
			final int buttonWidth = 100;
			controllableIdTextField.setBounds(getWidth() - buttonWidth - 5, 50, 100, 15);
			changeTypeButton.setMessage("Change Type");
			changeTypeButton.setBounds(controllableIdTextField.getX(), controllableIdTextField.getY2() + 5, buttonWidth, 20);
			offsetButton.setBounds(changeTypeButton.getX(), changeTypeButton.getY2() + 5, buttonWidth, 20);
			textureButton.setBounds(changeTypeButton.getX(), offsetButton.getY2() + 5, buttonWidth, 20);
			// Centres the button horizontally in the area left of the right-hand column.
			editDisplayButton.setBounds(controllableIdTextField.getX() / 2 - 50, this.getHeight()-30, buttonWidth, 20);
			searchbar.setX(-1000);
		}
		boolean offsetButtonVisible = !isSelectingTrafficLight;
		offsetButton.setVisible(offsetButtonVisible);
		textureButton.setVisible(offsetButtonVisible);
		// Setting both bounds to 0 collapses the list to nothing in edit mode.
		trafficLightList.setX0(isSelectingTrafficLight ? trafficLightListX0 : 0);
		trafficLightList.setX1(isSelectingTrafficLight ? trafficLightListX1 : 0);
		editDisplayButton.setActive(!selectedDisplay.isEmpty());
		// The canvas map is synced first so every display has a correctly sized canvas before the
		// layout and render use it.
		if(trafficLight.getType() != null && !isSelectingTrafficLight) {
			this.updateCanvasMap(trafficLight.getType());
			// The layout starts at (10, 10), so subtracting 20 leaves a 10-pixel margin before the
			// right-hand column and above the edit button.
			float width = controllableIdTextField.getX() - 20;
			float height = editDisplayButton.getY() - 20;
			bulbRenderPositions = calculateDisplayRenderPositions(10, 10, width, height, new ArrayList<>(trafficLight.getType().getDisplays()));
		}
	}
	
	/**
	 * Adds a canvas for each display that lacks one and resizes existing ones to the display's
	 * pixel size; entries for identifiers the type does not have are left in the map.
	 */
	private void updateCanvasMap(TrafficLightType trafficLightType) {
		for(Display display : trafficLightType.getDisplays()) {
			TSCanvas canvas = trafficLight.getCanvasMap().get(display.getIdentifier());
			if(canvas == null) trafficLight.getCanvasMap().put(display.getIdentifier(), new TSCanvas(display.getWidthPixels(), display.getHeightPixels()));
			else canvas.setSize(display.getWidthPixels(), display.getHeightPixels());
		}
	}
	
	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Widgets get the click first; only clicks they ignore are tested against the bulbs.
		if(super.mouseClicked(mouseX, mouseY, button)) return true;
		
		// No hit calls back with null and leaves the selection unchanged; one hit selects it
		// directly; several hits open a chooser. The callback returns true so the chooser returns
		// to this screen.
		selectBulbFromList(this, trafficLight, null, getDisplaysAt(mouseX, mouseY), (optionScreen, display) -> {
			if(display == null) return true;
			this.selectedDisplay = display.getIdentifier();
			this.updateWidgetStatus();
			return true;
		});
		
		return false;
	}
	
	/**
	 * Collects every display whose rectangle contains the point, so overlapping displays can
	 * produce more than one result.
	 */
	private List<TrafficLightDisplay> getDisplaysAt(double mouseX, double mouseY) {
		List<TrafficLightDisplay> displays = new ArrayList<>();
		if(isSelectingTrafficLight || trafficLight.getType() == null) return displays;
		
		for(int i = 0; i < bulbRenderPositions.size(); i++) {
			float[] renderPos = bulbRenderPositions.get(i);
			// The index check guards against a layout that has more entries than the current
			// type's display list.
			if(MathUtil.isPointInRectangle(mouseX, mouseY, renderPos[0], renderPos[1], renderPos[2], renderPos[3]) && i < trafficLight.getType().getDisplays().size())
				displays.add(trafficLight.getType().getDisplay(i));
		}
		return displays;
	}
	
	/**
	 * Default images are applied only when the light had no type yet; changing the type of an
	 * existing light keeps its canvases, which updateWidgetStatus then resizes.
	 */
	public void selectTrafficLight(TrafficLightType trafficLightType) {
		if(trafficLight.getType() == null) {
			updateCanvasMap(trafficLightType);
			// Automatically add display images
			for(TrafficLightDisplay display : trafficLightType.getDisplays()) {
				if(display.getDefaultImageId() == null) continue; 
				TSFixedImage img = TSFixedImage.fromUnifiedId(display.getDefaultImageId());
				if(img == null) continue;
				TSCanvas canvas = trafficLight.getCanvasMap().get(display.getIdentifier());
				// canvas is not null here, because updateCanvasMap above has just made one for
				// each display of this type.
				canvas.setBackgroundImage(TSImageCanvasElement.of(img));
			}
		}
		trafficLight.setType(trafficLightType);
		// The texture always resets to the new type's default, even if the type stays the same.
		trafficLight.setTexture(Textured.defaultTextureFrom(trafficLightType.textureLocations));
		updateWidgetStatus();
	}
	
	@Override
	public void renderBackground() {
		super.renderBackground();
		TrafficLightType type = trafficLight.getType();
		// Rendering is skipped when the layout does not match the display count, which keeps the
		// index lookups below in range.
		if(type == null || isSelectingTrafficLight || bulbRenderPositions.size() != type.getDisplays().size()) return;
		renderFlatTrafficLight(this, bulbRenderPositions, type, trafficLight.getCanvasMap(), ClientHelper.getPartialTicks());
		if(!selectedDisplay.isEmpty()) {
			for(int i = 0; i < type.getDisplays().size(); i++) {
				// Draws a 2-pixel white outline around the first display whose identifier matches
				// the selection.
				if(!type.getDisplay(i).getIdentifier().equals(selectedDisplay)) continue;
				float[] renderPos = bulbRenderPositions.get(i);
				RenderUtil.renderOutline(this, renderPos[0], renderPos[1], renderPos[2], renderPos[3], 2, TSColors.WHITE);
				break;
			}
		}
	}
	
	/**
	 * Turns a list of candidate displays into one choice, either directly or through a
	 * MultiOptionScreen whose buttons each show their display.
	 */
	public static void selectBulbFromList(WrapperScreen screen, TrafficLight trafficLight, @Nullable TrafficLightState state, List<TrafficLightDisplay> displays, BiPredicate<MultiOptionScreen, TrafficLightDisplay> onBulbSelected) {
		if(displays.isEmpty()) { onBulbSelected.test(null, null); return; }
		if(displays.size() == 1) { onBulbSelected.test(null, displays.get(0)); return; }
		
		MultiOptionScreen optionScreen = new MultiOptionScreen(screen, "There exist multiple bulbs at this location.", "Which one do you choose?")
				.setMaxButtonWidthAndHeight(80, 80);
		for(TrafficLightDisplay display : displays) {
			// The bulb index is captured per option so the button preview matches that bulb's lit
			// state; a null state counts as lit.
			int bulbIndex = trafficLight.getDisplayIndex(display);
			optionScreen.addOption(display.getIdentifier(), false, () -> {
				// The chooser returns to the calling screen only when the callback returns true.
				if(onBulbSelected.test(optionScreen, display)) ClientHelper.setScreen(screen);
			}).setCustomRenderer(br -> {
				// Render the display as a button
				List<Display> displayList = new ArrayList<>(Arrays.asList(display));
				// A one-element list laid out across the whole button fills it with that display.
				renderFlatDisplays(
						br.renderer, 
						calculateDisplayRenderPositions(0, 0, br.buttonWidth, br.buttonHeight, displayList), 
						displayList, 
						displayId -> trafficLight.getCanvasMap().get(displayId), 
						(displayId, displayIndex) -> trafficLight.getType().getDisplayBrightness(bulbIndex, (state == null || state.isBulbLitClientSide(bulbIndex))),
						BACKBOARD_COLOR, FALLBACK_BULB_COLORS, ClientHelper.getPartialTicks());
			});
		}
		ClientHelper.setScreen(optionScreen);
	}
	
	public static void renderFlatTrafficLight(Renderer renderer, List<float[]> positions, TrafficLightType type, Map<String, TSCanvas> canvasMap, float partialTicks) {
		renderFlatTrafficLight(renderer, positions, type, canvasMap, null, partialTicks);
	}
	
	public static void renderFlatTrafficLight(Renderer renderer, List<float[]> positions, TrafficLightType type, Map<String, TSCanvas> canvasMap, @Nullable TrafficLightState state, float partialTicks) {
		// With a null state, every bulb is drawn at its lit brightness.
		renderFlatDisplays(renderer, positions, new ArrayList<>(type.getDisplays()), 
				displayId -> canvasMap.get(displayId),
				(displayId, displayIndex) -> type.getDisplayBrightness(displayIndex, (state == null || state.isBulbLitClientSide(displayIndex))),
				BACKBOARD_COLOR, FALLBACK_BULB_COLORS, partialTicks);
	}
	
	public static void renderFlatController(Renderer renderer, List<float[]> positions, WrapperController controller, @Nullable ControllerState state, float partialTicks) {
		if(controller.getControllerType() == null) return;
		// Controller switches are drawn as displays. Without a state, each switch shows the canvas
		// of its first possible state, and computeIfAbsent stores an empty list in the
		// controller's map for unknown switch ids. With a state, each switch shows the canvas of
		// its current state.
		renderFlatDisplays(renderer, positions, controller.getControllerType().getSwitches(), switchId -> {
			if(state == null) {
				List<ControllerSwitchState> switchStates = controller.getPossibleSwitchStates().computeIfAbsent(switchId, k -> new ArrayList<>());
				return switchStates.isEmpty() ? null : switchStates.get(0).getCanvas();
			} else {
				String curState = state.getSwitchStates().get(switchId);
				ControllerSwitchState switchState = controller.getSwitchState(switchId, curState);
				return switchState != null ? switchState.getCanvas() : null;
			}
		}, (switchId, switchIndex) -> state != null && !state.getSwitchStates().containsKey(switchId) ? 0f : 1f, 
				TSColors.BRIGHT_YELLOW, new Color4f[] { TSColors.WHITE }, partialTicks);
	}
	
	/**
	 * Renders in two passes over one loop. The first pass draws a backboard for every display. At
	 * the last display the index is reset to -1, so the loop restarts at 0 for the bulb pass, and
	 * all bulb content lies above every backboard. Lists of different sizes render nothing.
	 */
	public static void renderFlatDisplays(Renderer renderer, List<float[]> positions, List<Display> displays, Function<String, TSCanvas> canvasSupplier, @Nullable BiFunction<String, Integer, Float> brightnessProvider, Color4f backboardColor, Color4f[] backUpColors, float partialTicks) {
		if(positions.size() != displays.size()) return;
		boolean firstRun = true;
		for(int i = 0; i < displays.size(); i++) {
			Display display = displays.get(i);
			float[] bulbPos = positions.get(i);
			final float bulbWidth = bulbPos[2];
			final float bulbHeight = bulbPos[3];
			float bulbX = bulbPos[0];
			float bulbY = bulbPos[1];
			
			// Screen pixels per block unit, since a display is widthPixels/16 units wide. For
			// example, a 16-pixel display laid out 48 pixels wide gives scale 48 and a 3-pixel
			// border.
			final float scale = bulbWidth / (display.getWidthPixels() / 16f);
			
			if(firstRun) {
				// Render backboard
				final float borderSize = (1f/16f) * scale;
				RenderSystem.QUADS.begin(renderer, RenderMode.COLOR);
				RenderSystem.QUADS.draw(renderer, RenderMode.COLOR, RenderProperties.of(backboardColor),
						new Vertex(bulbX - borderSize, bulbY - borderSize, 0),
						new Vertex(bulbX - borderSize, bulbY + bulbHeight + borderSize, 0),
						new Vertex(bulbX + bulbWidth + borderSize, bulbY + bulbHeight + borderSize, 0),
						new Vertex(bulbX + bulbWidth + borderSize, bulbY - borderSize, 0));
				RenderSystem.QUADS.end(renderer, RenderMode.COLOR);
				
				// Next bulbs step
				if(i + 1 == displays.size()) { firstRun = false; i = -1; }
			} else {
				float bulbBrightness = brightnessProvider == null ? 1 : brightnessProvider.apply(display.getIdentifier(), i);
				TSCanvas canvas = canvasSupplier.apply(display.getIdentifier());
				
				// Render bulb background
				Color4f backgroundColor;
				// A dimmed bulb or one with a canvas gets the generic background unless its
				// TrafficLightDisplay turns that off; a fully bright bulb with no canvas gets a
				// fallback colour.
				if(bulbBrightness != 1 || canvas != null) {
					if(!(display instanceof TrafficLightDisplay) || ((TrafficLightDisplay)display).isRenderBackground())
						backgroundColor = TrafficLightDisplay.GENERIC_BACKGROUND_COLOR;
					else backgroundColor = null;
				} else backgroundColor = backUpColors[i % backUpColors.length];
				if(backgroundColor != null) {
					RenderSystem.QUADS.begin(renderer, RenderMode.COLOR);
					RenderSystem.QUADS.draw(renderer, RenderMode.COLOR, RenderProperties.of(backgroundColor),
							new Vertex(bulbX, bulbY, 0),
							new Vertex(bulbX, bulbY + bulbHeight, 0),
							new Vertex(bulbX + bulbWidth, bulbY + bulbHeight, 0),
							new Vertex(bulbX + bulbWidth, bulbY, 0));
					RenderSystem.QUADS.end(renderer, RenderMode.COLOR);
				}
				
				// Bulbs with no canvas or zero brightness show only their background.
				if(canvas == null || bulbBrightness == 0) continue;
				RenderSystem.translate(renderer, bulbX, bulbY, 0);
				// Maps canvas pixels to the screen, for example 3 screen pixels per canvas pixel
				// at scale 48. Brightness becomes the canvas alpha, and the transform is undone in
				// reverse order afterwards.
				RenderSystem.scale(renderer, (1f/16f) * scale, (1f/16f) * scale, 1);
				RenderUtil.renderCanvas(renderer, canvas, new CanvasRenderProperties().setAlpha(bulbBrightness).setAllowTransparentBackground(true), partialTicks);
				RenderSystem.scale(renderer, 16f / scale, 16f / scale, 1);
				RenderSystem.translate(renderer, -bulbX, -bulbY, 0);
			}
		}
	}
	
	/**
	 * Calculate the render position of displays (simulating an absolute layout)
	 * @param x x render position
	 * @param y y render position
	 * @param width The width of the layout
	 * @param height The height of the layout
	 * @param displays The displays
	 * @return A list with render positions of the given displays
	 */
	public static List<float[]> calculateDisplayRenderPositions(float x, float y, float width, float height, List<Display> displays) {
		List<float[]> renderPositions = new ArrayList<>();
		// A null minimum means the list was empty, which gives an empty layout.
		Vector2f[] minmax = getMinMax(new ArrayList<>(displays));
		if(minmax[0] == null) return renderPositions;
		final float borderSize =  (1f / 16f);
		// Bounding box size in block units plus a 1/16 border on each side.
		float rawWidth = minmax[1].getX() - minmax[0].getX() + 2 * borderSize;
		float rawHeight = minmax[1].getZ() - minmax[0].getZ() + 2 * borderSize;
		// One uniform scale fits both axes, and tx/ty centre the result. For example, raw size
		// 1.125 by 3.125 in a 200 by 300 area gives scale min(177.8, 96) = 96, drawn width 108 and
		// tx = x + 46.
		float scale = Math.min(width / rawWidth, height / rawHeight);
		final float tx = x+(width - (rawWidth * scale))/2;
		final float ty = y+(height - (rawHeight * scale))/2;
		for(int i = 0; i < displays.size(); i++) {
			Display display = displays.get(i);
			// Rendering in 2D here, traffic light coordinate system is in 3D and Y is up. In this case the Z axis should be seen as Y
			float bulbWidth = (display.getWidthPixels() / 16f);
			float bulbHeight = (display.getHeightPixels() / 16f);
			float bulbX = (display.getX() - minmax[0].getX()) + borderSize;
			// Screen Y grows downward, so the top edge is measured from the highest point. For
			// example, with max Z 3, a display at Y 2 and 1 unit tall gets bulbY 0 plus the
			// border.
			float bulbY = minmax[1].getZ() - display.getY() - bulbHeight + borderSize; // Invert Y and offset position by its height
			renderPositions.add(new float[] { tx + bulbX * scale, ty + bulbY * scale, bulbWidth * scale, bulbHeight * scale });
		}
		return renderPositions;
	}
	
	/**
	 * Returns {min, max} corners in block units, with each display's Y stored in the vector's Z;
	 * both are null for an empty collection.
	 */
	private static Vector2f[] getMinMax(Collection<Display> displays) {
		Vector2f min = null;
		Vector2f max = null;
		for(Display d : displays) {
			final float maxx = d.getX() + (d.getWidthPixels() / 16f);
			final float maxy = d.getY() + (d.getHeightPixels() / 16f);
			if(min == null) {
				min = new Vector2f(d.getX(), d.getY());
				max = new Vector2f(maxx, maxy);
			} else {
				if(min.getX() > d.getX()) min.setX(d.getX());
				if(min.getZ() > d.getY()) min.setZ(d.getY());
				
				if(max.getX() < maxx) max.setX(maxx);
				if(max.getZ() < maxy) max.setZ(maxy);
			}
		}
		return new Vector2f[] { min, max };
	}
	
	@Override
	public void tick() {
		// Pushing the offset on every tick keeps the tile entity in step with edits made while
		// this screen is open.
		updateTileEntityOffsetLive();
		searchbar.tick();
		controllableIdTextField.tick();
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		this.renderBackground();
		
		if(isSelectingTrafficLight) {
			searchbar.render(this, mouseX, mouseY, partialTicks);
			trafficLightList.render(mouseX, mouseY, partialTicks);
		} else {
			controllableIdTextField.render(this, mouseX, mouseY, partialTicks);
		}
		super.render(mouseX, mouseY, partialTicks);
	}
	
	@Override
	public void onClose() {
		// The full traffic light is sent to the server on each close, whether or not anything
		// changed.
		TSNetwork.sendToServer(new PacketUpdateTrafficLight(trafficLight));
		super.onClose();
	}
	
	public String getSearchText() {
		return searchbar.getValue();
	}
	
	/* Getters & Setters */
	
	@Override
	public boolean shouldCloseOnEsc() {
		return true;
	}
	
	@Override
	public boolean isPauseScreen() {
		return false;
	}
	
	public TrafficLight getTrafficLight() {
		return trafficLight;
	}

}
