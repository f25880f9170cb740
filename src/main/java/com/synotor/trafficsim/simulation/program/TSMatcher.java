package com.synotor.trafficsim.simulation.program;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.executables.ProgramExitCode;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a matcher that can determine whether an object (ex. vehicle) matches with a list of program ids.
 */
public class TSMatcher {

	/**
	 * Insertion-ordered, so programs are tried in the order they were added.
	 */
	private Set<String> programs;

	public TSMatcher() {
		this.programs = new LinkedHashSet<>();
	}

	/**
	 * Determines whether the vehicle matches with a specified program.
	 *
	 * @param vehicle The vehicle
	 * @return Whether it matches
	 */
	public boolean matches(Vehicle vehicle) {
		// Requires VEHICLE scope, so programs scoped to VEHICLE, DISPLAY or WORLD are tried.
		return matches(new ContextProvider(vehicle.getSimulation()).setVehicle(vehicle), ProgramScope.VEHICLE);
	}

	/**
	 * Determines whether the entity matches with a specified program.
	 *
	 * @param entity The entity
	 * @return Whether it matches
	 */
	public boolean matches(WrapperEntity entity) {
		// TODO: Add function
		return false;
	}

	/**
	 * Determines whether the context matches with a specified program.
	 *
	 * @param context          The context
	 * @param requiredScope The type of required scope
	 * @return Whether it matches
	 */
	private boolean matches(ContextProvider context, ProgramScope requiredScope) {
		for (String programId : programs) {
			Program program = (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, programId);

			if (program == null) {
				continue;
			}

			// Skip if the scope isn't "filled"
			if (!requiredScope.includes(program.getScope())) {
				continue;
			}

			// Each program gets a fresh interpreter and exactly one tick. A program still
			// unfinished after that tick has no exit code and does not match. The first SUCCESS
			// wins, and an empty set gives false.
			ProgramInterpreter programInterpreter = new ProgramInterpreter(program, context);
			programInterpreter.run();
			programInterpreter.tick();
			ProgramExitCode exitCode = programInterpreter.getExitCode();

			// If the program ended in success, return true
			if (exitCode == ProgramExitCode.SUCCESS) {
				return true;
			}
		}

		return false;
	}

	public boolean addProgram(String programId) {
		return this.programs.add(programId);
	}

	public boolean removeProgram(String programId) {
		return this.programs.remove(programId);
	}

	public Set<String> getPrograms() {
		return new HashSet<>(programs);
	}

}
