/*
 * Each server tick, in every phase except END, ticks each player's ServerPlayerData and then the
 * debug hook.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.event.EventPhase;
import com.synotor.cmf.event.WrapperServerTickEvent;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.util.Debug;

import java.util.ArrayList;

public class OnServerTick implements WrapperServerTickEvent {
	
	@Override
	public void event(EventPhase phase) {
		if (phase == EventPhase.END)
			return;
		
		// Iterating a copy keeps the loop valid if a tick adds or removes entries in
		// ServerPlayerData.data.
		for (ServerPlayerData data : new ArrayList<>(ServerPlayerData.data.values())) {
			data.tick();
		}
		
		Debug.serverTick();
	}
}
