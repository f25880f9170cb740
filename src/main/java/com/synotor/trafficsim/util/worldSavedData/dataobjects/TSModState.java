/*
 * Records a version string and a conversion index as JSON fields. getCurrentModState fills them
 * with the running "trafficsim" version reported by CommonModFoundation and the fixed default
 * index of 1.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects;

import com.synotor.cmf.CommonModFoundation;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;

@JsonIgnoreUnknownValues
public class TSModState {
	
	private static final int DEFAULT_CONVERSION_INDEX = 1;
	
	@JsonValue(name = "version")
	public String version;
	@JsonValue(name = "conversion_index")
	public int conversionIndex;
	
	public static TSModState getCurrentModState() {
		TSModState state = new TSModState();
		
		state.version = CommonModFoundation.getModVersion("trafficsim");
		state.conversionIndex = DEFAULT_CONVERSION_INDEX;
		
		return state;
	}
	
}
