/*
 * A road-segment item that always builds SIDEWALK, ignoring NBT and having no switchable state.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.trafficsim.simulation.pathing.SegmentType;

@RendersNodes
public class ItemSidewalk extends ItemRoadSegment {

	public SegmentType getSegmentType(WrapperItemStack itemStack) {
		return SegmentType.SIDEWALK;
	}

}
