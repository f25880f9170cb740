/*
 * Lets registered overlay listeners draw on the client HUD right after the vanilla debug text
 * overlay renders. Each listener receives a Renderer built for the game-overlay destination from
 * the event's GUI graphics, plus the values passed as window width and height and the partial
 * tick.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.client.render.RenderDestination;
import com.synotor.cmf.client.render.Renderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "commonmodfoundation", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CMFRenderOverlay {

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent event) {
        // Only the Post variant passes, so listeners draw after that overlay has already rendered.
        if(!(event instanceof RenderGuiOverlayEvent.Post)) return;
        // The event fires once per overlay, so this restricts dispatch to the debug text overlay
        // alone.
        if(!event.getOverlay().equals(VanillaGuiOverlay.DEBUG_TEXT.type())) return;
        for(WrapperRenderGameOverlayTextEvent renderGameOverlayTextEvent : EventRegistry.RENDER_GAME_OVERLAY_TEXT_EVENTS) {
            renderGameOverlayTextEvent.event(Renderer.dynamic(RenderDestination.GAME_OVERLAY, event.getGuiGraphics().m_280168_(), event.getGuiGraphics().m_280091_()),
                    event.getWindow().m_85445_(), event.getWindow().m_85446_(), event.getPartialTick());
        }
    }

}
