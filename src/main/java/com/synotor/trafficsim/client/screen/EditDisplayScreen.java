/*
 * Edits the display held by a client-side tile entity: its canvases, offset, program id and
 * display type. The canvas, offset and program buttons stay inactive until a display type is set.
 * Changes go into the display object directly, and the display is sent to the server in a
 * PacketUpdateDisplay when the screen closes. While the screen is open, the offset is copied back
 * to the tile entity's display on every change and tick.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.canvas.EditCanvasScreen;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateDisplay;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.canvas.display.DisplayType;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.tileentity.display.WrapperDisplay;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditDisplayScreen extends WrapperScreen {

	private WrapperButton editDisplaysButton;
	private WrapperButton editOffsetButton;
	private WrapperButton editProgramButton;
	private WrapperButton displayTypeButton;
	
	private DisplayTileEntity clientSideTileEntity;
	private WrapperDisplay display;

	public EditDisplayScreen(DisplayTileEntity clientSideDisplayTileEntity) {
		super("Edit Display");
		display = clientSideDisplayTileEntity.getOrCreateDisplay();
		clientSideTileEntity = clientSideDisplayTileEntity;
	}
	
	@Override
	public void initialize() {
		int buttonWidth = 120;
		int curY = 50;
		int curX = getWidth() / 2 - buttonWidth / 2;
		
		editDisplaysButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> {
			if(this.display.getDisplayType() != null) {
				MultiOptionScreen screen = new MultiOptionScreen(this, "Choose display to edit");

				// Keyed by identifier, so displays sharing an identifier produce one option. The
				// entry keeps the first one's position but the last one's object: A, B, A2 yields
				// options A (holding A2) and B.
				Map<String,Display> allDifferentDisplays = new LinkedHashMap<>();
				for(Display display : this.display.getDisplayType().getDisplays()) 
					allDifferentDisplays.put(display.getIdentifier(), display);
				
				for(Display display : allDifferentDisplays.values()) {
					screen.addOption(display.getIdentifier(), false, () -> ClientHelper.setScreen(new EditCanvasScreen(this, 
							this.display.getCanvasMap().computeIfAbsent(display.getIdentifier(), k -> new TSCanvas(display.getWidthPixels(), display.getHeightPixels())))));
				}
				ClientHelper.setScreen(screen);
			}
		});
		curY += editDisplaysButton.getHeight() + 5;
		
		editOffsetButton = addButton(curX, curY, buttonWidth, 20, "Edit Offset", new WrapperButton(), () -> ClientHelper.setScreen(
				new EditTransformScreen(this, display.getOffset()).addHalfPixelPrecision().setAllowScaling().setTickAndChangeListener(offset -> updateTileEntityOffsetLive())));
		curY += editOffsetButton.getHeight() + 5;
		
		editProgramButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(),
				() -> ClientData.SCREEN_MANAGER.openProgramPickerScreen(this, program -> {
			// Picking the current program clears the id to "", so selecting it twice toggles it
			// off.
			String newId = program.id.equals(display.getProgramId()) ? "" : program.id;
			display.setProgramId(newId);
		}, (program, searchText) -> ProgramScope.DISPLAY.includes(program.scope),
		program -> program.id.equals(display.getProgramId())));
		curY += editProgramButton.getHeight() + 5;
		
		displayTypeButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> ClientHelper.setScreen(new GenericPickerScreen<>(this,
				() -> {
					List<DisplayType> list = PackLoader.getAllDisplayTypes();
					// Sorts the pack loader's list in place, by name.
					Collections.sort(list, (o1, o2) -> o1.getName().compareTo(o2.getName()));
					return list;
				},
				(displayType, searchText) -> displayType.getName().toLowerCase().contains(searchText.toLowerCase()),
				displayType -> Arrays.asList(displayType.getName(), "Pack: " + displayType.getPack(), "Id: " + displayType.getIdentifier()),
				displayType -> displayType.equals(display.getDisplayType()),
				displayType -> {
					// The type is stored even if it is already the current one; the labels are
					// then refreshed.
					display.setDisplayType(displayType);
					updateWidgetStatus();
				}).setListItemHeight(30)));
		curY += displayTypeButton.getHeight() + 5;
		
		updateWidgetStatus();
	}
	
	private void updateTileEntityOffsetLive() {
		clientSideTileEntity.getOrCreateDisplay().setOffset(display.getOffset());
	}
	
	private void updateWidgetStatus() {
		// The plural counts raw display entries before deduplication. Two entries with one
		// identifier read "Edit Displays" but offer a single option.
		editDisplaysButton.setMessage("Edit Display" + (display.getDisplayType() != null && display.getDisplayType().getDisplays().size() > 1 ? "s" : ""));
		displayTypeButton.setMessage("Display Type (" + (display.getDisplayType() != null ? "✓)" : "x)"));
		// A program id of "" counts as no program.
		editProgramButton.setMessage("Program (" + (!display.getProgramId().isEmpty() ? "✓)" : "x)"));
		editDisplaysButton.setActive(display.getDisplayType() != null);
		editProgramButton.setActive(display.getDisplayType() != null);
		editOffsetButton.setActive(display.getDisplayType() != null);
	}
	
	@Override
	public void tick() {
		// Copies the offset into the tile entity's display each tick, in addition to the transform
		// screen's listener.
		updateTileEntityOffsetLive();
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();
		
		super.render(mouseX, mouseY, partialTicks);
	}
	
	@Override
	public void onClose() {
		TSNetwork.sendToServer(new PacketUpdateDisplay(display));

		super.onClose();
	}
	
	@Override
	public boolean isPauseScreen() {
		return false;
	}
	
	
}
