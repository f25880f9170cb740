/*
 * Stores a ProgramExe as its type id, its own id and a flat list of strings, which holds the
 * key/value pairs that the executable writes through writeData. toProgramExecutable resolves the
 * type with ProgramExeType.fromId, creates the executable with ProgramExe.fromType and gives the
 * pairs back through readData.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramExecutableDataObject implements TSDataObject {

    @JsonValue(name = "type")
    public int type;
    @JsonValue(name = "id")
    public int id;
    // Flattened key/value pairs: key at even index, value at the following odd index
    @JsonValue(name = "data")
    public List<String> data = new ArrayList<>();

    public ProgramExecutableDataObject() {
    }

    public ProgramExecutableDataObject(ProgramExe executable) {
        this.type = executable.getType().getId();
        this.id = executable.getId();

        Map<String, String> dataMap = new HashMap<>();
        executable.writeData(dataMap);

        // The pairs come out in HashMap iteration order, so their order in the list is not fixed,
        // but each key is always directly followed by its value.
        for(String key : dataMap.keySet()) {
            String value = dataMap.get(key);
            data.add(key);
            data.add(value);
        }
    }

    public ProgramExecutableDataObject(DataCoder dataIn) throws IOException {
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeInt(type);
        dataOut.writeInt(id);
        // The size written is the number of strings, which is twice the number of pairs: three
        // pairs give six.
        dataOut.writeInt(data.size());
        for(String s : data) {
            dataOut.writeUTF(s);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        type = dataIn.readInt();
        id = dataIn.readInt();
        int dataSize = dataIn.readInt();
        for(int i = 0; i < dataSize; i++) {
            data.add(dataIn.readUTF());
        }
    }

    public ProgramExe toProgramExecutable() {
        ProgramExeType executableType = ProgramExeType.fromId(type);
        // An unknown type id gives null, so callers must handle a missing executable.
        if(executableType == null) return null;
        ProgramExe executable = ProgramExe.fromType(executableType, id);
        Map<String, String> dataMap = new HashMap<>();
        for (int i = 0; i < data.size(); i+=2) {
            // If a key appears more than once, the later pair overwrites the earlier one.
            dataMap.put(data.get(i), data.get(i+1));
        }

        try {
            // When there are no pairs, readData is skipped and the executable keeps its defaults.
            // If readData fails, the error is printed and the executable is still returned, in
            // whatever state readData left it.
            if(!dataMap.isEmpty()) executable.readData(dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return executable;
    }

}
