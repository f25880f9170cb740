/*
 * Item whose hover text tells players to right-click vehicles; its own block use performs no
 * action.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperActionResult;

import java.util.ArrayList;
import java.util.List;

public class ItemVehicleRemover extends WrapperItem {

	public ItemVehicleRemover() {
		super(null);
	}
	
	@Override
	public WrapperActionResult useOn(WrapperItemUseContext context) {
		// Every block use returns CONSUME and changes nothing in this method.
		return WrapperActionResult.CONSUME;
	}

	@Override
	public List<String> getHoverText(WrapperItemStack itemStack) {
		
		ArrayList<String> list = new ArrayList<String>();
		list.add("How to use:");
		list.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text(
				"Right-Click vehicle to remove it.").toMCString());
		return list;
	}
}
