/*
 * Runs another stored program as a nested task inside the calling interpreter. On first execution
 * it looks up the program by id and checks that the caller's scope includes the program's scope.
 * It then builds a child ProgramInterpreter with a ContextProvider made from the caller's context,
 * starts it with arguments parsed from a comma-separated string, and ticks it once. When
 * restarting is off, the child is kept in the caller's cache slot 0 so later executions resume it,
 * and finalize clears that slot once the child terminates. step and createDebuggerUpdatePacket let
 * a debugger walk through the child instead of ticking it directly.
 */
package com.synotor.trafficsim.simulation.program.executables.internal;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.network.IPacket;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.network.packets.PacketInspection;
import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.data.global.ProgramEssentialData;
import com.synotor.trafficsim.simulation.inspection.ProgramDebugger;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.Steppable;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ExeResult;
import com.synotor.trafficsim.simulation.program.executables.ExeUIProvider;
import com.synotor.trafficsim.simulation.program.executables.ProgramExeType;
import com.synotor.trafficsim.simulation.program.executables.StepResult;
import com.synotor.trafficsim.simulation.program.executables.base.PETask;
import com.synotor.trafficsim.util.text.StringCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PERunProgram extends PETask implements Steppable {

    /**
     * Empty means no program has been picked; the label then shows "/" and the lookup in execute
     * finds nothing.
     */
    private String programId = "";
    /**
     * When true, the child interpreter is never cached, so every execution builds and starts a
     * fresh one.
     */
    private boolean alwaysRestartProgram = true;
    /**
     * Raw argument text, split on commas and decoded only when the child is started.
     */
    private String programArguments = "";

    public PERunProgram(int id) {
        super(id);

        // Four UI rows: index 0 is a message header, 1 the program picker, 2 the restart toggle
        // and 3 the arguments field. The text function below returns the matching label for each
        // element index.
        this.setupStackedButtonListButtonTextFieldMessageUI((index, elementProvider) -> {
            if (index == 0) {
                elementProvider.add(new ExeUIProvider.Message("", true));
            }

            if (index == 1) {
                // The picker writes the chosen id into programId; the last predicate marks the
                // currently selected program.
                elementProvider.add(new ExeUIProvider.Button().setPressable(() -> ClientData.SCREEN_MANAGER.openProgramPickerScreen(ClientHelper.getScreen(), program -> this.programId = program.id, null, program -> program.id.equals(this.programId))));
            }

            if (index == 2) {
                elementProvider.add(new ExeUIProvider.Button().setPressable(() -> this.alwaysRestartProgram = !this.alwaysRestartProgram));

            }

            if (index == 3) {
                elementProvider.add(new ExeUIProvider.TextField().setMaxTextLength(200).setResponder(text -> this.programArguments = text).setPlaceHolder("arguments").setFilter(ExeUIProvider.TextField.LENIENT_STRING_FILTER));
            }
        }, index -> 0, (elementIndex, listIndex) -> {
            if (elementIndex == 0) {
                return "Run program";
            }

            if (elementIndex == 1) {
                // essentials is null when the client has no entry for the id, so the title is left
                // blank but the id still shows. For example, an unknown id "abc" renders as "
                // (abc)".
                ProgramEssentialData essentials = (ProgramEssentialData) ClientData.DATA_MANAGER.getGlobalDataEntry(this.programId, GlobalDataType.PROGRAM);
                String title = !this.programId.isEmpty() ? ((essentials != null ? essentials.title : "") + " (" + this.programId + ")") : "/";
                return "Program: " + this.applyValueColor(title);
            }

            if (elementIndex == 2) {
                return "Always restart program: " + this.applyValueColor("" + this.alwaysRestartProgram);
            }

            if (elementIndex == 3) {
                return this.programArguments;
            }

            return "";
        });
    }

    @Override
    public ExeResult execute(BlockStackElement blockStackElement, ProgramInterpreter interpreter) {
        // Slot 0 holds a child interpreter only if restarting is off and an earlier child has not
        // terminated yet.
        Object cachedInterpreter = interpreter.getCacheEntry(this, 0);
        ProgramInterpreter interpreterToRunProgram = cachedInterpreter != null ? (ProgramInterpreter) cachedInterpreter : null;

        if (interpreterToRunProgram == null) {
            Program programToRun = (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM, this.programId);

            // If the program is missing or outside the caller's scope, any cached child is dropped
            // and the data goes to the fail port unchanged.
            if (programToRun == null || !interpreter.getProgram().getScope().includes(programToRun.getScope())) {
                interpreter.clearCache(this);
                return ExeResult.of(ExeMessage.exception("The program to run could not be found or is of unreachable scope."), this.failOutputPort, blockStackElement.getData());
            }

            interpreterToRunProgram = new ProgramInterpreter(programToRun, new ContextProvider(interpreter.getContext()));

            // Caching only when restarting is off means that, with restarting on, a child needing
            // several ticks starts over on every execution.
            if (!this.alwaysRestartProgram) {
                interpreter.putCacheEntry(this, 0, interpreterToRunProgram);
            }

            // run is called only when the child is created with its arguments; a resumed child
            // skips this and is only ticked.
            interpreterToRunProgram.run(this.calculateProgramRunData(interpreter.getContext()));
        }

        // In debugger stepping mode, the child is not ticked here; the step result carries it, and
        // step() reads it back as step-data entry 0.
        if (this.shouldStep(interpreter)) {
            return createStepResult(this, blockStackElement, interpreterToRunProgram);
        }

        interpreterToRunProgram.tick();

        return this.finalize(interpreter, interpreterToRunProgram, blockStackElement);
    }

    @Override
    public ExeResult step(StepResult stepResult, ProgramInterpreter interpreter) {
        ProgramInterpreter interpreterToRunProgram = (ProgramInterpreter) stepResult.getStepData().get(0);

        // The caller's debugger is attached only for this one tick and then detached, so ticks
        // done in execute run without it.
        interpreterToRunProgram.applyDebugger(interpreter.getDebugger());
        interpreterToRunProgram.tick();
        interpreterToRunProgram.applyDebugger(null);

        // While the child reports a partial tick, the same step result is returned, so the
        // debugger keeps stepping the child.
        if (interpreterToRunProgram.isDoingPartialTick()) {
            // The inner program is still mid-tick, so keep stepping it
            return stepResult;
        }

        return this.finalize(interpreter, interpreterToRunProgram, stepResult.getBlockStackElement());
    }

    @Override
    public IPacket createDebuggerUpdatePacket(StepResult stepResult, ProgramInterpreter interpreter, UpdateType updateType) {
        ProgramInterpreter interpreterToRunProgram = (ProgramInterpreter) stepResult.getStepData().get(0);

        // BEGIN switches the debugger view to the child program and END switches it back to the
        // caller; any other update type sends the child's current state.
        if (updateType == UpdateType.BEGIN) {
            return new PacketInspection.StartProgramDebugger(interpreterToRunProgram.getProgram(), ProgramDebugger.createStateFrom(interpreterToRunProgram), interpreter.getDebugger().getDebugControl());
        }

        if (updateType == UpdateType.END) {
            return new PacketInspection.StartProgramDebugger(interpreter.getProgram(), ProgramDebugger.createStateFrom(interpreter), interpreter.getDebugger().getDebugControl());
        }

        return new PacketInspection.UpdateProgramDebugger(ProgramDebugger.createStateFrom(interpreterToRunProgram), interpreter.getDebugger().getDebugControl());
    }

    /**
     * A terminated child clears the cache slot and routes to the completion port; otherwise the
     * data goes to the ran port unchanged. For example, block data [1] plus termination data ["x"]
     * gives [1, "x"].
     */
    private ExeResult finalize(ProgramInterpreter interpreter, ProgramInterpreter interpreterToRunProgram, BlockStackElement blockStackElement) {
        if (interpreterToRunProgram.isTerminated()) {
            interpreter.clearCache(this);
            // A new list is built, so appending the termination data leaves the block's own list
            // untouched.
            List<Object> data = new ArrayList<>(blockStackElement.getData());
            data.addAll(interpreterToRunProgram.getTerminationData());

            return ExeResult.of(ExeMessage.finalResult("The program to be run has been terminated."), this.completionOutputPort, data);
        } else {
            return ExeResult.of(ExeMessage.neutral("The program to be run was ticked."), this.ranOutputPort, blockStackElement.getData());
        }
    }

    private List<Object> calculateProgramRunData(ContextProvider context) {
        // Needed because "".split(",") yields one empty element, which would pass a single empty
        // argument.
        if (this.programArguments.isEmpty()) {
            return new ArrayList<>();
        }

        List<Object> args = new ArrayList<>();
        String[] split = this.programArguments.split(",");

        for (String s : split) {
            List<Object> data = StringCodes.objectsFromCode(s, context);
            // If a piece decodes to no objects, the raw text is kept; otherwise only the first
            // decoded object is used. For example, "a,b" gives two arguments.
            args.add(data.isEmpty() ? s : data.get(0));
        }


        return args;
    }

    public String getProgramId() {
        return this.programId;
    }

    @Override
    public void readData(Map<String, String> data) throws Exception {
        // Each missing key leaves the current value in place.
        if (data.containsKey("program")) {
            this.programId = data.get("program");
        }

        if (data.containsKey("restart_program")) {
            // parseBoolean gives false for anything other than "true", ignoring case.
            this.alwaysRestartProgram = Boolean.parseBoolean(data.get("restart_program"));
        }

        if (data.containsKey("program_arguments")) {
            this.programArguments = data.get("program_arguments");
        }
    }

    @Override
    public void writeData(Map<String, String> data) {
        data.put("program", this.programId);
        data.put("restart_program", this.alwaysRestartProgram + "");
        data.put("program_arguments", this.programArguments);
    }

    @Override
    protected boolean hasFailedOutputPort() {
        return true;
    }

    @Override
    protected boolean hasDefaultOutputPort() {
        return true;
    }

    @Override
    public int getHeight() {
        return super.getHeight() - 7;
    }

    @Override
    public ProgramExeType getType() {
        return ProgramExeType.RUN_PROGRAM;
    }
}
