/*
 * Holds an item, a key in the stack's tag and an overlay resource location; ItemRegistry turns
 * each of these into an item model property.
 */
package com.synotor.cmf.item;

import com.synotor.cmf.util.WrapperResourceLocation;

public class ItemOverlay {

    public final WrapperItem item;
    public final String conditionPath;
    /**
     * True gives a 1 or 0 property from whether conditionPath exists in the tag; false passes on
     * the value read at conditionPath instead.
     */
    public final boolean isConditional;
    public final WrapperResourceLocation overlay;

    /**
     * The three-argument form sets isConditional to true.
     */
    public ItemOverlay(WrapperItem item, String conditionPath, WrapperResourceLocation overlay) {
        this(item, conditionPath, overlay, true);
    }

    public ItemOverlay(WrapperItem item, String conditionPath, WrapperResourceLocation overlay, boolean isConditional) {
        this.item = item;
        this.conditionPath = conditionPath;
        this.overlay = overlay;
        this.isConditional = isConditional;
    }
}
