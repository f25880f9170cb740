/*
 * Loads the traffic simulation for each server-side world as it loads; client worlds are ignored.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.event.WrapperWorldLoadEvent;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

public class OnWorldLoad implements WrapperWorldLoadEvent {
	
	@Override
	public void event(WrapperWorld world) {
		if (!world.isClientSide) {
			// A failed load is printed and swallowed, so the exception never leaves this handler.
			try {
				TrafficSimulation.loadForWorld(world);
				System.out.println("TrafficSimulation loaded for world: " + world);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
