/*
 * A road-segment item whose NBT state sets the direction: 1 gives ROAD_REVERSED, and any other
 * value or no tag gives ROAD.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.trafficsim.simulation.pathing.SegmentType;

@RendersNodes
public class ItemRoad extends ItemRoadSegment implements MultiPosConnector {

	public SegmentType getSegmentType(WrapperItemStack itemStack) {
		SegmentType type = SegmentType.ROAD;
		WrapperCompountNBT tag = itemStack.getTag();
		if (tag != null)
			if (tag.getFloat("state") == 1)
				type = SegmentType.ROAD_REVERSED;
		return type;
	}

	@Override
	public float nextState(float currentState) {
		// Toggles between 0 and 1; any other state moves to 1.
		return currentState == 1F ? 0F : 1F;
	}

}
