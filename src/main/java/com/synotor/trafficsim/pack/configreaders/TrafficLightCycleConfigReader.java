/*
 * Reads one traffic light cycle per JSON file with the project's JSON mapper, converts it, and
 * adds it to the pack.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.json.CMFJsonMapper;
import com.synotor.trafficsim.json.JsonObjectTranslator;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightCycleDataObject;

import java.io.IOException;
import java.io.InputStream;

public class TrafficLightCycleConfigReader implements PackFileReader {

	private Pack pack;

	public TrafficLightCycleConfigReader(Pack pack) {
		this.pack = pack;
	}

	@Override
	public void read(String fileName, InputStream inputStream) throws IOException {
		CMFJsonMapper jsonMapper = new CMFJsonMapper();
		try {
			TrafficLightCycleDataObject tLCDO = (TrafficLightCycleDataObject) jsonMapper.readObject(JsonObjectTranslator.get(), inputStream, TrafficLightCycleDataObject.class);
			// The cycle identifier is pack id, colon, then the JSON id, e.g. "main:cycle1".
			pack.addTrafficLightCycle(tLCDO.toTrafficLightCycle(pack.getId() + ":" + tLCDO.id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
