/*
 * Groups the saved state of several running global program interpreters into one file. There is
 * one ProgramInterpreterDataObject for each interpreter. toProgramInterpreters turns them back
 * into interpreters for a simulation by looking up each program by its id in GlobalSimulationData.
 * Those programs must already be in global data before this runs, or their interpreters are
 * skipped.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.data.TrafficSimulation;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RunningGlobalProgramsDataObject implements TSDataFileObject {

    /**
     * This name is used as both the identifier and the file name.
     */
    public static final String FILE_NAME = "running_global_programs";

    @JsonValue(name = "program_interpreters")
    public List<ProgramInterpreterDataObject> programInterpreters = new ArrayList<>();

    public RunningGlobalProgramsDataObject() {
    }

    public RunningGlobalProgramsDataObject(List<ProgramInterpreter> interpreters) {
        for(ProgramInterpreter interpreter : interpreters) {
            programInterpreters.add(new ProgramInterpreterDataObject(interpreter));
        }
    }

    @Override
    public String getIdentifier() {
        return FILE_NAME;
    }

    @Override
    public String getFolderName() {
        // An empty folder name, unlike ProgramDataObject, which uses the programs folder.
        return "";
    }

    @Override
    public String getFileName() {
        return FILE_NAME;
    }

    @Override
    public boolean isSavedInDimension() {
        // true stores the file per dimension.
        return true;
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {

    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {

    }

    public List<ProgramInterpreter> toProgramInterpreters(TrafficSimulation simulation) {
        List<ProgramInterpreter> interpreters = new ArrayList<>();

        for(ProgramInterpreterDataObject dO : programInterpreters) {
            // The global data entry is cast to Program. Its lookup key is the program id that
            // ProgramInterpreterDataObject saved from getGlobalDataID.
            Program program = (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, dO.programId);
            if(program == null) {
                // An interpreter whose program is missing is logged and dropped, so the result can
                // hold fewer interpreters than were saved.
                System.out.println("Error! - Couldn't find program with id " + dO.programId);
                continue;
            }
            // Each interpreter gets its own new ContextProvider built from the same simulation,
            // rather than sharing a single one.
            interpreters.add(dO.toProgramInterpreter(program, new ContextProvider(simulation)));
        }

        return interpreters;
    }

}
