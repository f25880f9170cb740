/*
 * A road-segment item whose NBT state chooses the passing-lane segment: 0.5 enters, 1 exits, and
 * no tag or any other value gives a plain passing lane.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.trafficsim.simulation.pathing.SegmentType;

@RendersNodes
public class ItemPassingLane extends ItemRoadSegment implements MultiPosConnector {

	public SegmentType getSegmentType(WrapperItemStack itemStack) {
		SegmentType type = SegmentType.PASSING_LANE;
		WrapperCompountNBT tag = itemStack.getTag();
		if (tag != null) {
			float state = tag.getFloat("state");
			if (state == 0.5)
				type = SegmentType.ENTER_PASSING_LANE;
			else if (state == 1)
				type = SegmentType.EXIT_PASSING_LANE;
		}
		return type;
	}

	@Override
	public float nextState(float currentState) {
		// Steps through 0, 0.5 and 1, then wraps: from 1 the sum 1.5 exceeds 1, so the state
		// returns to 0.
		return currentState + 0.5F > 1F ? 0F : currentState + 0.5F;
	}

}
