/*
 * Minimal view of global data: its id, plus a check of whether that id starts with the id of any
 * loaded pack.
 */
package com.synotor.trafficsim.simulation.data.global;

import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;

public interface GlobalDataEssentials {

	String getGlobalDataID();

	default boolean isPackContent(){
		String id = getGlobalDataID();
		for(Pack pack : PackLoader.getAllPacks()){
			if(id.startsWith(pack.getId())){
				return true;
			}
		}
		return false;
	}

}
