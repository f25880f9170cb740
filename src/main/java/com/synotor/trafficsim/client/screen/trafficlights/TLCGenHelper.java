/*
 * Builds traffic light controller programs and extra phases for the controller editor. One method
 * wraps a named default program in a single run block whose Ran port feeds back into its own
 * Input. Another turns an ordered list of phases and tick counts into a chain of set-phase and
 * wait blocks that loops back to the first phase. The picker opens a screen whose Generic
 * Intersection option adds seven phases to a one-phase cycle. It does this by sorting traffic
 * lights by the response their current bulbs give, then switching matching bulbs on or off through
 * ResponseCollector.
 */
package com.synotor.trafficsim.client.screen.trafficlights;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.screen.MultiOptionScreen;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.simulation.canvas.display.DisplayPowerSequence;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.PortConnection;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.simulation.program.executables.internal.PERunProgram;
import com.synotor.trafficsim.simulation.program.executables.internal.PEWait;
import com.synotor.trafficsim.simulation.program.executables.simulation.tlcontroller.PESetTrafficLightControllerPhase;
import com.synotor.trafficsim.simulation.trafficlights.BulbResponse;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightPhase;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllable;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TLCControllableState;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLight;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightCycle;
import com.synotor.trafficsim.simulation.trafficlights.tlccontrollables.TrafficLightState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLCGenHelper {

	
	/**
	 * Any exception from readData is swallowed, and the block is still wired and added with
	 * whatever data it managed to read.
	 */
	public Program generateProgramFromDefaultProgram(String defaultProgram, String defaultArgs) {
		Program program = new Program(ProgramScope.TRAFFIC_LIGHT_CONTROLLER, "custom_tlc");
		
		ProgramBlock runProgramBlock = new ProgramBlock(new PERunProgram(0));
		runProgramBlock.setX(-50);
		runProgramBlock.setY(-60);
		
		Map<String, String> data = new HashMap<>();
		data.put("program", defaultProgram);
		data.put("restart_program", "false");
		data.put("program_arguments", defaultArgs);
		
		try {
			runProgramBlock.getExecutable().readData(data);
		} catch (Exception e) {
		}
		
		Port inputPort = runProgramBlock.getExecutable().getPortByTitle("Input");
		Port ranPort = runProgramBlock.getExecutable().getPortByTitle("Ran");
		
		// Start feeds the block's Input, and the second connection routes Ran back into Input, so
		// the block is triggered again each time it reports Ran.
		program.addPortConnection(new PortConnection(Port.START_PORT.getId(), inputPort.getId()));
		program.addPortConnection(new PortConnection(ranPort.getId(), inputPort.getId()));
		
		program.addProgramBlock(runProgramBlock);
		return program;
	}

	/**
	 * An empty list returns a program with no blocks. Block ids interleave: phase i gets id 2i and
	 * its wait gets 2i+1. For two phases that is 0,1,2,3, wired Start→0, 0 Done→1, 1 Done→2, 2
	 * Done→3, and 3 Done→0 to close the loop.
	 */
	public Program generateProgramFromLegacyCycle(List<Tuple2d<TrafficLightPhase, Integer>> phases) {
		Program program = new Program(ProgramScope.TRAFFIC_LIGHT_CONTROLLER, "custom_tlc");
		if (phases.isEmpty()) {return program;}
		
		ProgramBlock lastWaitBlock = null;
		
		String firstPort = "";
		// Holds the port that the next phase block's Input connects to: Start for the first block,
		// then the previous wait's Done.
		String lastPortId = Port.START_PORT.getId();
		
		int y = -60;
		int x = -50;
		
		for (int i = 0; i < phases.size(); i++) {
			Tuple2d<TrafficLightPhase, Integer> tuple = phases.get(i);
			Map<String, String> waitMap = new HashMap<>();
			// The Integer tick count is stored as its decimal string.
			waitMap.put("wait_ticks", tuple.getSecond() + "");
			Map<String, String> phaseMap = new HashMap<>();
			phaseMap.put("phase_id", tuple.getFirst().getId());
			phaseMap.put("position", "-,-,-");
			
			ProgramBlock phaseBlock = new ProgramBlock(new PESetTrafficLightControllerPhase(i * 2));
			phaseBlock.setX(x);
			phaseBlock.setY(y);
			
			// Each block is placed one block height plus a 30-unit gap below the previous one,
			// giving a single column.
			y += phaseBlock.getHeight() + 30;
			
			Port phaseInput = phaseBlock.getExecutable().getPortByTitle("Input");
			Port phaseOutput = phaseBlock.getExecutable().getPortByTitle("Done");
			try {
				phaseBlock.getExecutable().readData(phaseMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The first phase's Input is remembered so the last wait can connect back to it.
			if (i == 0) {
				firstPort = phaseInput.getId();
			}
			ProgramBlock waitBlock = new ProgramBlock(new PEWait(i * 2 + 1));
			waitBlock.setX(x);
			waitBlock.setY(y);
			
			y += waitBlock.getHeight() + 30;
			
			try {
				waitBlock.getExecutable().readData(waitMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Port waitInput = waitBlock.getExecutable().getPortByTitle("Input");
			Port waitOutput = waitBlock.getExecutable().getPortByTitle("Done");
			
			program.addProgramBlock(phaseBlock);
			program.addProgramBlock(waitBlock);
			program.addPortConnection(new PortConnection(lastPortId, phaseInput.getId()));
			program.addPortConnection(new PortConnection(phaseOutput.getId(), waitInput.getId()));
			lastPortId = waitOutput.getId();
			lastWaitBlock = waitBlock;
		}
		// lastWaitBlock is non-null here because the empty case returned early. The last wait is
		// moved 200 to the right and to half its y, out of the column.
		lastWaitBlock.setX(lastWaitBlock.getX() + 200);
		lastWaitBlock.setY(lastWaitBlock.getY() / 2);
		program.addPortConnection(new PortConnection(lastPortId, firstPort));
		return program;
	}
	
	/**
	 * Probes p_0, p_1, … and returns the first id the cycle lacks, so gaps are reused. With p_0
	 * and p_2 present it returns p_1.
	 */
	public String generatePhaseId(TrafficLightCycle cycle) {
		int i = 0;
		while (cycle.getPhase("p_" + i) != null) {
			i++;
		}
		return "p_" + i;
	}
	
	public void openPhaseGenPicker(EditTrafficLightControllerScreen currentScreen) {
		MultiOptionScreen optionScreen = new MultiOptionScreen(currentScreen);
		// The controller, cycle and controllables are read from the screen when the option is
		// chosen, not when the picker opens.
		optionScreen.addOption("Generic Intersection", true, () -> {
			generateGenericIntersection(currentScreen.getController(), currentScreen.getCurrentCycle(), currentScreen.getControllablesInstances());
		}, Arrays.asList("Tries to generate phases for",
				"a generic intersection.", "", "Make sure all traffic lights", "show either a GO or a", "STOP signal before", "generating the phases."));
		ClientHelper.setScreen(optionScreen);
	}
	
	/**
	 * Does nothing unless the cycle has exactly one phase. Lights are grouped once, from that
	 * first phase, and those groups are reused for every step. Each step copies the newest phase
	 * under a fresh id, changes bulbs of one group and appends it, so changes accumulate. In each
	 * collector entry, true matches a bulb by its flashing response and false by its plain
	 * response.
	 */
	private void generateGenericIntersection(TrafficLightController controller, TrafficLightCycle cycle, List<TLCControllable> controllables) {
		if (cycle.getPhases().size() != 1) {
			return;
		}
		Map<BulbResponse, List<TrafficLight>> map = splitTrafficLightsByResponses(lastPhase(cycle), controllables);
		
		List<TrafficLight> lGo = map.get(BulbResponse.GO);
		List<TrafficLight> lStop = map.get(BulbResponse.STOP);
		
		// GO group: GO off and flashing STOP_AND_GO on, then flashing STOP_AND_GO off and STOP on.
		cycle.addPhase(updatePhase(lGo, lastPhase(cycle).copy(generatePhaseId(cycle)), ResponseCollector.c()
				.off(BulbResponse.GO, false).on(BulbResponse.STOP_AND_GO, true)));

		cycle.addPhase(updatePhase(lGo, lastPhase(cycle).copy(generatePhaseId(cycle)), ResponseCollector.c()
				.off(BulbResponse.STOP_AND_GO, true).on(BulbResponse.STOP, false)));
		
		// STOP group: flashing STOP_AND_GO on, then STOP and flashing STOP_AND_GO off with GO on.
		cycle.addPhase(updatePhase(lStop, lastPhase(cycle).copy(generatePhaseId(cycle)), ResponseCollector.c()
				.on(BulbResponse.STOP_AND_GO, true)));
		
		cycle.addPhase(updatePhase(lStop, lastPhase(cycle).copy(generatePhaseId(cycle)), ResponseCollector.c()
				.off(BulbResponse.STOP, false)
				.off(BulbResponse.STOP_AND_GO, true).on(BulbResponse.GO, false)));
		
		// STOP group goes back through flashing STOP_AND_GO to STOP, and the last phase adds
		// flashing STOP_AND_GO to the GO group.
		cycle.addPhase(updatePhase(lStop, lastPhase(cycle).copy(generatePhaseId(cycle)), ResponseCollector.c()
				.off(BulbResponse.GO, false).on(BulbResponse.STOP_AND_GO, true)));
		
		cycle.addPhase(updatePhase(lStop, lastPhase(cycle).copy(generatePhaseId(cycle)), ResponseCollector.c()
				.off(BulbResponse.STOP_AND_GO, true).on(BulbResponse.STOP, false)));
		
		cycle.addPhase(updatePhase(lGo, lastPhase(cycle).copy(generatePhaseId(cycle)), ResponseCollector.c()
				.on(BulbResponse.STOP_AND_GO, true)));
	}
	
	/**
	 * Throws on a cycle with no phases; the only caller first checks for exactly one.
	 */
	private TrafficLightPhase lastPhase(TrafficLightCycle cycle) {
		return cycle.getPhases().get(cycle.getPhases().size() - 1);
	}
	
	/**
	 * Every BulbResponse value gets a list, so callers' map.get never returns null. Controllables
	 * that are not traffic lights, or whose state in the phase is not a TrafficLightState, are
	 * left out.
	 */
	private Map<BulbResponse, List<TrafficLight>> splitTrafficLightsByResponses(TrafficLightPhase phase, List<TLCControllable> controllables) {
		Map<BulbResponse, List<TrafficLight>> map = new HashMap<>();

		for (BulbResponse br : BulbResponse.values()) {
			map.put(br, new ArrayList<>());
		}
		for (TLCControllable c : controllables) {
			if (c instanceof TrafficLight trafficLight) {
				TLCControllableState state = phase.getState(trafficLight.getControllableId());
				if (state instanceof TrafficLightState trafficLightState) {
					map.get(trafficLightState.getAppropriateResponse(trafficLight)).add(trafficLight);
				}
			}
		}
		return map;
	}
	
	private static class ResponseCollector {
		
		/**
		 * Fluent start point: each off/on call appends an entry and returns the same collector.
		 */
		static ResponseCollector c() {return new ResponseCollector();}
		
		class Entry {
			BulbResponse response;
			boolean useFlashing;
			
			Entry(BulbResponse r, boolean b) {
				this.response = r;
				this.useFlashing = b;
			}
		}
		
		List<Entry> offResponses = new ArrayList<>();
		List<Entry> onResponses = new ArrayList<>();
		
		private ResponseCollector off(BulbResponse response, boolean flashing) {
			offResponses.add(new Entry(response, flashing));
			return this;
		}
		
		private ResponseCollector on(BulbResponse response, boolean flashing) {
			onResponses.add(new Entry(response, flashing));
			return this;
		}
	}
	
	/**
	 * Mutates the given phase and returns it. The cast assumes each light's state is a
	 * TrafficLightState. On-sequences are applied before off-sequences, so a bulb matching both
	 * lists ends up off.
	 */
	private TrafficLightPhase updatePhase(List<TrafficLight> affectedLights, TrafficLightPhase phase, ResponseCollector answer) {
		for (TrafficLight trafficLight : affectedLights) {
			if (trafficLight == null || trafficLight.getType() == null) {
				continue;
			}
			TrafficLightState state = (TrafficLightState) phase.getState(trafficLight.getControllableId());
			
			for (int b : getBulbsWithResponse(trafficLight, answer.onResponses)) {
				state.setBulbState(b, DisplayPowerSequence.createOnSequence());
			}
			for (int b : getBulbsWithResponse(trafficLight, answer.offResponses)) {
				state.setBulbState(b, DisplayPowerSequence.createOffSequence());
			}
		}
		return phase;
	}
	
	/**
	 * Checks bulb indexes 0 to getNumberBulbs()-1. Bulbs without a display, background image,
	 * TSImage or context are skipped. The break adds each index at most once, even if several
	 * entries match, and the list comes out in ascending order.
	 */
	private List<Integer> getBulbsWithResponse(TrafficLight trafficLight, List<ResponseCollector.Entry> responces) {
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < trafficLight.getType().getNumberBulbs(); i++) {
			TSCanvas bulb = trafficLight.getDisplay(i);
			if (bulb == null || bulb.getBackgroundImage() == null) {continue;}
			TSImage image = bulb.getBackgroundImage().findTSImage(true);
			if (image == null || image.getContext() == null) {continue;}
			for (ResponseCollector.Entry entry : responces) {
				if (entry.useFlashing) {
					if (image.getContext().getFlashingBulbResponse() == entry.response) {
						result.add(i);
						break;
					}
				} else {
					if (image.getContext().getBulbResponse() == entry.response) {
						result.add(i);
						break;
					}
				}
			}
		}
		return result;
	}
}
