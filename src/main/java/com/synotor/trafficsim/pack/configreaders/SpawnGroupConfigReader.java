/*
 * Reads one spawning group per JSON file with the project's JSON mapper, converts it, and adds it
 * to the pack.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.json.CMFJsonMapper;
import com.synotor.trafficsim.json.JsonObjectTranslator;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.SpawningGroupDataObject;

import java.io.IOException;
import java.io.InputStream;

public class SpawnGroupConfigReader implements PackFileReader {

	private Pack pack;

	public SpawnGroupConfigReader(Pack pack) {
		this.pack = pack;
	}

	@Override
	public void read(String fileName, InputStream inputStream) throws IOException {
		CMFJsonMapper jsonMapper = new CMFJsonMapper();
		try {
			SpawningGroupDataObject sGDO = (SpawningGroupDataObject) jsonMapper.readObject(JsonObjectTranslator.get(), inputStream, SpawningGroupDataObject.class);
			// The group's identifier is pack id, colon, then the JSON id: pack "main" with id
			// "bus" gives "main:bus".
			pack.addSpawnGroup(sGDO.toSpawningGroup(pack.getId() + ":" + sGDO.id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
