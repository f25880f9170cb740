/*
 * Drives the client with console lines that press the settings key, click its toggles, scroll, and
 * render frames, then searches the output for render and overlay lines. Most tests split the
 * output on "Rendered a frame". The marker comes before each frame's lines, so frames[1] is the
 * first render and frames[0] is everything before it. NODE_RENDERER prefixes the node renderer's
 * vertex count inside a frame. A test that clicks a toggle clicks it again before it ends.
 */
package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings key and its screen, node rendering and the placement previews, the
 * preview rotation and the heads-up overlays. The client's settings live in static state for the
 * whole JVM, so each test puts back what it toggles.
 */
class SettingsJobsTest {

    /** The node renderer's line of one "render". */
    private static final String NODE_RENDERER = "block entity trafficsim:node (CustomTileEntityRenderer): ";

    @Test
    void settingsKeyOpensTheScreenAndItsTogglesTakeEffect(@TempDir Path dir) {
        // The same three clicks (14, 12, 10) follow the second node, which puts the toggles back.
        // The last attack then breaking the node shows block breaking is on again.
        String out = Game.run(dir,
                "hold trafficsim:traffic_node 2", "tick", "use 2 63 2", "tick 2",
                "key settings", "click 14", "click 12", "click 10", "screen", "close",
                "hold minecraft:stone", "attack 2 64 2",
                "hold trafficsim:traffic_node 2", "tick", "use 4 63 2", "tick 2", "blocks 5",
                "key settings", "click 14", "click 12", "click 10", "close",
                "hold minecraft:stone", "attack 2 64 2");
        assertTrue(out.contains("Pressed key.trafficsim.settings; screen open: CustomScreen \"Traffic Sim Settings Screen\""), out);
        assertTrue(out.contains("\"Block breaking: false\""), out);
        assertTrue(out.contains("\"Flip Node: true\""), out);
        // With block breaking off the node stays; a flipped node faces the other way.
        assertTrue(out.contains("attack 2 64 2: not broken"), out);
        // The node placed before Flip Node was turned on shows rotation 8, and the one placed
        // while it was on shows rotation 0. The two differ by 8.
        assertTrue(out.contains("2 64 2 trafficsim:traffic_node[rotation=8]"), out);
        assertTrue(out.contains("4 64 2 trafficsim:traffic_node[rotation=0]"), out);
        assertTrue(out.contains("attack 2 64 2: broke Block{trafficsim:traffic_node}"), out);
    }

    @Test
    void nodesRenderWhileARoadToolIsHeld(@TempDir Path dir) {
        String out = Game.run(dir,
                "hold trafficsim:traffic_node 2", "tick", "use 2 63 2", "tick 2",
                "hold minecraft:stone", "tick", "render",
                "hold trafficsim:road", "tick", "render",
                "use 2 64 2", "tick", "render",
                "hold minecraft:stone", "tick", "render");
        // Four renders give five pieces: stone held, road tool held, road tool after clicking a
        // node, and stone again.
        String[] frames = out.split("Rendered a frame");
        assertEquals(5, frames.length, out);
        assertTrue(frames[1].contains(NODE_RENDERER + "0 vertices"), frames[1]);
        // The node renderer runs in every frame but only draws vertices while a road tool is held.
        assertTrue(frames[2].contains(NODE_RENDERER + "8 vertices"), frames[2]);
        // After the road tool clicked a node, the connector preview is drawn in the level stage.
        assertFalse(frames[3].contains("after_tripwire_blocks: 0 vertices"), frames[3]);
        assertTrue(frames[4].contains(NODE_RENDERER + "0 vertices"), frames[4]);
    }

    @Test
    void withoutRequireCorrectItemNodesAlwaysRender(@TempDir Path dir) {
        // The first visit clicks 13 and then 7. The second visit clicks only 7, which is enough to
        // turn the setting back, as frames[2]'s 0 vertices shows.
        String out = Game.run(dir,
                "hold trafficsim:traffic_node 2", "tick", "use 2 63 2", "tick 2",
                "key settings", "click 13", "click 7", "close",
                "hold minecraft:stone", "tick", "render",
                "key settings", "click 7", "close", "tick", "render");
        String[] frames = out.split("Rendered a frame");
        assertTrue(frames[1].contains(NODE_RENDERER + "8 vertices"), frames[1]);
        assertTrue(frames[2].contains(NODE_RENDERER + "0 vertices"), frames[2]);
    }

    @Test
    void sneakScrollTiltsThePreviewAndTheOverlayShowsIt(@TempDir Path dir) {
        // Shift plus scroll 2 takes the rotation from 0.0 to 350.0. The cancelled line shows the
        // scroll went to the preview instead of the hotbar.
        String out = Game.run(dir,
                "hold trafficsim:traffic_node 4", "tp 0.5 64 0.5 0 60", "tick", "sneak on", "tick", "render",
                "scroll 2", "tick", "render",
                "sneak off", "tick", "scroll 1", "scroll -1", "sneak on", "tick", "render");
        String[] frames = out.split("Rendered a frame");
        assertTrue(frames[1].contains("overlay text (3, 3) \"x Rot: 0.0\""), frames[1]);
        assertTrue(out.contains("Scroll 2.0 cancelled"), out);
        assertTrue(frames[2].contains("overlay text (3, 3) \"x Rot: 350.0\""), frames[2]);
        // Scrolling without shift turns the hotbar and puts the rotation back.
        assertTrue(out.contains("Scrolled 1.0; selected hotbar slot"), out);
        // The scrolls of 1 and -1 without shift move the hotbar and back, so the same node item is
        // held when shift is pressed again.
        assertTrue(frames[3].contains("overlay text (3, 3) \"x Rot: 0.0\""), frames[3]);
    }

