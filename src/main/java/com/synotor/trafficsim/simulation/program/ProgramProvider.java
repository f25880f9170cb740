/*
 * Looks up a running program interpreter by its runtime id.
 */
package com.synotor.trafficsim.simulation.program;

public interface ProgramProvider {

	ProgramInterpreter getProgramInterpreter(int runtimeId);

}
