/*
 * Condition block that checks whether any simulated vehicle is inside the detector's zone,
 * optionally limited to vehicles matching a selected program. execute resolves programId through
 * GlobalSimulationData, and an id that is set but unknown leaves through the fail port with an
 * exception message. An empty id means any vehicle in the zone counts. The scan then stops at the
 * first vehicle whose hitboxes intersect the detector and that matches the program. The program is
 * chosen in a client picker screen limited to detector-scoped programs and is stored under
 * "program_id".
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.detector;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.ComparingType;
import com.synotor.trafficsim.simulation.program.executables.base.PEBiCondition;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.Arrays;
import java.util.Map;

public class PEFindMatchingVehicle extends PEBiCondition {

	/**
	 * Empty means no program filter; it holds only the id, which is resolved again on every run.
	 */
	private String programId = "";

	public PEFindMatchingVehicle(int id) {
		super(id, ComparingType.TRUE_FALSE);

		setupOneCompareButtonOneButtonUI(Arrays.asList("Is vehicle in zone"), () -> {
			// Shows "/" while no program is selected.
			return "Program: " + (programId.isEmpty() ? "/" : applyValueColor(programId));
		}, () -> {
			ClientData.SCREEN_MANAGER.openProgramPickerScreen(ClientHelper.getScreen(), program -> {
				// Picking the already selected program clears the selection, so the picker acts as
				// a toggle.
				programId = !program.id.equals(programId) ? program.id : "";
			}, (program, searchText) -> {
				// The search text is ignored here; only the detector scope limits which programs
				// are listed.
				return ProgramScope.DETECTOR.includes(program.scope);
			}, program -> {
				// Marks the currently selected program in the picker.
				return program.id.equals(programId);
			});
		});
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		Program program = null;

		if (!programId.isEmpty()) {
			program = (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, programId);

			// A set but unresolvable id fails instead of falling back to matching any vehicle.
			if (program == null)
				return ExeResult.of(ExeMessage.exception("The program '" + programId + "' could not be found."), failOutputPort, blockStackElement.getData());
		}

		Detector detector = interpreter.getContext().getDetector();

		boolean isConditionMet = false;

		for (Vehicle vehicle : interpreter.getContext().getSimulation().getVehicles()) {
			// The cheaper hitbox test runs first, so the program match is evaluated only for
			// vehicles already inside the zone; break ends the scan at the first hit.
			if (detector.areHitboxesIntersecting(vehicle.position(), vehicle.greatestExtend(), vehicle.getHitBoxes()))
				if (program == null || vehicle.matchesProgram(interpreter.getContext(), program)) {
					isConditionMet = true;
					break;
				}
		}

		// The message is chosen before negation, so it describes the scan result rather than the
		// port taken.
		String msg = isConditionMet ? "A matching vehicle was found in the zone." : "No matching vehicle was found in the zone.";

		if (this.isNegated())
			isConditionMet = !isConditionMet;

		if (isConditionMet) {
			return ExeResult.of(ExeMessage.finalResult(msg), trueOutputPort, blockStackElement.getData());
		} else {
			return ExeResult.of(ExeMessage.finalResult(msg), falseOutputPort, blockStackElement.getData());
		}
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		super.readData(data);

		if (data.containsKey("program_id"))
			programId = data.get("program_id");
	}

	@Override
	public void writeData(Map<String, String> data) {
		super.writeData(data);

		data.put("program_id", programId);
	}

	@Override
	public int getHeight() {
		return super.getHeight() - 30;
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.DETECTOR_FIND_MATCHING_VEHICLE;
	}

}
