/*
 * Getter block that appends the world's time within the current day to the block stack data and
 * continues on the result port.
 */
package com.synotor.trafficsim.simulation.program.executables.world;

import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.PEGetter;

import java.util.Arrays;
import java.util.List;

public class PEGetMinecraftTimeSpecific extends PEGetter {

	public PEGetMinecraftTimeSpecific(int id) {
		super(id);
		setupOneButtonUIGetter(Arrays.asList("Get Minecraft time"));
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		List<Object> data = getOrCreateData(blockStackElement);
		WrapperWorld world = interpreter.getContext().getSimulation().getWorld();
		// The modulo drops whole elapsed 24000-tick days; for example, a time of day of 30000
		// yields 6000.
		long worldTime = world.getTimeOfDay() % 24000L;

		// The value is boxed as a Long, not an Integer, which matters to any block that reads this
		// entry.
		data.add(worldTime);
		return ExeResult.of(ExeMessage.finalResult("The ingame world time was returned as " + worldTime + "."), resultOutputPort, data);
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.GET_MINECRAFT_TIME_SPECIFIC;
	}
}
