/*
 * Getter block that reads the power of the traffic light controller at a configured position and
 * adds it to the block's data list. The position starts as "-" placeholders and is set through a
 * location screen that allows picking on the map, rounded to block positions. execute resolves the
 * controller with getTrafficLightControllerInstance. When no controller comes back, the resolver's
 * message leaves through the fail port with the incoming data. Otherwise the int power is appended
 * and the list leaves through the result port. The position is saved under "position".
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.trafficsim.client.screen.CreateLocationScreen;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.UncertainResult;
import com.synotor.trafficsim.simulation.program.executables.base.PEGetter;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.util.math.Vector3s;

import java.util.List;
import java.util.Map;

public class PEGetTrafficLightControllerPower extends PEGetter {

	/**
	 * Built from three strings, so each coordinate can stay "-" until chosen; it is only resolved
	 * to a controller when execute runs.
	 */
	private Vector3s controllerPosition;

	public PEGetTrafficLightControllerPower(int id) {
		super(id);

		this.controllerPosition = new Vector3s("-", "-", "-");

		// Row 0 is the title and row 1 a button that opens the location screen, whose callback
		// replaces controllerPosition with the picked position.
		setupStackedButtonListButtonTextFieldMessageUI((elementIndex, elementProvider) -> {
			if (elementIndex == 0) {
				elementProvider.add(new ExeUIProvider.Message("Get TL Controller Power", true));
			}

			if (elementIndex == 1) {
				elementProvider.add(new ExeUIProvider.Button().setPressable(() -> {
					ClientHelper.setScreen(new CreateLocationScreen<>(ClientHelper.getScreen(), controllerPosition, pos -> controllerPosition = pos)
							.setAllowMapPick(true)
							.setRoundMapPickToBlockPos(true));
				}));
			}
		}, elementIndex -> 0, (elementIndex, listIndex) -> {
			if (elementIndex == 1) {
				// Shows the position as stored, placeholders included, so an unset position reads
				// "-, -, -" or similar.
				return "Pos: " + applyValueColor(controllerPosition.toString());
			} else
				return null;
		});
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		UncertainResult<TrafficLightController> result = getTrafficLightControllerInstance(controllerPosition, interpreter.getContext());

		// A null value is the failure signal, and the result's message carries the reason to the
		// fail port.
		if (result.getValue() == null)
			return ExeResult.of(result.getMessage(), failOutputPort, blockStackElement.getData());

		TrafficLightController controller = result.getValue();

		List<Object> data = getOrCreateData(blockStackElement);
		int power = controller.getPower();

		// Appended last, so the power is the newest entry on the data stack the message refers to.
		data.add(power);

		return ExeResult.of(ExeMessage.finalResult("Added a power of '" + power + "' to the data stack."), resultOutputPort, data);
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		// Without this key the "-" placeholders stay, and execute will then take the fail path
		// through the resolver.
		if (data.containsKey("position"))
			this.controllerPosition = readVector3s("position", data);
	}

	@Override
	public void writeData(Map<String, String> data) {
		writeVector3s("position", controllerPosition, data);
	}

	@Override
	protected boolean canFail() {
		return true;
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.GET_TRAFFIC_LIGHT_CONTROLLER_POWER;
	}

}
