/*
 * Edits a Detector's controllable id, its program and its zone-detection flag. Each change is
 * written into the detector at once, and the detector is sent to the server in a
 * PacketUpdateDetector when the screen closes. The swap button flips between a custom program,
 * edited in EditProgramScreen, and a shared program chosen by id. After each toggle,
 * updateWidgetStatus refreshes the button labels. Hovering the program button shows a help image
 * saying the program must end with a success or failure response.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.client.screen.widget.WrapperTextField;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.base.TSScreen;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateDetector;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;

public class EditDetectorScreen extends TSScreen {
	
	private static final WrapperResourceLocation HELP_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/gui/help/detector_program_template.png");

	private WrapperButton toggleProgramTypeButton;
	private WrapperButton editProgramButton;
	private WrapperButton zoneDetectionButton;
	private WrapperButton doneButton;
	
	private WrapperTextField controllableIdTextField;
	
	private Detector detector;
	
	public EditDetectorScreen(Detector detector) {
		super("Edit Detector");
		this.detector = detector;
	}

	@Override
	public void initialize() {
		int buttonWidth = 160;
		// Empty text never replaces the id, so the detector keeps its last non-empty one.
		controllableIdTextField = initTextField(addTextField(getWidth() / 2 - buttonWidth / 2, 60, buttonWidth, 20, "", new WrapperTextField().setTitle("Controllable ID")), detector.getControllableId(), 100, text -> {
			if(!text.isEmpty())
				detector.setControllableId(text);
		});
		
		toggleProgramTypeButton = addButton(getWidth() / 2 - buttonWidth / 2, controllableIdTextField.getY2() + 10, 20, 20, "⇄", new WrapperButton(), () -> {
			detector.setUseCustomProgram(!detector.isUseCustomProgram());
			updateWidgetStatus();
		});
		
		// The width runs from 3 px right of the 20 px swap button to the text field's right edge.
		// Together the two buttons span the field's 160 px width.
		editProgramButton = addButton(toggleProgramTypeButton.getX2() + 3, toggleProgramTypeButton.getY(), controllableIdTextField.getX2() - toggleProgramTypeButton.getX2() - 3, 20, "", new WrapperButton(),
				() -> this.editDetectorProgram());
		
		zoneDetectionButton = addButton(getWidth() / 2 - buttonWidth / 2, editProgramButton.getY2() + 10, buttonWidth, 20, "", new WrapperButton(), () -> {
			detector.setZoneDetection(!detector.isZoneDetection());
			updateWidgetStatus();
		});
		
		doneButton = addButton(getWidth() / 2 - 50, getHeight() - 50, 100, 20, "Done", new WrapperButton(), () -> onClose());
		
		updateWidgetStatus();
	}
	
	private void editDetectorProgram() {
		if(detector.isUseCustomProgram()) {
			// Created on first edit, so a detector that never uses a custom program keeps none.
			if(detector.getCustomProgram() == null)
				detector.setCustomProgram(new Program(ProgramScope.DETECTOR, "custom_detector"));
			ClientHelper.setScreen(new EditProgramScreen(this, detector.getCustomProgram())
					.setSendProgramToServer(false));
		}else {
			// Choosing the program that is already selected sets the id to "", so the picker acts
			// as a toggle. The filter accepts every program whose scope DETECTOR includes and
			// ignores the search text.
			ClientData.SCREEN_MANAGER.openProgramPickerScreen(this, program -> detector.setProgramId(program.id.equals(detector.getProgramId()) ? "" : program.id),
					(program, searchText) -> ProgramScope.DETECTOR.includes(program.scope),
					program -> program.id.equals(detector.getProgramId()));
		}
	}
	
	private void updateWidgetStatus() {
		zoneDetectionButton.setMessage("Zone Detection: " + (detector.isZoneDetection() ? "On" : "Off"));
		if(detector.isUseCustomProgram()) {
			editProgramButton.setMessage("Edit Custom Program");
		}else {
			// An empty id means no program has been chosen yet.
			editProgramButton.setMessage(detector.getProgramId().isEmpty() ? "Select Program" : "Change Program");
		}
	}
	
	@Override
	public void tick() {
		controllableIdTextField.tick();
	}

	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();
		
		controllableIdTextField.render(this, mouseX, mouseY, partialTicks);
		
		super.render(mouseX, mouseY, partialTicks);
		
		// The help box starts 5 px right of the program button and fills the rest of the screen
		// width.
		if(isMouseOver(editProgramButton, mouseX, mouseY))
			renderHelpTextWithImage(HELP_TEXTURE, 566, 373, editProgramButton.getX2() + 5, 20, getWidth() - editProgramButton.getX2() - 10, getHeight(), "The program that is added needs to terminate itself with either a success or a failure response. This response determines whether the detector successfully detected something.");
	}
	
	@Override
	public void onClose() {
		// Escape is disabled, so this runs through Done or another close path.
		TSNetwork.sendToServer(new PacketUpdateDetector(detector));

		super.onClose();
	}
	
	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}
	
	@Override
	public boolean isPauseScreen() {
		return false;
	}

}
