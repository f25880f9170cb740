/*
 * A road-segment item whose NBT state picks between two keep-clear segment types: 1 gives
 * KEEP_CLEAR_BUT_ONE, and any other value or no tag gives KEEP_CLEAR_ALL.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.trafficsim.simulation.pathing.SegmentType;

@RendersNodes
public class ItemKeepClear extends ItemRoadSegment implements MultiPosConnector {

	public SegmentType getSegmentType(WrapperItemStack itemStack) {
		SegmentType type = SegmentType.KEEP_CLEAR_ALL;
		WrapperCompountNBT tag = itemStack.getTag();
		if (tag != null)
			if (tag.getFloat("state") == 1)
				type = SegmentType.KEEP_CLEAR_BUT_ONE;
		return type;
	}

	@Override
	public float nextState(float currentState) {
		// Flips between 0 and 1; any state other than 1 goes to 1.
		return currentState == 1F ? 0F : 1F;
	}

}
