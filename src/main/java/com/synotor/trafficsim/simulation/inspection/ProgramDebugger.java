/*
 * Attaches a debugger to one program interpreter taken from the inspected object, turns that
 * interpreter's state into a network-serializable snapshot and pushes updates to the inspecting
 * player. start picks the interpreter by runtime id, hands it this debugger and sends the program;
 * tick then sends at most one update per call, and only after something has marked the debugger
 * changed. A queued override packet replaces the snapshot for that one update. Control holds the
 * pause and step flags that isFullyPaused reads, and stop detaches the interpreter and clears
 * them.
 */
package com.synotor.trafficsim.simulation.inspection;

import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketInspection;
import com.synotor.trafficsim.simulation.program.BlockStackElement;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.program.ProgramProvider;
import com.synotor.trafficsim.simulation.program.executables.ExeMessage;
import com.synotor.trafficsim.simulation.program.executables.ProgramExitCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramDebugger {

    /**
     * Block stack entry reduced to plain values: the input port id, the current execution delay in
     * ticks and the toString text of each data value.
     */
    public static class DebugBlockStackElement {
        public String inputPortId;
        public int executionDelay;
        public List<String> data = new ArrayList<>();

        /**
         * One value of a data stack or cache as the debugger shows it: its text and the simple
         * name of its class.
         */
        public static class DataStackElement {
            public final String data;
            private final String dataTypeName;

            public DataStackElement(Object obj) {
                // Both fields are read from obj, so a null value throws here.
                this.data = obj.toString();
                this.dataTypeName = obj.getClass().getSimpleName();
            }

            public String dataTypeName() {
                return dataTypeName;
            }
        }
    }

    /**
     * Snapshot sent to the client. encode and decode must keep the same field order: terminated
     * flag, last results, block stack, cache, dynamic stack.
     */
    public static class State {
        private List<DebugBlockStackElement> blockStack = new ArrayList<>();
        /**
         * Executable ids of the dynamic stack's entries, in stack order.
         */
        private List<Integer> dynamicStack = new ArrayList<>();
        /**
         * Outer key is the executable id, inner key the cache index, value the cached object's
         * text.
         */
        private Map<Integer, Map<Integer, String>> cache = new HashMap<>();
        /**
         * Keyed by executable id; holds only the message part of each last result.
         */
        private Map<Integer, ExeMessage> lastResults = new HashMap<>();
        private boolean isTerminated;

        public void encode(PacketBuffer buffer) {
            buffer.writeBoolean(isTerminated);

            // Each entry is written as id, message text, then the type's constant name, which
            // decode turns back with valueOf.
            buffer.writeInt(lastResults.size());
            for (int exeId : lastResults.keySet()) {
                ExeMessage msg = lastResults.get(exeId);
                buffer.writeInt(exeId);
                buffer.writeUTF(msg.getMessage());
                buffer.writeUTF(msg.getType().toString());
            }

            buffer.writeInt(blockStack.size());
            for (DebugBlockStackElement bse : blockStack) {
                buffer.writeUTF(bse.inputPortId);
                buffer.writeInt(bse.executionDelay);
                // The count goes before the strings so decode knows how many to read.
                buffer.writeInt(bse.data.size());
                for (String s : bse.data) {
                    buffer.writeUTF(s);
                }
            }

            buffer.writeInt(cache.size());
            // HashMap order is arbitrary, but each key is written next to its value, so decoding
            // does not depend on order.
            for (int exId : cache.keySet()) {
                buffer.writeInt(exId);
                Map<Integer, String> dataMap = cache.get(exId);
                buffer.writeInt(dataMap.size());
                for (int index : dataMap.keySet()) {
                    buffer.writeInt(index);
                    buffer.writeUTF(dataMap.get(index));
                }
            }

            buffer.writeInt(dynamicStack.size());
            for (int i : dynamicStack) {
                buffer.writeInt(i);
            }
        }

        public static State decode(PacketBuffer buffer) {
            State state = new State();
            state.isTerminated = buffer.readBoolean();

            int lastResultsSize = buffer.readInt();
            for (int i = 0; i < lastResultsSize; i++) {
                int exeId = buffer.readInt();
                String msg = buffer.readUTF();
                // valueOf throws IllegalArgumentException if the name matches no Type constant.
                ExeMessage.Type msgType = ExeMessage.Type.valueOf(buffer.readUTF());
                state.lastResults.put(exeId, ExeMessage.of(msg, msgType));
            }

            int blockStackSize = buffer.readInt();
            for (int i = 0; i < blockStackSize; i++) {
                DebugBlockStackElement bse = new DebugBlockStackElement();
                bse.inputPortId = buffer.readUTF();
                bse.executionDelay = buffer.readInt();
                int dataSize = buffer.readInt();

                for (int j = 0; j < dataSize; j++) {
                    bse.data.add(buffer.readUTF());
                }

                state.blockStack.add(bse);
            }

            int cacheSize = buffer.readInt();
            for (int i = 0; i < cacheSize; i++) {
                int exId = buffer.readInt();
                Map<Integer, String> dataMap = new HashMap<>();
                int dataMapSize = buffer.readInt();

                for (int j = 0; j < dataMapSize; j++) {
                    int index = buffer.readInt();
                    dataMap.put(index, buffer.readUTF());
                }

                state.cache.put(exId, dataMap);
            }

            int dynamicStackSize = buffer.readInt();
            for (int i = 0; i < dynamicStackSize; i++) {
                state.dynamicStack.add(buffer.readInt());
            }

            return state;
        }

        public Map<Integer, Map<Integer, String>> getCache() {
            return cache;
        }

        public List<DebugBlockStackElement> getBlockStack() {
            return blockStack;
        }

        public List<Integer> getDynamicStack() {
            return dynamicStack;
        }

        public boolean isTerminated() {
            return isTerminated;
        }

        public Map<Integer, ExeMessage> getLastResults() {
            return lastResults;
        }
    }

    /**
     * Step and pause flags set from the client. reset clears the step requests and the tick count
     * but leaves isPaused as it is.
     */
    public static class Control {
        public boolean isPaused = false;
        public boolean doNextStep = false;
        public boolean doStepInto = false;
        /**
         * Ticks still to run; zero or less counts as none in isFullyPaused.
         */
        public int numberTicks = 0;

        public void reset() {
            doStepInto = false;
            doNextStep = false;
            numberTicks = 0;
        }
    }

    private final InspectionHandler inspectionHandler;

    private ProgramInterpreter initialInterpreter;

    /**
     * Sent in place of the next snapshot, once. tick clears it after sending, and stop,
     * restartInterpreter and terminateInterpreter drop it.
     */
    private IPacket overwriteUpdatePacket = null;

    private Control debugControl = new Control();

    private boolean hasChanged = true;

    public ProgramDebugger(InspectionHandler inspectionHandler) {
        this.inspectionHandler = inspectionHandler;
    }

    public void tick() {
        // With no interpreter or no player nothing is sent and hasChanged stays set, so the update
        // goes out once both are present.
        if (initialInterpreter == null || inspectionHandler.getPlayer() == null) return;

        if (hasChanged) {
            // Cleared first: each change yields exactly one packet, either the override or a fresh
            // snapshot.
            hasChanged = false;
            if (overwriteUpdatePacket != null) {
                TSNetwork.sendTo(overwriteUpdatePacket, inspectionHandler.getPlayer());
                overwriteUpdatePacket = null;
            }
            else {
                TSNetwork.sendTo(new PacketInspection.UpdateProgramDebugger(createStateFrom(initialInterpreter), debugControl), inspectionHandler.getPlayer());
            }
        }
    }

    /**
     * Converts every value to its toString text, so State needs no knowledge of the value types.
     * For the dynamic stack, only the id of each entry's executable is kept.
     */
    public static State createStateFrom(ProgramInterpreter interpreter) {
        State state = new State();

        for (int exeId : interpreter.getLastResult().keySet()) {
            state.lastResults.put(exeId, interpreter.getLastResult().get(exeId).getMessage());
        }
        state.isTerminated = interpreter.isTerminated();

        for (int exId : interpreter.getCache().keySet()) {
            state.cache.put(exId, new HashMap<>());
            Map<Integer, Object> data = interpreter.getCache().get(exId);
            for (int cacheId : data.keySet()) {
                state.cache.get(exId).put(cacheId, data.get(cacheId).toString());
            }
        }

        for (BlockStackElement bse : interpreter.getBlockStack()) {
            DebugBlockStackElement debugBSE = new DebugBlockStackElement();
            debugBSE.inputPortId = bse.getInputPort().getId();
            debugBSE.executionDelay = bse.getCurrentExecutionDelayTicks();
            for (Object obj : bse.getData()) {
                debugBSE.data.add(obj.toString());
            }
            state.blockStack.add(debugBSE);
        }

        for (BlockStackElement bse : interpreter.getDynamicStack()) {
            state.dynamicStack.add(bse.getBlock().getExecutable().getId());
        }

        return state;
    }

    /**
     * Returns false when there is no player, the inspected object gives no interpreter for
     * runtimeId, or that interpreter has already terminated. A previously attached interpreter is
     * stopped first, even if this start then fails.
     */
    public boolean start(int runtimeId) {
        if (initialInterpreter != null) stop();

        if (inspectionHandler.getPlayer() == null) return false;
        ProgramInterpreter interpreter = interpreterFromInspectedObject(runtimeId);
        if (interpreter == null || interpreter.isTerminated()) return false;
        initialInterpreter = interpreter;

        hasChanged = true;
        // The program packet is sent right away, while the state follows on the next tick because
        // of hasChanged, so the client gets the program before the first state.
        initialInterpreter.applyDebugger(this);

        TSNetwork.sendTo(new PacketInspection.StartProgramDebugger(initialInterpreter.getProgram()), inspectionHandler.getPlayer());

        return true;
    }

    public void stop() {
        if (initialInterpreter != null) {
            // Detaches by passing null. isPaused is cleared by hand because reset leaves it.
            initialInterpreter.applyDebugger(null);
            debugControl.reset();
            debugControl.isPaused = false;
            initialInterpreter = null;
            overwriteUpdatePacket = null;
        }
    }

    public void restartInterpreter() {
        if (initialInterpreter == null) return;
        // The debugger is attached again before run, and pausing afterwards makes the next update
        // report a paused state. Any queued override packet is dropped in favour of a fresh
        // snapshot.
        initialInterpreter.applyDebugger(this);
        initialInterpreter.run();
        overwriteUpdatePacket = null;
        debugControl.isPaused = true;
        hasChanged = true;
    }

    public void terminateInterpreter() {
        if (initialInterpreter == null) return;
        // Ends the program with the cancellation exit code and marks a change, so the next tick
        // sends the terminated state.
        initialInterpreter.terminate(ProgramExitCode.CANCELLATION);
        overwriteUpdatePacket = null;
        debugControl.isPaused = true;
        hasChanged = true;
    }

    private ProgramInterpreter interpreterFromInspectedObject(int runtimeId) {
        // Null when the inspected object is not a ProgramProvider, which makes start return false.
        if (!(inspectionHandler.getInspectedObject() instanceof ProgramProvider)) return null;
        ProgramProvider programProvider = (ProgramProvider) inspectionHandler.getInspectedObject();
        return programProvider.getProgramInterpreter(runtimeId);
    }

    public boolean isFullyPaused() {
        // Example: isPaused with numberTicks 3 gives false, since ticks are still to run; isPaused
        // with numberTicks 0 and both step flags false gives true.
        return debugControl.isPaused && !debugControl.doNextStep && !debugControl.doStepInto && debugControl.numberTicks <= 0;
    }

    public Control getDebugControl() {
        return debugControl;
    }

    public void setDebugControl(Control debugControl) {
        this.debugControl = debugControl;
        // Answered with a state update, also when the interpreter is now fully paused and does
        // not tick: the screen keeps its controls disabled until that update arrives.
        hasChanged = true;
    }

    /**
     * Only the first packet is queued until tick sends it; later calls return false and their
     * packet is not kept.
     */
    public boolean tryOverwriteUpdatePacket(IPacket overwriteUpdatePacket) {
        if (this.overwriteUpdatePacket != null) return false;
        this.overwriteUpdatePacket = overwriteUpdatePacket;
        return true;
    }

    public boolean hasChanged() {
        return hasChanged;
    }

    public void setChanged() {
        hasChanged = true;
    }
}
