/*
 * A controllable at a block position titled "Speaker", whose only property is a boolean named
 * "Playing" that starts false.
 */
package com.synotor.trafficsim.simulation.trafficlights.controllable;

import com.synotor.cmf.util.BlockPos;

public class SpeakerControllable extends BoxControllable {

	public static final String PROPERTY_PLAYING_NAME = "Playing";

	public SpeakerControllable(BlockPos blockPos) {
		super(blockPos);
		title = "Speaker";
		properties.add(new BooleanProperty(PROPERTY_PLAYING_NAME));
	}

}
