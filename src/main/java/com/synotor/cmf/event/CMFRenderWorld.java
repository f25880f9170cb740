/*
 * Lets registered world-render listeners draw into the level during the client render pass, at the
 * stage after tripwire blocks. It also keeps that stage's frustum in a static field for other code
 * to read. Each listener gets a Renderer for the world destination built from the event's pose
 * stack.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderDestination;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.world.WrapperWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "commonmodfoundation", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CMFRenderWorld {

    /**
     * Replaced at each qualifying render stage, and null until the first one that runs with a
     * client world loaded.
     */
    public static Frustum lastClippingHelper;

    @SubscribeEvent
    public static void onRenderWorld(RenderLevelStageEvent event) {
        WrapperWorld world = ClientHelper.getWorld();
        // Both conditions must hold: with no client world, or at any other stage, nothing is
        // stored or drawn.
        if (world == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;
        lastClippingHelper = event.getFrustum();
        for(WrapperRenderWorldLastEvent renderWorldLastEvent : EventRegistry.RENDER_WORLD_LAST_EVENTS) {
            renderWorldLastEvent.event(world, Renderer.dynamic(RenderDestination.WORLD, event.getPoseStack(), Minecraft.m_91087_().m_91269_().m_110104_()), event.getPartialTick());
        }
    }

}
