/*
 * Converts a Program into a storable form and back. The constructor that takes a Program copies
 * its title, folder, id, scope id, blocks, port connections and documentation into plain fields,
 * turning each block and connection into its own data object. encode and decode handle the binary
 * stream and must read and write the fields in the same order. toProgram builds a new Program from
 * these fields. Where the file is stored comes from the TSSaveData.PROGRAMS_FOLDER pair.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonIgnoreUnknownValues;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.PortConnection;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramBlock;
import com.synotor.trafficsim.simulation.program.ProgramScope;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.TSSaveData;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.documentation.DocumentationDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreUnknownValues
public class ProgramDataObject implements TSDataFileObject {

    @JsonValue(name = "title")
    public String title;
    @JsonValue(name = "folder")
    public String folder;
    @JsonValue(name = "id")
    public String id;
    @JsonValue(name = "scope")
    public int scope;
    @JsonValue(name = "blocks")
    public List<ProgramBlockDataObject> programBlockDataObjectList = new ArrayList<>();
    @JsonValue(name = "port_connections")
    public List<PortConnectionDataObject> portConnectionDataObjectList = new ArrayList<>();
    @JsonValue(name = "documentation")
    public DocumentationDataObject documentation;

    public ProgramDataObject() {
    }

    public ProgramDataObject(Program program) {
        title = program.getTitle();
        folder = program.getFolder();
        id = program.getGlobalDataID();
        scope = program.getScope().getId();
        for(ProgramBlock block : program.getProgramBlocks()) {
            programBlockDataObjectList.add(new ProgramBlockDataObject(block));
        }
        for(PortConnection portConnection : program.getPortConnections()) {
            portConnectionDataObjectList.add(new PortConnectionDataObject(portConnection));
        }
        documentation = new DocumentationDataObject(program.getDocumentation());
    }

    public ProgramDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public String getIdentifier() {
        // The identifier adds a prefix to the id, while the file name below is the bare id: an id
        // of "abc" gives the identifier "PROGRAM_abc" and the file name "abc".
        return "PROGRAM_" + id;
    }

    @Override
    public String getFolderName() {
        // The first element of the PROGRAMS_FOLDER pair is the folder name, and the second element
        // (used below) says whether the file is stored per dimension.
        return TSSaveData.PROGRAMS_FOLDER.getFirst();
    }

    @Override
    public String getFileName() {
        return id;
    }

    @Override
    public boolean isSavedInDimension() {
        return TSSaveData.PROGRAMS_FOLDER.getSecond();
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(title);
        dataOut.writeUTF(folder);
        dataOut.writeUTF(id);
        dataOut.writeInt(scope);
        // Each list is written as a count followed by its elements, so that decode knows how many
        // elements to read back.
        dataOut.writeInt(programBlockDataObjectList.size());
        for(ProgramBlockDataObject programBlockDataObject : programBlockDataObjectList) {
            programBlockDataObject.encode(dataOut);
        }
        dataOut.writeInt(portConnectionDataObjectList.size());
        for(PortConnectionDataObject portConnectionDataObject : portConnectionDataObjectList) {
            portConnectionDataObject.encode(dataOut);
        }
        // Without documentation, the default documentation of a new Program is written instead.
        (documentation != null ? documentation
                : new DocumentationDataObject(new Program(ProgramScope.fromId(scope), id).getDocumentation())).encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // The fields are read in the exact order encode writes them; any change to one method
        // needs the same change in the other.
        title = dataIn.readUTF();
        folder = dataIn.readUTF();
        id = dataIn.readUTF();
        scope = dataIn.readInt();

        // Decoded elements are added to the existing lists, so decode should run on a fresh
        // object; decoding twice would duplicate every block and connection.
        int programBlockDataObjectListSize = dataIn.readInt();
        for(int i = 0; i < programBlockDataObjectListSize; i++) {
            programBlockDataObjectList.add(new ProgramBlockDataObject(dataIn));
        }

        int portConnectionDataObjectListSize = dataIn.readInt();
        for(int i = 0; i < portConnectionDataObjectListSize; i++) {
            portConnectionDataObjectList.add(new PortConnectionDataObject(dataIn));
        }

        // A documentation object is always read here, which works because encode always writes
        // one, falling back to a default when the field is null.
        documentation = new DocumentationDataObject(dataIn);
    }

    public Program toProgram() {
        return toProgram(id);
    }

    /**
     * The id parameter lets the same saved data be rebuilt under a different id; toProgram()
     * passes the stored id.
     */
    public Program toProgram(String id) {
        Program program = new Program(ProgramScope.fromId(scope), id);
        program.setTitle(title);
        // A null folder leaves the folder the Program constructor set up.
        if(folder != null) program.setFolder(folder);
        for(ProgramBlockDataObject programBlockDataObject : programBlockDataObjectList) {
            ProgramBlock block = programBlockDataObject.toProgramBlock();
            // Blocks whose conversion returns null are dropped without notice, and connections are
            // treated the same way below.
            if(block != null) program.addProgramBlock(block);
        }
        for(PortConnectionDataObject portConnectionDataObject : portConnectionDataObjectList) {
            PortConnection portConnection = portConnectionDataObject.toPortConnection();
            if(portConnection != null) program.addPortConnection(portConnection);
        }
        // If the documentation field is null, the Program keeps the default documentation from its
        // constructor.
        if(documentation != null) program.setDocumentation(this.documentation.toDocumentation());
        return program;
    }

}
