/*
 * Edits the crossing gate held by a client-side tile entity. A controllable-id field and buttons
 * for offset, arm properties and gate type change the gate object directly, and closing the screen
 * sends the whole gate to the server in a PacketUpdateCrossingGate. The offset and arm-property
 * buttons stay inactive until a gate type is chosen. Offset edits are also copied to the tile
 * entity's gate on every change and tick, so the world shows them before the screen closes.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateCrossingGate;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.WrapperCrossingGate;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EditCrossingGateScreen extends WrapperScreen {
	
	private WrapperTextField controllableIdTextField;
	
	private WrapperButton crossingGateTypeButton;
	private WrapperButton editGateArmPropertiesButton;
	private WrapperButton editOffsetButton;
	
	private CrossingGateTileEntity clientSideTileEntity;
	/**
	 * Taken from the tile entity at construction. Every widget callback reads and writes this
	 * object, and onClose sends it.
	 */
	private WrapperCrossingGate crossingGate;

	public EditCrossingGateScreen(CrossingGateTileEntity crossingGateTileEntity) {
		super("Edit Crossing Gate");
		clientSideTileEntity = crossingGateTileEntity;
		crossingGate = clientSideTileEntity.getOrCreateCrossingGate();
	}
	
	@Override
	public void initialize() {
		int buttonWidth = 120;
		int curY = 50;
		int curX = getWidth() / 2 - buttonWidth / 2;
		
		controllableIdTextField = addTextField(curX, curY, buttonWidth, 20, "", new WrapperTextField().setTitle("Controllable ID"));
		controllableIdTextField.setValue(crossingGate.getControllableId());
		// Empty text is ignored, so clearing the field keeps the last non-empty id rather than
		// storing an empty one.
		controllableIdTextField.setResponder(text -> {
			if(!text.isEmpty()) {
				crossingGate.setControllableId(text);
			}
		});
		curY += controllableIdTextField.getHeight() + 5;
		
		editOffsetButton = addButton(curX, curY, buttonWidth, 20, "Offset", new WrapperButton(), () -> ClientHelper.setScreen(
				new EditTransformScreen(this, crossingGate.getOffset()).addHalfPixelPrecision().setAllowScaling().setTickAndChangeListener(offset -> updateTileEntityOffsetLive())));
		curY += editOffsetButton.getHeight() + 5;
		
		editGateArmPropertiesButton = addButton(curX, curY, buttonWidth, 20, "Edit Arm Properties", new WrapperButton(), () -> {
			// Arm properties are set only when a type is picked, so a gate without them opens
			// nothing here.
			if(crossingGate.getGateArmProperties() == null)
				return;
			
			ClientHelper.setScreen(new EditGateArmPropertiesScreen(this, crossingGate.getGateArmProperties()));
		});
		curY += editGateArmPropertiesButton.getHeight() + 5;
		
		crossingGateTypeButton = addButton(curX, curY, buttonWidth, 20, "", new WrapperButton(), () -> ClientHelper.setScreen(new GenericPickerScreen<>(this,
				() -> {
					List<CrossingGateType> list = PackLoader.getAllCrossingGates();
					// Sorts the list returned by the pack loader in place, by name, before the
					// picker shows it.
					Collections.sort(list, (o1, o2) -> o1.name.compareTo(o2.name));
					return list;
				},
				(crossingGateType, searchText) -> crossingGateType.name.toLowerCase().contains(searchText.toLowerCase()),
				crossingGateType -> Arrays.asList(crossingGateType.name, "Pack: " + crossingGateType.pack, "Id: " + crossingGateType.identifier),
				crossingGateType -> crossingGateType.equals(crossingGate.getCrossingGateType()),
				crossingGateType -> {
					// Reference comparison: picking the type that is already set returns early and
					// changes nothing.
					if(crossingGate.getCrossingGateType() == crossingGateType) return;
					// Arm properties a gate already has survive a type change. Only a gate with
					// none gets the new type's properties.
					if(crossingGate.getGateArmProperties() == null)
						crossingGate.setGateArmProperties(crossingGateType.getArmProperties());
					crossingGate.setCrossingGateType(crossingGateType);
					updateWidgetStatus();
				}).setListItemHeight(30)));
		curY += crossingGateTypeButton.getHeight() + 5;
		
		// Must run after all three buttons exist, because it dereferences each of them.
		updateWidgetStatus();
	}
	
	public CrossingGateTileEntity getClientSideTileEntity() {
		return clientSideTileEntity;
	}
	
	private void updateTileEntityOffsetLive() {
		clientSideTileEntity.getOrCreateCrossingGate().setOffset(crossingGate.getOffset());
	}
	
	private void updateWidgetStatus() {
		boolean typeIsNull = crossingGate.getCrossingGateType() == null;
		
		crossingGateTypeButton.setMessage("Crossing Gate Type (" + (!typeIsNull ? "✓)" : "x)"));
		editOffsetButton.setActive(!typeIsNull);
		editGateArmPropertiesButton.setActive(!typeIsNull);
	}
	
	@Override
	public void tick() {
		// Pushes the edited offset to the tile entity's gate each tick, alongside the transform
		// screen's change listener.
		updateTileEntityOffsetLive();
		controllableIdTextField.tick();
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();
		
		controllableIdTextField.render(this, mouseX, mouseY, partialTicks);

		super.render(mouseX, mouseY, partialTicks);
	}
	
	@Override
	public void onClose() {
		// Only here do the edits leave the client.
		TSNetwork.sendToServer(new PacketUpdateCrossingGate(crossingGate));

		super.onClose();
	}
	
	@Override
	public boolean isPauseScreen() {
		return false;
	}
	
}