    @Test
    void scrollWithoutAPreviewableIsNotTakenAndShowsNoReadout(@TempDir Path dir) {
        // With stone held there is nothing to preview, so the scroll is not cancelled and no
        // rotation readout is drawn.
        String out = Game.run(dir, "hold minecraft:stone", "tp 0.5 64 0.5 0 60", "tick", "sneak on", "tick",
                "scroll 2", "render", "sneak off");
        assertFalse(out.contains("Scroll 2.0 cancelled"), out);
        assertFalse(out.contains("x Rot:"), out);
    }

    @Test
    void inspectorIconIsDrawnWhileInspecting(@TempDir Path dir) {
        String out = Game.run(dir,
                "hold trafficsim:detector", "tick", "use 0 63 2", "tick 2",
                "render",
                "hold trafficsim:inspector", "tick", "use 0 64 2", "tick 3", "close", "tick", "render");
        String[] frames = out.split("Rendered a frame");
        // The debug_text overlay draws nothing before the inspector is used on the detector, and
        // draws vertices afterwards.
        assertTrue(frames[1].contains("overlay minecraft:debug_text: 0 vertices"), frames[1]);
        assertFalse(frames[2].contains("overlay minecraft:debug_text: 0 vertices"), frames[2]);
    }

    @Test
    void exitProgressBarIsDrawnWhileHoldingShiftInAVehicle(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, Game.concat(SimulationJobsTest.BOARDED, new String[]{"sneak on", "tick 5", "render", "sneak off", "tick", "render"}));
        // (?m) lets ^ match at each line start, so the rider line can sit anywhere in the output.
        assertTrue(Pattern.compile("(?m)^\\d+ minecraft:player .* riding \\d+ \\|").matcher(out).find(), out);
        String[] frames = out.split("Rendered a frame");
        assertTrue(frames[1].contains("overlay text (175, 160) \"Exiting vehicle...\""), frames[1]);
        // Letting go of shift puts the progress back to 0: no label, and the bar's quads are gone.
        assertFalse(frames[2].contains("Exiting vehicle..."), frames[2]);
        // The first debug_text match comes from the frame with shift held and the second from the
        // frame after release. The first must draw more vertices.
        Matcher overlay = Pattern.compile("overlay minecraft:debug_text: (\\d+) vertices").matcher(out);
        assertTrue(overlay.find(), out);
        int holding = Integer.parseInt(overlay.group(1));
        assertTrue(overlay.find(), out);
        assertTrue(holding > Integer.parseInt(overlay.group(1)), out);
    }

    @Test
    void roadPainterPreviewRunsFromTheSetPointToTheCursor(@TempDir Path dir) throws IOException {
        Game.installPack(dir, "testpack");
        String out = Game.run(dir, "/trafficsim reloadcontent", "hold trafficsim:road_painter", "tick",
                "sneak on", "use", "sneak off", "click 60 50", "click 60 50", "close",
                "tp 0.5 64 0.5 0 30", "tick", "render",
                "use 0 63 2", "tp 0.5 64 0.5 0 30", "tick", "render");
        // The first after_tripwire_blocks count is the cursor-only frame and the second is the
        // frame after 0 63 2 was set as the first point.
        Matcher level = Pattern.compile("level stage minecraft:after_tripwire_blocks: (\\d+) vertices").matcher(out);
        assertTrue(level.find(), out);
        int cursorOnly = Integer.parseInt(level.group(1));
        assertTrue(level.find(), out);
        // The cursor box alone, then the cursor box and the paint from the first point to it.
        assertTrue(cursorOnly > 0 && Integer.parseInt(level.group(1)) > cursorOnly, out);
        assertFalse(Files.exists(dir.resolve("saves/world/trafficsim/dimensions/overworld/extraneous")), out);
    }

    @Test
    void hiddenNodesAreLookedPastAboveTheirFloorSlab(@TempDir Path dir) {
        // A node on a stone at eye height; the control box (no node-rendering item) places at what is looked at.
        String out = Game.run(dir, "hold minecraft:stone", "tick", "use 0 63 4",
                "hold trafficsim:traffic_node 2", "tick", "use 0 64 4", "tick 2",
                "hold trafficsim:traffic_light_control_box", "tick", "tp 0.5 64 0.5 0 0", "sneak on", "tick", "render",
                "key settings", "click 13", "click 7", "close", "tick", "tp 0.5 64 0.5 0 0", "render",
                "key settings", "click 7", "close", "tick", "tp 0.5 64 0.5 0 0", "render", "sneak off");
        // Three renders give four pieces. The control box does not make nodes render, so the first
        // and last frames have no readout, and the middle frame, with "Require Correct Item" off,
        // does.
        String[] frames = out.split("Rendered a frame");
        assertEquals(4, frames.length, out);
        assertFalse(frames[1].contains("x Rot:"), frames[1]);
        // With "Require Correct Item" off the nodes show and their full block is hit.
        assertTrue(frames[2].contains("overlay text (3, 3) \"x Rot: 0.0\""), frames[2]);
        assertFalse(frames[3].contains("x Rot:"), frames[3]);
    }
}
