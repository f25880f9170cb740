/*
 * Forwards client keyboard and mouse-scroll input from the Forge event bus to the listeners held
 * in EventRegistry. Key presses pass only the key code. Scroll events are repackaged as
 * MouseEventData, and any listener can cancel them.
 */
package com.synotor.cmf.event;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "commonmodfoundation", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CMFClientInput {

    @SubscribeEvent
    public static void onKeyPress(InputEvent.Key e){
        for(WrapperKeyInputEvent keyInputEvent : EventRegistry.KEY_INPUT_EVENTS) {
            keyInputEvent.event(e.getKey());
        }
    }

    @SubscribeEvent
    public static void onKeyPress(InputEvent.MouseScrollingEvent e){
        for(WrapperMouseScrollEvent scrollEvent : EventRegistry.MOUSE_SCROLL_EVENTS) {
            // Each listener gets a fresh EventState. The Forge scroll event is cancelled as soon
            // as any one listener marks its own state cancelled.
            EventState eventState = new EventState();
            scrollEvent.event(new MouseEventData(e.getScrollDelta(), e.getMouseX(), e.getMouseY(), e.isLeftDown(), e.isMiddleDown(), e.isRightDown()), eventState);
            if(eventState.isCancelled()) {
                e.setCanceled(true);
            }
        }
    }

}
