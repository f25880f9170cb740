/*
 * Saves the state of one block-stack element of a program: the id of the port it entered through,
 * its remaining execution delay in ticks, and its data values. Each value is wrapped through
 * ProgramCacheDataType into a typed cache entry, so interpreters and vehicles are stored by
 * reference. toBlockStackElement reverses this against a given program and context.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.util.exceptions.ProgramCacheEntryWrappingException;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BlockStackElementDataObject implements TSDataObject {

    @JsonValue(name = "input_port")
    public String inputPortId;
    @JsonValue(name = "execution_delay")
    public int executionDelay;
    @JsonValue(name = "data")
    public List<ProgramCacheEntryDataObject> data = new ArrayList<>();

    public BlockStackElementDataObject() {
    }

    public BlockStackElementDataObject(BlockStackElement blockStackElement) {
        this.inputPortId = blockStackElement.getInputPort().getId();
        this.executionDelay = blockStackElement.getCurrentExecutionDelayTicks();
        // A value that cannot be wrapped is printed and dropped, so the saved list can be shorter
        // than the live one and later values move up. For example, three values whose middle one
        // fails are saved as two.
        for (Object data : blockStackElement.getData()) {
            try {
                this.data.add(ProgramCacheDataType.wrapData(data));
            } catch (ProgramCacheEntryWrappingException e) {
                e.printStackTrace();
            }
        }
    }

    // Binary encoding is not implemented for stack elements
    @Override
    public void encode(DataCoder dataOut) throws IOException {
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
    }

    public BlockStackElement toBlockStackElement(Program program, ContextProvider context) {
        // The port id is resolved against the program being restored. If no port has that id, no
        // element is created and null is returned.
        Tuple2d<ProgramBlock, Port> tuple = program.getPortById(this.inputPortId);
        if (tuple == null) {
            return null;
        }
        BlockStackElement element = new BlockStackElement(tuple.getFirst(), tuple.getSecond());
        element.setCurrentExecutionDelayTicks(this.executionDelay);
        List<Object> data = new ArrayList<>();
        for (ProgramCacheEntryDataObject dO : this.data) {
            try {
                // Each entry is unwrapped by its own type, which resolves interpreters and
                // vehicles through the context. Entries that fail are printed and left out of the
                // restored data.
                data.add(dO.getDataType().unwrap(dO.getWrappedData(), context));
            } catch (ProgramCacheEntryWrappingException e) {
                e.printStackTrace();
            }
        }
        element.setData(data);
        return element;
    }
}
