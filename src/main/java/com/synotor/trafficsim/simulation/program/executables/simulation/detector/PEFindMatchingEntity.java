/*
 * Condition block for a detector program that checks whether an entity with a matching registry
 * name is inside the detector's zone. execute first decodes the configured name through
 * StringCodes with the interpreter's context. It asks the detector to scan its zone only when a
 * player is near enough the detector, so with no nearby player the result is false before
 * negation. isMatchingRegistryType then accepts every entity for an empty pattern, a prefix for a
 * pattern ending in ":", and otherwise only an exact name. The outcome picks the true or false
 * port, and the pattern is stored under "registry_name".
 */
package com.synotor.trafficsim.simulation.program.executables.simulation.detector;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.base.ComparingType;
import com.synotor.trafficsim.simulation.program.executables.base.PEBiCondition;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.Detector;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.Arrays;
import java.util.Map;

public class PEFindMatchingEntity extends PEBiCondition {

	/**
	 * Kept exactly as typed, including any codes; it is decoded on each run against the
	 * interpreter's context, so the stored value stays reusable.
	 */
	private String entityRegistryName = "";

	public PEFindMatchingEntity(int id) {
		super(id, ComparingType.TRUE_FALSE);

		// The responder writes straight into entityRegistryName and the supplier reads it back, so
		// the text field and the saved value share this one field.
		setupOneCompareButtonOneTextFieldUI(Arrays.asList("Is entity in zone"), new ExeUIProvider.TextField()
				.setPlaceHolder("entity registry name")
				.setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER)
				.setResponder(text -> entityRegistryName = text),
				() -> entityRegistryName);
	}

	@Override
	public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
		Detector detector = interpreter.getContext().getDetector();

		boolean isConditionMet = false;

		String decodedRegistryName = StringCodes.decode(entityRegistryName, interpreter.getContext());

		// The player lookup gates the zone scan: it searches by X and Z only, within the player
		// load chunk distance, and with no player found the detector is never queried.
		WrapperPlayer player = interpreter.getContext().getSimulation().getWorld().getNearestPlayer2d(detector.getPosition().getX(), detector.getPosition().getZ(), TrafficSimulation.getPlayerLoadChunkDistance(), true);

		if (player != null)
			isConditionMet = detector.isEntityOfRegistryNameInZone(interpreter.getContext().getSimulation().getWorld(),
					registryId -> isMatchingRegistryType(registryId, decodedRegistryName));

		// The message is chosen before negation, so it reports what was actually found, not which
		// port is taken.
		String msg = isConditionMet ? "A matching entity was found in the zone." : "No matching entity was found in the zone.";

		if (this.isNegated())
			isConditionMet = !isConditionMet;

		if (isConditionMet) {
			return ExeResult.of(ExeMessage.finalResult(msg), trueOutputPort, blockStackElement.getData());
		} else {
			return ExeResult.of(ExeMessage.finalResult(msg), falseOutputPort, blockStackElement.getData());
		}
	}

	/**
	 * Examples: pattern "mod:" matches "mod:car" and "mod:bus" by prefix, pattern "mod:car"
	 * matches only "mod:car", and an empty pattern matches every entity.
	 */
	private boolean isMatchingRegistryType(String registryType, String decodedType) {
		if (decodedType.isEmpty())
			return true;

		if (decodedType.endsWith(":"))
			return registryType.startsWith(decodedType);
		else
			return registryType.equals(decodedType);
	}

	@Override
	public void readData(Map<String, String> data) throws Exception {
		super.readData(data);

		// Data without this key leaves the field unchanged, so it keeps its empty default.
		if (data.containsKey("registry_name"))
			entityRegistryName = data.get("registry_name");
	}

	@Override
	public void writeData(Map<String, String> data) {
		super.writeData(data);

		data.put("registry_name", entityRegistryName);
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
		return ProgramExeType.DETECTOR_FIND_MATCHING_ENTITY;
	}

}
