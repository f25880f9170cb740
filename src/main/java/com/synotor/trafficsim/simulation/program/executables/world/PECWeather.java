/*
 * Condition block that checks the simulation world's current weather against a chosen type and
 * then takes the true or false output port. A UI button cycles the chosen type, which is saved
 * under "weather_type" and tested in execute. The inherited negation flag inverts the result
 * before the port is chosen.
 */
package com.synotor.trafficsim.simulation.program.executables.world;

import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.ComparingType;
import com.synotor.trafficsim.simulation.program.executables.base.PEBiCondition;

import java.util.Arrays;
import java.util.Map;

public class PECWeather extends PEBiCondition {

	/**
	 * The declaration order sets the button cycle: CLEAR, then RAIN, then THUNDER, then back to
	 * CLEAR.
	 */
	private enum WeatherType {
		CLEAR, RAIN, THUNDER;

		/**
		 * The loop stops one short of the end, so only the last constant falls through to the
		 * wrap-around to the first.
		 */
		WeatherType next() {
			for (int i = 0; i < values().length - 1; i++) {
				if (values()[i] == this)
					return values()[i + 1];
			}

			return values()[0];
		}
	}

	private WeatherType weatherType = WeatherType.CLEAR;

	public PECWeather(int id) {
		super(id, ComparingType.TRUE_FALSE);
		// The first lambda shows the type in lower case, and the second advances it one step on
		// each press.
		setupOneCompareButtonOneButtonUI(Arrays.asList("Is weather"),
				() -> applyValueColor(weatherType.toString().toLowerCase()), () -> weatherType = weatherType.next());
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		WrapperWorld world = interpreter.getContext().getSimulation().getWorld();
		boolean result;

		if (weatherType == WeatherType.RAIN) {
			result = world.isRaining();

		} else if (weatherType == WeatherType.THUNDER) {
			result = world.isThundering();

		} else {
			// CLEAR matches only when the world reports neither rain nor thunder.
			result = !(world.isRaining() || world.isThundering());
		}

		// Negation is applied after the match, so a negated CLEAR is true whenever it rains or
		// thunders.
		if (isNegated())
			result = !result;

		if (result) {
			return ExeResult.of(ExeMessage.finalResult("The weather type " + weatherType.toString() + " is matching the current weather."), trueOutputPort, blockStackElement.getData());
		}

		return ExeResult.of(ExeMessage.finalResult("The weather type " + weatherType.toString() + " is not matching the current weather."), falseOutputPort, blockStackElement.getData());
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		super.readData(data);

		// A missing key keeps the current type, and a name that is not a constant makes valueOf
		// throw IllegalArgumentException.
		if (data.containsKey("weather_type"))
			weatherType = WeatherType.valueOf(data.get("weather_type"));
	}

	@Override
	public void writeData(Map<String, String> data) {
		super.writeData(data);
		data.put("weather_type", weatherType.toString());
	}

	@Override
	protected boolean canFail() {
		return false;
	}

	@Override
	public int getHeight() {
		return super.getHeight() - 30;
	}

	@Override
	public ProgramExeType getType() {
		return ProgramExeType.CONDITION_WEATHER;
	}
}
