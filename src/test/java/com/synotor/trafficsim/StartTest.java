/*
 * Starts the game once in a fresh temporary folder with a single console command, then checks its
 * printed output for the load summary and vehicle count.
 */
package com.synotor.trafficsim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void startLoadsTheModAndAnswersACommand(@TempDir Path dir) {
        String out = Game.run(dir, "/trafficsim countVehicles");
        // No pack is installed into the temporary folder, so zero packs load; the whole output is
        // the failure message.
        assertTrue(out.contains("- 0 packs loaded."), out);
        assertTrue(out.contains("There are currently 0 vehicles loaded in this dimension!"), out);
    }
}
