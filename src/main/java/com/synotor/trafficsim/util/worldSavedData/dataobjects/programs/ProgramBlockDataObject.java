/*
 * Stores one program block: its x and y position and its executable, held as a
 * ProgramExecutableDataObject. The binary form is x, then y, then the executable's own encoding,
 * read back in the same order. toProgramBlock rebuilds the executable first and creates the block
 * with its position only if that succeeds.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class ProgramBlockDataObject implements TSDataObject {

    @JsonValue(name = "x")
    public int x;
    @JsonValue(name = "y")
    public int y;
    @JsonValue(name = "executable")
    public ProgramExecutableDataObject executableDataObject;

    public ProgramBlockDataObject() {
    }

    public ProgramBlockDataObject(ProgramBlock programBlock) {
        this.x = programBlock.getX();
        this.y = programBlock.getY();
        this.executableDataObject = new ProgramExecutableDataObject(programBlock.getExecutable());
    }

    public ProgramBlockDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeInt(this.x);
        dataOut.writeInt(this.y);
        // The executable's record follows the coordinates directly, so decode must read both ints
        // before handing the stream to the executable's constructor.
        this.executableDataObject.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.x = dataIn.readInt();
        this.y = dataIn.readInt();
        this.executableDataObject = new ProgramExecutableDataObject(dataIn);
    }

    public ProgramBlock toProgramBlock() {
        ProgramExe executable = this.executableDataObject.toProgramExecutable();
        // When the executable cannot be rebuilt, the whole block is dropped and null is returned,
        // so callers must handle a null block.
        if (executable == null) {
            return null;
        }
        ProgramBlock block = new ProgramBlock(executable);
        block.setX(this.x);
        block.setY(this.y);
        return block;
    }
}
