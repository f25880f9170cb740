/*
 * Handles client input for the settings screen and for rotating a placement preview. A key event
 * opens the settings screen if the "settings" binding is down. While shift is held and a
 * previewable is selected, mouse scrolling turns the preview by 5 degrees per scroll unit and the
 * scroll is cancelled. Releasing shift resets the rotation to 0.
 */
package com.synotor.trafficsim.event;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.event.EventState;
import com.synotor.cmf.event.MouseEventData;
import com.synotor.cmf.event.WrapperKeyInputEvent;
import com.synotor.cmf.event.WrapperMouseScrollEvent;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.TrafficSimSettingsScreen;
import com.synotor.trafficsim.util.math.MathUtil;

public class OnClientInput implements WrapperKeyInputEvent, WrapperMouseScrollEvent {
    /**
     * Static so the state carries across calls, which limits the reset to 0 to the first scroll
     * after shift is released.
     */
    private static boolean isHoldingPreviewable = false;

    @Override
    public void event(int key) {
        if (ClientHelper.isKeyPressed("settings")) {
            ClientHelper.setScreen(new TrafficSimSettingsScreen());
        }
    }

    @Override
    public void event(MouseEventData data, EventState state) {
        WrapperPlayer player = ClientHelper.getPlayer();
        if (!player.isShiftKeyDown()) {
            if (isHoldingPreviewable) {
                isHoldingPreviewable = false;
                ClientData.getPlacementHelper().setGlobalXRotation(0f);
            }
            return;
        }
        if (ClientData.getPlacementHelper().getCurrentPreviewable() == null) return;
        isHoldingPreviewable = true;

        state.setCancelled(true);

        // A rotation of 10 with scrollDelta 1 becomes 5, and yawTo360 wraps the result.
        ClientData.getPlacementHelper().setGlobalXRotation(MathUtil.yawTo360(ClientData.getPlacementHelper().getGlobalXRotation() - (float) data.scrollDelta * 5));
    }
}
