/*
 * Advances the traffic simulation of each ticking world, skipping the END phase.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.event.EventPhase;
import com.synotor.cmf.event.WrapperWorldTickEvent;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

public class OnWorldTick implements WrapperWorldTickEvent {
	
	@Override
	public void event(WrapperWorld world, EventPhase phase) {
		if (phase == EventPhase.END)
			return;
		
		// The simulation is looked up per call, so each world ticks its own instance.
		TrafficSimulation simulation = TrafficSimulation.get(world);
		
		simulation.tick();
	}
}
