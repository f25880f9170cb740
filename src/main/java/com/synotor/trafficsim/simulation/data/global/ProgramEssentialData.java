/*
 * Extends the folder summary with a program's scope and running state, which are appended after
 * the id, title and folder on the wire.
 */
package com.synotor.trafficsim.simulation.data.global;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.simulation.program.ProgramScope;

import java.io.IOException;

public class ProgramEssentialData extends FolderEssentialData
{

    public ProgramScope scope;
    public boolean isRunning;

    public ProgramEssentialData(String id, String title, String folder,ProgramScope scope, boolean isRunning)
    {
        super(id, title, folder);
        this.scope = scope;
        this.isRunning = isRunning;
    }

    public ProgramEssentialData(DataCoder dataIn) throws IOException
    {
        // The empty strings are overwritten at once by decode.
        super("","","");
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException
    {
        super.encode(dataOut);
        // Scope is written with toString and read back with valueOf. This round-trips only while
        // ProgramScope's toString returns the constant name; valueOf throws
        // IllegalArgumentException for any other text.
        dataOut.writeUTF(scope.toString());
        dataOut.writeBoolean(isRunning);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException
    {
        super.decode(dataIn);
        this.scope = ProgramScope.valueOf(dataIn.readUTF());
        this.isRunning = dataIn.readBoolean();
    }

}
