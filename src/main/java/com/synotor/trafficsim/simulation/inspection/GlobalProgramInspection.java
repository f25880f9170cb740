/*
 * Wraps one program interpreter so it can be inspected and can also act as a program provider. The
 * same interpreter is returned whatever runtime id is asked for. Inspection ends once the
 * interpreter reports it has terminated, and each inspection holds a single running-interpreters
 * entry labelled with that interpreter's runtime id.
 */
package com.synotor.trafficsim.simulation.inspection;

import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.ProgramProvider;

public class GlobalProgramInspection implements Inspectable, ProgramProvider {

    private final ProgramInterpreter interpreter;

    public GlobalProgramInspection(ProgramInterpreter interpreter){
        this.interpreter = interpreter;
    }

    @Override
    public ProgramInterpreter getProgramInterpreter(int runtimeId) {
        return interpreter;
    }

    @Override
    public boolean shouldStopInspecting(InspectionHandler inspectionHandler) {
        return interpreter.isTerminated();
    }

    @Override
    public Inspection createInspection(InspectionHandler inspectionHandler) {
        Inspection inspection = new Inspection(new InspectionSubject());
        // The subject is empty, with no vehicle and no block; the entry text is, for example,
        // "Program:7" for runtime id 7.
        inspection.putEntry(new InspectionEntry(InspectionEntryType.RUNNING_PROGRAM_INTERPRETERS, "Program:" + interpreter.getRuntimeId()));
        return inspection;
    }
}
