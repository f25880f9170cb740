/*
 * Saves the traffic simulation of each world passed in when the server stops.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.event.WrapperServerStoppingEvent;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;

import java.util.List;

public class OnServerStopping implements WrapperServerStoppingEvent {
	
	@Override
	public void event(List<WrapperWorld> worlds) {
		for (WrapperWorld serverWorld : worlds) {
			// Each world is saved in its own try, so an exception in one world is printed and the
			// others are still saved.
			try {
				TrafficSimulation.saveForWorld(serverWorld);
				System.out.println("TrafficSimulation saved for world: " + serverWorld);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
