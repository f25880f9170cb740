/*
 * Holds one static, mutable set for each kind of wrapped event. The CMF event bridges iterate
 * these sets on every matching Forge event, and listeners are added to them from outside. Because
 * these are hash sets, adding the same listener twice keeps a single copy, and listeners run in no
 * defined order.
 */
package com.synotor.cmf.event;

import java.util.HashSet;
import java.util.Set;

public class EventRegistry {

    /**
     * Read on both the START and the END phase of every client tick.
     */
    public static HashSet<WrapperClientTickEvent> CLIENT_TICK_EVENTS = new HashSet<>();
    public static HashSet<WrapperKeyInputEvent> KEY_INPUT_EVENTS = new HashSet<>();
    public static Set<WrapperMouseScrollEvent> MOUSE_SCROLL_EVENTS = new HashSet<>();
    public static HashSet<WrapperPlayerRightClickBlockEvent> PLAYER_RIGHT_CLICK_BLOCK_EVENTS = new HashSet<>();
    public static HashSet<WrapperPlayerRightClickItemEvent> PLAYER_RIGHT_CLICK_ITEM_EVENTS = new HashSet<>();
    public static HashSet<WrapperPlayerLeftClickBlockEvent> PLAYER_LEFT_CLICK_BLOCK_EVENTS = new HashSet<>();
    public static HashSet<WrapperServerAboutToStartEvent> SERVER_ABOUT_TO_START_EVENTS = new HashSet<>();
    public static HashSet<WrapperServerStoppingEvent> SERVER_STOPPING_EVENTS = new HashSet<>();
    public static HashSet<WrapperServerTickEvent> SERVER_TICK_EVENTS = new HashSet<>();
    public static HashSet<WrapperWorldLoadEvent> WORLD_LOAD_EVENTS = new HashSet<>();
    public static HashSet<WrapperWorldTickEvent> WORLD_TICK_EVENTS = new HashSet<>();
    public static HashSet<WrapperPlayerPlaceBlockEvent> PLAYER_PLACE_BLOCK_EVENTS = new HashSet<>();
    public static HashSet<WrapperPlayerLoggedInEvent> PLAYER_LOGGED_IN_EVENTS = new HashSet<>();
    public static HashSet<WrapperPlayerLoggedOutEvent> PLAYER_LOGGED_OUT_EVENTS = new HashSet<>();
    /**
     * Run only at the after-tripwire-blocks render stage, and only while a client world is
     * present.
     */
    public static HashSet<WrapperRenderWorldLastEvent> RENDER_WORLD_LAST_EVENTS = new HashSet<>();
    /**
     * Run after the debug text overlay renders.
     */
    public static HashSet<WrapperRenderGameOverlayTextEvent> RENDER_GAME_OVERLAY_TEXT_EVENTS = new HashSet<>();

}
