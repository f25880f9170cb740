package com.synotor.trafficsim.event;

import com.synotor.cmf.event.EventPhase;
import com.synotor.cmf.event.WrapperClientTickEvent;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.RidingHelper;

import java.util.List;

public class OnClientTick implements WrapperClientTickEvent {
    private static long ticker = 0;

    @Override
    public void event(EventPhase phase) {
        // Work runs only in the start phase, so it happens once per tick.
        if (phase == EventPhase.END) return;

        ClientData.updateShouldNodesRender();
        ClientData.DATA_MANAGER.tick();

        ticker++;

        // Player placement helper
        ClientData.getPlacementHelper().tick();

        // Riding Helper tick
        RidingHelper.tick();
    }

    /**
     * True during the first half of every period of twice the given number of ticks.
     **/
    public static boolean isInInterval(int tickerInterval) {
        // Example with interval 10: ticks 0 to 9 give true, 10 to 19 give false, and the pattern
        // repeats every 20 ticks.
        return ticker % (tickerInterval * 2) < tickerInterval;
    }

    public static int getTickerRemainder(int no) {
        return (int) (ticker % no);
    }

    /**
     * Steps through the list, one element per the given number of ticks, starting over after the
     * last one. An empty list gives the default element.
     */
    public static <T> T listElementFromInterval(List<T> list, T defaultElement, int tickerInterval) {
        if (list.isEmpty()) return defaultElement;
        return list.get((int) ((ticker / tickerInterval) % list.size()));
    }
}
