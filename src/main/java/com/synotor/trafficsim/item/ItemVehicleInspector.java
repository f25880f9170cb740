/*
 * Defines the vehicle inspector item, whose own code only supplies its tooltip; the interaction
 * handler checks for this type to stop an inspection on a right-click.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.text.ColoredString;
import com.synotor.cmf.util.TextColor;

import java.util.ArrayList;
import java.util.List;

@RendersNodes
public class ItemVehicleInspector extends WrapperItem {

    public ItemVehicleInspector() {
        super(null);
    }

    @Override
    public List<String> getHoverText(WrapperItemStack itemStack) {
        // Each coloured line is built with ColoredString and converted by toMCString; the plain
        // space entry makes a blank line between the two usage hints.
        ArrayList<String> list = new ArrayList<>();
        list.add(new ColoredString(TextColor.BLUE).text("Right click any vehicle to inspect it.").toMCString());
        list.add(new ColoredString(TextColor.WHITE).text(" > Its path is shown in yellow").toMCString());
        list.add(new ColoredString(TextColor.WHITE).text(" > Its focused vehicle is highlighted in green").toMCString());
        list.add(" ");
        list.add(new ColoredString(TextColor.BLUE).text("Right click the air to un-focus the vehicle.").toMCString());
        return list;
    }
}
