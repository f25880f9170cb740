/*
 * Holds a program matcher group's program id, custom-program flag and optional custom program as a
 * savable value. It converts to and from ProgramMatcherGroup and reads or writes itself through a
 * DataCoder. encode and decode must keep the same field order, since the stream carries no field
 * names.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.ProgramMatcherGroup;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

@JsonIgnoreUnknownValues
public class ProgramMatcherGroupDataObject implements TSDataObject {

    @JsonValue(name = "program_id")
    public String programId;
    @JsonValue(name = "use_custom_program")
    public boolean useCustomProgram;
    @JsonValue(name = "custom_program")
    public ProgramDataObject customProgram;

    public ProgramMatcherGroupDataObject() {
        // The id starts empty rather than null, and customProgram stays null.
        this.programId = "";
    }

    public ProgramMatcherGroupDataObject(ProgramMatcherGroup group) {
        this.programId = group.getProgramId();
        this.useCustomProgram = group.isUseCustomProgram();
        this.customProgram = group.getCustomProgram() != null ? new ProgramDataObject(group.getCustomProgram()) : null;
    }

    public ProgramMatcherGroupDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.programId);
        dataOut.writeBoolean(this.useCustomProgram);
        // A presence flag comes before the nested program so decode knows whether one follows; a
        // null program writes only false.
        dataOut.writeBoolean(this.customProgram != null);
        if(this.customProgram != null) {
            this.customProgram.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.programId = dataIn.readUTF();
        this.useCustomProgram = dataIn.readBoolean();
        // When the flag is false, customProgram keeps its current value, which is null for an
        // object built from a stream.
        if(dataIn.readBoolean()) {
            this.customProgram = new ProgramDataObject(dataIn);
        }
    }

    public ProgramMatcherGroup toProgramMatcherGroup() {
        // A missing custom program is passed on as null.
        return new ProgramMatcherGroup(this.programId, this.customProgram != null ? this.customProgram.toProgram() : null, this.useCustomProgram);
    }
}
