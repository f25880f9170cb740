/*
 * Opens the district planner screen on the client when the item is used on a block, and reports
 * CONSUME on both sides without any server work.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.trafficsim.client.ClientData;

public class ItemDistrictPlanner extends WrapperItem {

    public ItemDistrictPlanner() {
        super(null);
    }

    @Override
    public WrapperActionResult useOn(WrapperItemUseContext context) {
        if (context.world.isClientSide) {
            ClientData.SCREEN_MANAGER.openDistrictPlannerScreen();
        }
        return WrapperActionResult.CONSUME;
    }

}
