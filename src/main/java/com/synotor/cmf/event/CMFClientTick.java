/*
 * On every client tick, advances SoundManager at the start phase, then passes the phase, mapped to
 * EventPhase, to each registered client tick listener.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.client.audio.SoundManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "commonmodfoundation", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CMFClientTick {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event){
        if(event.phase == TickEvent.Phase.START) {
            SoundManager.tick();
        }
        // Any phase other than END maps to START, so listeners run once for each of the two phases
        // per tick.
        EventPhase phase = event.phase == TickEvent.Phase.END ? EventPhase.END : EventPhase.START;
        for(WrapperClientTickEvent e : EventRegistry.CLIENT_TICK_EVENTS) {
            e.event(phase);
        }
    }

}
