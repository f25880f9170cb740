/*
 * Lets a program put data into the interpreter's cache under this block and read it back later. A
 * run arriving on the Store port writes the incoming data stack into cache slots starting at the
 * first empty one, then passes an empty stack on through Ran. Any other input port is treated as a
 * load, which gathers the filled slots in order, optionally empties the cache and sends the
 * entries out through Result. The clear-on-load flag is toggled by the UI button and saved under
 * clear_when_load.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PECache extends ProgramExe {

    private Port savePort;
    private Port loadPort;
    private Port ranPort;
    private Port resultPort;

    /**
     * When true, a load calls clearCache after the entries have been read.
     */
    private boolean clearWhenLoad = true;

    public PECache(int id) {
        super(id);
        setupStackedButtonUI(Arrays.asList("Store data in cache"), 1, (i) -> "Clear cache on load: " + clearWhenLoad, (i) -> {
            clearWhenLoad = !clearWhenLoad;
        });
        savePort = new Port(createPortId(0), getId(), "Store", Port.COLOR_INPUT);
        loadPort = new Port(createPortId(1), getId(), "Load", Port.COLOR_INPUT);
        ranPort = new Port(createPortId(2), getId(), "Ran", Port.COLOR_NEU_OUTPUT);
        resultPort = new Port(createPortId(3), getId(), "Result", Port.COLOR_POS_OUTPUT);
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        if(blockStackElement.getInputPort().equals(savePort)) {
            // Finds the first unused slot among 0 to 99 and writes the stack from there onward;
            // with slots 0 and 1 filled, three items go into slots 2, 3 and 4.
            for(int i = 0; i < 100; i++) {
                if(interpreter.getCacheEntry(this, i) != null) {
                    continue;
                }
                for(int j = i; j < i + blockStackElement.getData().size(); j++) {
                    interpreter.putCacheEntry(this, j, blockStackElement.getData().get(j-i));
                }
                break;
            }
            return ExeResult.of(ExeMessage.neutral("Saved all data to the cache."), ranPort, new ArrayList<>());
        }
        // Reads slots from 0 upward and stops at the first null, so the entries come back in the
        // order they were stored.
        List<Object> cacheEntries = new ArrayList<>();
        int index = 0;
        Object entry = interpreter.getCacheEntry(this, 0);
        while(entry != null) {
            cacheEntries.add(entry);
            entry = interpreter.getCacheEntry(this, ++index);
        }
        if(clearWhenLoad) {
            interpreter.clearCache(this);
        }
        return ExeResult.of(ExeMessage.finalResult("Loaded all data from the cache."), resultPort, cacheEntries);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        if(data.containsKey("clear_when_load")) {
            // Boolean.parseBoolean yields false for any text other than true in any case; a
            // missing key keeps the current value.
            clearWhenLoad = Boolean.parseBoolean(data.get("clear_when_load"));
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        data.put("clear_when_load", "" + clearWhenLoad);
    }

    @Override
    public Map<Port.PortLocation, List<Port>> getPorts() {
        Map<Port.PortLocation, List<Port>> map = new HashMap<>();
        map.put(Port.PortLocation.UP, Arrays.asList(savePort, loadPort));
        map.put(Port.PortLocation.DOWN, Arrays.asList(ranPort, resultPort));
        return map;
    }

    @Override
    public int getHeight() {
        return super.getHeight() - 30;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.CACHE;
    }
}
