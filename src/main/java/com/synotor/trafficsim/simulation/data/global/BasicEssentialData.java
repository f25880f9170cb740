/*
 * Holds one id string for a piece of global data and writes it to, or reads it from, a DataCoder
 * as a single UTF string; subclasses extend the format by appending their own fields after the id.
 */
package com.synotor.trafficsim.simulation.data.global;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class BasicEssentialData implements GlobalDataEssentials,TSDataObject {

	public String id;

	public BasicEssentialData(String id) {
		this.id = id;
	}

	/**
	 * Leaves id unset until decode reads it; if the read throws, no object is produced.
	 */
	public BasicEssentialData(DataCoder dataIn) throws IOException {
		decode(dataIn);
	}

	@Override
	public void encode(DataCoder dataOut) throws IOException {
		dataOut.writeUTF(id);
	}

	@Override
	public void decode(DataCoder dataIn) throws IOException {
		id = dataIn.readUTF();
	}

	@Override
	public String getGlobalDataID() {
		return id;
	}

}
