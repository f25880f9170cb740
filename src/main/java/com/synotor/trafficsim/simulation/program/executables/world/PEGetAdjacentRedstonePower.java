/*
 * Getter block that reads the strongest redstone signal reaching a block from its neighbours and
 * appends it to the block stack data. The position comes from the inherited position getter and
 * may be picked on the map. It must be a whole block position; otherwise the block ends on the
 * fail port with an exception message and adds nothing.
 */
package com.synotor.trafficsim.simulation.program.executables.world;

import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEPosGetter;
import com.synotor.trafficsim.util.math.Vector3s;

import java.util.List;

public class PEGetAdjacentRedstonePower extends PEPosGetter {

	public PEGetAdjacentRedstonePower(int id) {
		super(id);
		setupBasicPosGetterUI("Get Adjacent Redstone Power");
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		List<Object> data = getOrCreateData(blockStackElement);

		Vector3s vector = getPosition(interpreter.getContext());
		// Fractional coordinates cannot address a block, so they are rejected before the world is
		// queried.
		if (!vector.isVector3i())
			return ExeResult.of(ExeMessage.exception("The position '" + vector.toString() + "' is not a valid block position."), failOutputPort, data);

		WrapperWorld world = interpreter.getContext().getSimulation().getWorld();
		int signal = world.getHighestNeighborSignal(new BlockPos(vector.toVector3i()));

		// The signal is appended to the end of the data list, after any earlier entries, and
		// passed on with the result port.
		data.add(signal);
		return ExeResult.of(ExeMessage.finalResult("Found a signal strength of '" + signal + "' at the given coordinates."), resultOutputPort, data);
	}

	@Override
	protected boolean allowMapPick() {
		return true;
	}

	@Override
	protected boolean requiresBlockPos() {
		return true;
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.GET_ADJACENT_REDSTONE_POWER;
	}
}
