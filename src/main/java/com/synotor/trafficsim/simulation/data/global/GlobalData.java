/*
 * Global data that names its GlobalDataType, which decides how it is stored, serialized and
 * summarized.
 */
package com.synotor.trafficsim.simulation.data.global;

public interface GlobalData extends GlobalDataEssentials {

	GlobalDataType getGlobalDataType();

}
