/*
 * Captures a running ProgramInterpreter so it can be restored: the global id of its program, its
 * block stack elements in order, and its two-level integer-keyed cache, with each cache value
 * wrapped through ProgramCacheDataType.wrapData. To restore, toProgramInterpreter takes an already
 * resolved Program and a ContextProvider. It rebuilds the stack, unwraps each cache value with
 * that context, then creates the interpreter and sets its cache.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.util.exceptions.ProgramCacheEntryWrappingException;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreUnknownValues
public class ProgramInterpreterDataObject implements TSDataObject {

    @JsonValue(name = "program_id")
    public String programId;
    @JsonValue(name = "blockstack")
    public List<BlockStackElementDataObject> blockstack = new ArrayList<>();
    @JsonValue(name = "cache")
    public Map<Integer, Map<Integer, ProgramCacheEntryDataObject>> cache = new HashMap<>();

    public ProgramInterpreterDataObject() {
    }

    public ProgramInterpreterDataObject(ProgramInterpreter interpreter) {
        programId = interpreter.getProgram().getGlobalDataID();
        for(BlockStackElement element : interpreter.getBlockStack()) {
            blockstack.add(new BlockStackElementDataObject(element));
        }
        // This local variable hides the field, so the field is reached through this.cache.
        Map<Integer, Map<Integer, Object>> cache = interpreter.getCache();

        for(int key : cache.keySet()) {
            Map<Integer, Object> cacheEntryMap = cache.get(key);

            Map<Integer, ProgramCacheEntryDataObject> mapToSave = new HashMap<>();
            for(int cacheKey : cacheEntryMap.keySet()) {
                try {
                    // A value that cannot be wrapped is printed and left out, while its inner map
                    // is still stored, even if that map ends up empty.
                    mapToSave.put(cacheKey, ProgramCacheDataType.wrapData(cacheEntryMap.get(cacheKey)));
                } catch (ProgramCacheEntryWrappingException e) {
                    e.printStackTrace();
                }
            }

            this.cache.put(key, mapToSave);
        }
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {

    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {

    }

    public ProgramInterpreter toProgramInterpreter(Program program, ContextProvider context) {
        List<BlockStackElement> blockstack = new ArrayList<>();

        for(BlockStackElementDataObject dO : this.blockstack) {
            BlockStackElement element = dO.toBlockStackElement(program, context);
            // Elements that cannot be rebuilt are logged and skipped, so the restored stack can be
            // shorter than the saved one.
            if(element == null) {
                System.out.println("Error! - Found null while decoding program interpreter block stack element for program " + program.getGlobalDataID() + " (" + program.getTitle() + ")");
                continue;
            }
            blockstack.add(element);
        }

        Map<Integer, Map<Integer, Object>> cache = new HashMap<>();
        for(int key : this.cache.keySet()) {
            Map<Integer, ProgramCacheEntryDataObject> cacheEntryMap = this.cache.get(key);

            Map<Integer, Object> newMap = new HashMap<>();
            for(int cacheKey : cacheEntryMap.keySet()) {
                try {
                    ProgramCacheEntryDataObject dO = cacheEntryMap.get(cacheKey);
                    // unwrap receives the context, the same context that is handed to the
                    // interpreter below.
                    newMap.put(cacheKey, dO.getDataType().unwrap(dO.getWrappedData(), context));
                } catch (ProgramCacheEntryWrappingException e) {
                    e.printStackTrace();
                }
            }

            cache.put(key, newMap);
        }

        ProgramInterpreter interpreter = new ProgramInterpreter(program, context, blockstack);
        // The cache is set after construction, because the constructor takes only the program, the
        // context and the block stack.
        interpreter.setCache(cache);
        return interpreter;
    }

}
