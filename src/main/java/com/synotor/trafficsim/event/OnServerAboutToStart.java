/*
 * Resets static server state before a server starts: clears per-player data and the globalDataRead
 * flag, then lets TrafficSimulation prepare.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.event.WrapperServerAboutToStartEvent;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.player.ServerPlayerData;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;

public class OnServerAboutToStart implements WrapperServerAboutToStartEvent {
	
	@Override
	public void event() {
		ServerPlayerData.data.clear();
		TSSaveData.globalDataRead = false;
		TrafficSimulation.onServerAboutToStart();
	}
}
