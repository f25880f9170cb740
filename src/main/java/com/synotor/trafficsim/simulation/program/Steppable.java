/*
 * Lets an executable spread its work over several ticks: while an earlier result is a StepResult,
 * the interpreter's tick calls step with it until a different result comes back. The debugger then
 * gets BEGIN, UPDATE and END packets.
 */
package com.synotor.trafficsim.simulation.program;

import com.synotor.cmf.network.IPacket;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.StepResult;

import java.util.ArrayList;
import java.util.List;

public interface Steppable {

	enum UpdateType {
		BEGIN,
		UPDATE,
		END
	}

	ExeResult step(StepResult data, ProgramInterpreter interpreter);

	IPacket createDebuggerUpdatePacket(StepResult data, ProgramInterpreter interpreter, UpdateType updateType);

	default boolean shouldStep(ProgramInterpreter interpreter) {
		return interpreter.getDebugger() != null && interpreter.getDebugger().getDebugControl().doStepInto;
	}

	/**
	 * Copies the varargs into a new list, which StepResult.of takes in place of the array.
	 */
	default StepResult createStepResult(Steppable steppable, BlockStackElement blockStackElement, Object... stepData) {
		List<Object> list = new ArrayList<>();

		for (Object o : stepData) {
			list.add(o);
		}

		return StepResult.of(steppable, blockStackElement, list);
	}

}
