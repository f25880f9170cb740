/*
 * Static holders for the mod's item instances, plus registration of NBT-driven model overlays for
 * several of them.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.item.ItemOverlay;
import com.synotor.cmf.item.ItemRegistry;
import com.synotor.cmf.util.WrapperResourceLocation;

public class TSItems {
	
	// Items
	public static ItemRoadSegment ROAD;
	public static ItemRoadRemover ROAD_REMOVER;
	public static ItemYieldConnector YIELD_CONNECTOR;
	public static ItemEditor EDITOR;
	public static ItemWrench WRENCH;
	public static ItemVehicleRemover VEHICLE_REMOVER;
	public static ItemInspector INSPECTOR;
	public static ItemCopyTool COPY_TOOL;
	public static ItemSign SIGN;
	public static ItemToolbox TOOLBOX;
	public static ItemDistrictPlanner DISTRICT_PLANNER;
	public static ItemRoadBuilder ROAD_BUILDER;
	public static ItemRoadPainter ROAD_PAINTER;
	
	/**
	 * Reads the static fields at call time, so they must already hold the item instances or null
	 * items are registered.
	 */
	public static void registerItemModelPredicates() {
		
		// The selected overlay is tied to the clicked_positions key for the remover, editor, yield
		// connector and road items.
		WrapperResourceLocation overlaySelected = new WrapperResourceLocation("trafficsim", "selected");
		String pathSelected = "clicked_positions";
		ItemRegistry.registerItemOverlay(new ItemOverlay(ROAD_REMOVER, pathSelected, overlaySelected));
		ItemRegistry.registerItemOverlay(new ItemOverlay(EDITOR, pathSelected, overlaySelected));
		ItemRegistry.registerItemOverlay(new ItemOverlay(COPY_TOOL, "copied_block",
				new WrapperResourceLocation("trafficsim", "stored")));
		
		// Yield connector and road also get a state overlay keyed on the multi-pos state tag,
		// registered with an extra false argument.
		WrapperResourceLocation overlayState = new WrapperResourceLocation("trafficsim", "state");
		ItemRegistry.registerItemOverlay(new ItemOverlay(YIELD_CONNECTOR, pathSelected, overlaySelected));
		ItemRegistry.registerItemOverlay(new ItemOverlay(YIELD_CONNECTOR, MultiPosConnector
				.TAG_MULTI_POS_STATE, overlayState, false));
		ItemRegistry.registerItemOverlay(new ItemOverlay(ROAD, pathSelected, overlaySelected));
		ItemRegistry.registerItemOverlay(new ItemOverlay(ROAD, MultiPosConnector
				.TAG_MULTI_POS_STATE, overlayState, false));
	}
}
