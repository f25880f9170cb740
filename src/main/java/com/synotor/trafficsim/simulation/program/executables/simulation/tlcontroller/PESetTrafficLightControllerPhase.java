/*
 * Task block that starts a named phase on the traffic light controller at a configured position.
 * The editor offers a location picker for the position, a free text field for the phase id, and a
 * phase picker button. The picker works only while the program editor's parent screen is a traffic
 * light controller editor, as canPickPhase checks. execute resolves the controller and sends the
 * resolver's message to the fail port when none is found. Otherwise it decodes the phase id with
 * StringCodes, calls startPhase and leaves through the completion port. Position and phase id are
 * stored under "position" and "phase_id".
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.client.screen.EditProgramScreen;
import com.synotor.trafficsim.client.screen.trafficlights.EditTrafficLightControllerScreen;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.UncertainResult;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.util.math.Vector3s;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.Map;

public class PESetTrafficLightControllerPhase extends PETask {

	/**
	 * Raw id as typed or picked, codes included; decoded on each run.
	 */
	private String phaseId;
	/**
	 * Built from three strings so it can hold "-" placeholders until the position is chosen.
	 */
	private Vector3s controllerPosition;

	public PESetTrafficLightControllerPhase(int id) {
		super(id);

		this.phaseId = "";
		this.controllerPosition = new Vector3s("-", "-", "-");

		// Rows are the title (0), the position button (1), the phase id field (2) and the phase
		// picker button (3).
		setupStackedButtonListButtonTextFieldMessageUI((elementIndex, elementProvider) -> {
			if (elementIndex == 0) {
				elementProvider.add(new ExeUIProvider.Message("Set TL Controller Phase", true));
			}

			if (elementIndex == 1) {
				elementProvider.add(new ExeUIProvider.Button().setPressable(() -> {
					ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(), controllerPosition, pos -> controllerPosition = pos)
							.setAllowMapPick(true)
							.setRoundMapPickToBlockPos(true));
				}));
			}

			if (elementIndex == 2) {
				elementProvider.add(new ExeUIProvider.TextField().setResponder(text -> phaseId = text)
						.setPlaceHolder("phase id")
						.setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER));
			}

			if (elementIndex == 3) {
				elementProvider.add(new ExeUIProvider.Button().setPressable(() -> {
					// The button exists whenever row 3 is built, so this guard protects the two
					// casts below; without it a different current screen or parent would throw
					// ClassCastException.
					if (!canPickPhase())
						return;

					// setSelectingPhase is called on the parent controller editor with the current
					// program screen, and the screen it returns becomes the current screen.
					ClientHelper.setScreen(((EditTrafficLightControllerScreen) ((EditProgramScreen) ClientHelper.getScreen()).getParent())
							.setSelectingPhase(ClientHelper.getScreen(), phaseId -> {
								// A null id from the picker leaves the current phaseId unchanged.
								if (phaseId != null)
									this.phaseId = phaseId;
							}));
				}));
			}
		}, elementIndex -> 0, (elementIndex, listIndex) -> {
			if (elementIndex == 1) {
				return "Pos: " + applyValueColor(controllerPosition.toString());
			} else if (elementIndex == 2) {
				return "" + phaseId;
			} else if (elementIndex == 3) {
				// Shows "/" when picking is unavailable, matching the guard in the button's
				// action.
				return canPickPhase() ? "Pick phase" : "/";
			} else
				return null;
		});
	}

	private boolean canPickPhase() {
		// The && short-circuits, so the cast to EditProgramScreen only happens once that screen
		// type is known to be showing.
		return ClientHelper.isScreenShowing(EditProgramScreen.class) && ((EditProgramScreen) ClientHelper.getScreen()).getParent() instanceof EditTrafficLightControllerScreen;
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		UncertainResult<TrafficLightController> result = getTrafficLightControllerInstance(controllerPosition, interpreter.getContext());

		if (result.getValue() == null)
			return ExeResult.of(result.getMessage(), failOutputPort, blockStackElement.getData());

		TrafficLightController controller = result.getValue();

		// This local shadows the field: the decoded value is used for startPhase and the message,
		// while the field keeps the undecoded text for saving.
		String phaseId = StringCodes.decode(this.phaseId, interpreter.getContext());

		controller.startPhase(phaseId);

		// The message uses the decoded id, so it shows what was actually passed to startPhase.
		return ExeResult.of(ExeMessage.finalResult("Set phase '" + phaseId + "' for the traffic light controller at " + controller.toString() + "."), completionOutputPort,
				blockStackElement.getData());
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		if (data.containsKey("position"))
			this.controllerPosition = readVector3s("position", data);
		if (data.containsKey("phase_id"))
			this.phaseId = data.get("phase_id");
	}

	@Override
	public void writeData(Map<String, String> data) {
		writeVector3s("position", controllerPosition, data);

		data.put("phase_id", phaseId);
	}

	@Override
	public int getHeight() {
		return 54;
	}

	@Override
	protected boolean hasFailedOutputPort() {
		return true;
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.SET_TRAFFIC_LIGHT_CONTROLLER_PHASE;
	}

}
