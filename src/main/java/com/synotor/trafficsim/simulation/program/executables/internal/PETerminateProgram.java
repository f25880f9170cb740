/*
 * Task block that ends the running program with a chosen exit code and can pass the current data
 * stack along as termination data. One UI button cycles through the exit codes and another toggles
 * whether data is carried. The result names no output port, and hasSuccessOutputPort reports none.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.ProgramExitCode;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PETerminateProgram extends PETask {

    /**
     * Each press of the first button advances the exit code with next().
     */
    private ProgramExitCode exitCode = ProgramExitCode.CANCELLATION;
    private boolean carryData = false;

    public PETerminateProgram(int id) {
        super(id);

        this.setupStackedButtonUI(Arrays.asList("Terminate program"), 2, index -> {
            if (index == 0) {
                return "Exit code: " + this.applyValueColor(this.exitCode.toString().toLowerCase());
            } else {
                return "Carry Data: " + this.applyValueColor("" + this.carryData);
            }
        }, index -> {
            if (index == 0) {
                this.exitCode = this.exitCode.next();
            }

            if (index == 1) {
                this.carryData = !this.carryData;
            }
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // With carryData off, an empty list is passed, so the program terminates without data.
        List<Object> data = this.carryData ? blockStackElement.getData() : new ArrayList<>();

        // A null port is given because nothing runs after this block; the exit code attached to
        // the result carries the outcome.
        return ExeResult.of(ExeMessage.finalResult("Terminated the program interpreter with exit code '" + this.exitCode.toString() + "'."), null, data)
                .setProgramExitCode(this.exitCode);
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        if (data.containsKey("exit_code")) {
            // The exit code is stored as its numeric id and resolved through byId; non-numeric
            // text makes parseInt throw, and readData passes that exception on.
            this.exitCode = ProgramExitCode.CANCELLATION.byId(Integer.parseInt(data.get("exit_code")));
        }

        if (data.containsKey("carry_data")) {
            this.carryData = Boolean.parseBoolean(data.get("carry_data"));
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        data.put("exit_code", this.exitCode.getId() + "");
        data.put("carry_data", this.carryData + "");
    }

    @Override
    protected boolean hasSuccessOutputPort() {
        return false;
    }

    @Override
    public int getHeight() {
        return super.getHeight() - 16;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.TERMINATE_PROGRAM;
    }

}
