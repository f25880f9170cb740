/*
 * A controllable at a block position titled "Crossing Gate", with one boolean property "Open" that
 * starts false.
 */
package com.synotor.trafficsim.simulation.trafficlights.controllable;

import com.synotor.cmf.util.BlockPos;

public class GateControllable extends BoxControllable {

	public static final String PROPERTY_OPEN_NAME = "Open";

	public GateControllable(BlockPos blockPos) {
		super(blockPos);
		title = "Crossing Gate";
		properties.add(new BooleanProperty(PROPERTY_OPEN_NAME));
	}

}
