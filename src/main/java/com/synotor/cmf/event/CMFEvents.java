/*
 * Bridges common and server Forge events (world load and tick, player clicks, block placement,
 * login and logout, server start, tick and stop, entity join and leave) to the wrapper listener
 * sets in EventRegistry. Each handler wraps the vanilla objects through WrapperWorld and then
 * calls every listener in the matching set. Several handlers share one EventState across their
 * listeners and cancel the Forge event once any listener sets it. Entity join and leave keep the
 * WrapperWorld entity tracking in step. The handlers are instance methods, so they run only after
 * an instance is registered on the event bus.
 */
package com.synotor.cmf.event;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.WrapperDirection;
import com.synotor.cmf.world.WrapperWorld;

import java.util.ArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CMFEvents {

    @SubscribeEvent
    public void onWorldLoad(LevelEvent.Load event) {
        // Level events can carry an accessor that is not a Level; those are ignored because the
        // WrapperWorld calls below need a Level.
        if(!(event.getLevel() instanceof Level)) return;
        // loadWorld is called before get, so listeners receive the wrapper only after this level
        // has been loaded into WrapperWorld.
        WrapperWorld.loadWorld(((Level)event.getLevel()));
        WrapperWorld wrapperWorld = WrapperWorld.get((Level)event.getLevel());
        for(WrapperWorldLoadEvent e : EventRegistry.WORLD_LOAD_EVENTS) {
            e.event(wrapperWorld);
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickEmpty event){
        EventState eventState = new EventState();
        WrapperPlayer player = WrapperWorld.get(event.getLevel()).wrapPlayer(event.getEntity());
        for(WrapperPlayerRightClickBlockEvent e : EventRegistry.PLAYER_RIGHT_CLICK_BLOCK_EVENTS) {
            e.event(player, new BlockPos(event.getPos()), event.getFace() != null ? WrapperDirection.of(event.getFace()) : null, eventState, event.getHand() == InteractionHand.MAIN_HAND);
        }
        if(event.isCancelable() && eventState.isCancelled()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickItem event){
        // A new WrapperItemStack is built for each listener. The event carries no EventState, so
        // these listeners cannot cancel the item use.
        WrapperPlayer player = WrapperWorld.get(event.getLevel()).wrapPlayer(event.getEntity());
        for(WrapperPlayerRightClickItemEvent e : EventRegistry.PLAYER_RIGHT_CLICK_ITEM_EVENTS) {
            e.event(player, new WrapperItemStack(event.getItemStack()), event.getHand() == InteractionHand.MAIN_HAND);
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickBlock event){
        // One EventState is shared by all listeners, so a cancellation set by any of them stays
        // set for the rest and is applied after the loop.
        EventState eventState = new EventState();
        WrapperPlayer player = WrapperWorld.get(event.getLevel()).wrapPlayer(event.getEntity());
        for(WrapperPlayerRightClickBlockEvent e : EventRegistry.PLAYER_RIGHT_CLICK_BLOCK_EVENTS) {
            // A null face is passed on as null rather than wrapped. mainHand is true for the main
            // hand and false for the off hand.
            e.event(player, new BlockPos(event.getPos()), event.getFace() != null ? WrapperDirection.of(event.getFace()) : null, eventState, event.getHand() == InteractionHand.MAIN_HAND);
        }
        // isCancelable is checked first because Forge rejects setCanceled on an event that cannot
        // be cancelled.
        if(event.isCancelable() && eventState.isCancelled()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.LeftClickBlock event){
        WrapperPlayer player = WrapperWorld.get(event.getLevel()).wrapPlayer(event.getEntity());
        EventState eventState = new EventState();
        for(WrapperPlayerLeftClickBlockEvent e : EventRegistry.PLAYER_LEFT_CLICK_BLOCK_EVENTS) {
            e.event(player, new BlockPos(event.getPos()), event.getFace() != null ? WrapperDirection.of(event.getFace()) : null, event.getHand() == InteractionHand.MAIN_HAND, eventState);
        }
        if(eventState.isCancelled()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.LeftClickEmpty event){
        WrapperPlayer player = WrapperWorld.get(event.getLevel()).wrapPlayer(event.getEntity());
        EventState eventState = new EventState();
        for(WrapperPlayerLeftClickBlockEvent e : EventRegistry.PLAYER_LEFT_CLICK_BLOCK_EVENTS) {
            e.event(player, new BlockPos(event.getPos()), event.getFace() != null ? WrapperDirection.of(event.getFace()) : null, event.getHand() == InteractionHand.MAIN_HAND, eventState);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event){
        ArrayList<WrapperWorld> allWorlds = new ArrayList<>();
        // Wraps each Level the server returns here, so stopping listeners get every world in a
        // single list.
        for(Level world : event.getServer().m_129785_()){
            allWorlds.add(WrapperWorld.get(world));
        }
        for(WrapperServerStoppingEvent e : EventRegistry.SERVER_STOPPING_EVENTS) {
            e.event(allWorlds);
        }
    }

    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event){
        // Listeners take no arguments and run before the server has loaded its worlds.
        for(WrapperServerAboutToStartEvent e : EventRegistry.SERVER_ABOUT_TO_START_EVENTS) {
            e.event();
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event){
        EventPhase phase = event.phase == TickEvent.Phase.END ? EventPhase.END : EventPhase.START;
        for(WrapperServerTickEvent e : EventRegistry.SERVER_TICK_EVENTS) {
            e.event(phase);
        }
    }

    @SubscribeEvent
    public void onWorldTick(TickEvent.LevelTickEvent event){
        EventPhase phase = event.phase == TickEvent.Phase.END ? EventPhase.END : EventPhase.START;
        // The world wrapper is looked up once per tick and shared by all listeners for both
        // phases.
        WrapperWorld world = WrapperWorld.get(event.level);
        for(WrapperWorldTickEvent e : EventRegistry.WORLD_TICK_EVENTS) {
            e.event(world, phase);
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event){
        // Placements without an entity are skipped, and only server-side players reach the
        // listeners. A world lookup that yields null also ends the dispatch.
        if(event.getEntity() == null) return;
        if(event.getEntity() instanceof ServerPlayer){
            WrapperWorld world = WrapperWorld.get(event.getEntity());
            if(world == null) return;
            WrapperPlayer player = world.wrapPlayer((ServerPlayer) event.getEntity());
            EventState eventState = new EventState();
            for(WrapperPlayerPlaceBlockEvent e : EventRegistry.PLAYER_PLACE_BLOCK_EVENTS) {
                // The placed state and position are wrapped anew for each listener. All listeners
                // share one EventState, so any cancellation cancels the placement.
                e.event(player, new WrapperBlockState(event.getPlacedBlock()), new BlockPos(event.getPos()), eventState);
            }
            if(eventState.isCancelled()) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event){
        // The lookup by entity can return null, and then no login listener is called. Each
        // listener gets its own wrapPlayer result.
        WrapperWorld world = WrapperWorld.get(event.getEntity());
        if(world == null) return;
        for(WrapperPlayerLoggedInEvent e : EventRegistry.PLAYER_LOGGED_IN_EVENTS) {
            e.event(world.wrapPlayer(event.getEntity()));
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event){
        // As with login, a null world skips every logout listener.
        WrapperWorld world = WrapperWorld.get(event.getEntity());
        if(world == null) return;
        for(WrapperPlayerLoggedOutEvent e : EventRegistry.PLAYER_LOGGED_OUT_EVENTS) {
            e.event(world.wrapPlayer(event.getEntity()));
        }
    }

    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinLevelEvent event) {
        // Entities that WrapperWorld reports as faulty are never passed to onEntityAdded.
        if(WrapperWorld.isFaultyEntity(event.getEntity())) return;
        WrapperWorld.get(event.getLevel()).onEntityAdded(event.getEntity());
    }
    
    @SubscribeEvent
    public void onEntityLeaveWorld(EntityLeaveLevelEvent event) {
        // Every leaving entity is passed to onEntityRemoved of the world wrapper for its level.
        WrapperWorld.get(event.getLevel()).onEntityRemoved(event.getEntity());
    }

}
